/*
 * Holds String constants that name types of internationalized text, such as menus, materials,
 * exceptions, oral scan report questions, styles, storage locations and manufacturer names. It is
 * a plain class with only public static final fields and no methods, so each value is used
 * directly as a key. The values mix styles: "MENU" is upper case, "styleType" is camel case and
 * "oral_report_question_type" is snake case, so each must be copied exactly.
 */
package com.prinono.updentalpro.enums;

public class InternationalType {

    /**
     * FINISHMATERIAL and SYSMATERIAL differ from their values in case and word joins, for example
     * "FinishMaterial".
     */
    public static final String FINISHMATERIAL = "FinishMaterial";

    public static final String SYSMATERIAL = "SysMaterial";


    public static final String EXCEPTION = "Exception";

    public static final String MENU="MENU";

    public static final String DefaultParameter="DefaultParameter";

    /**
     * 口扫报告问题语言编码
     */
    public static final String ORAL_REPORT_QUESTION_TYPE="oral_report_question_type";

    /**
     * 口扫报告问题描述语言编码
     */
    public static final String ORAL_REPORT_QUESTION_DESCRIPTION="oral_report_question_description";

    /**
     * 口扫报告问题详细描述语言编码
     */
    public static final String ORAL_REPORT_QUESTION_DETAIL="oral_report_question_detail";

    /**
     * 风格类型语言编码
     *
     */
    public static final String STYLE_TYPE="styleType";
    /**
     * 产商产品标题编码
     */
    public static final String APP_BOX_TITLE="AppBoxTitle";

    /**
     * 产商产品描述编码
     */
    public static final String APP_BOX_DESC="AppBoxDesc";

    /**
     * 字典类型编码
     */
    public static final String DICTIONARY="dictionary";


    /**
     * 原因字典类型编码
     */
    public static final String REASON_FOR_FAILURE="reasonForFailure";

    /**
     * 产品经验标签类型编码
     */
    public static final String PRODUCT_LABEL="productLabel";


    /**
     * 工艺注释文件说明信息类型编码
     */
    public static final String DICTIONARY_JSON="dictionaryJson";

    /**
     * 正畸颌类型编码
     */
    public static final String ORTHO_ITEM="orthoItem";


    /**
     * 风格大类编码
     */
    public static final String CAM_STYLE_TYPE="camStyleType";

    /**
     * 储位大类编码
     */
    public static final String AUTH_NAME_TYPE="authNameType";

    /**
     * 排版工艺大类编码
     */
    public static final String CAM_REPAIR_TYPE="camRepairType";

    /**
     * 储位名称编码
     */
    public static final String AUTH_NAME="authName";

    /**
     * 储位名称描述编码
     */
    public static final String AUTH_DESC="authDesc";

    /**
     * 产商名称编码
     */
    public static final String OEM_NAME="oemName";

    /**
     * Constant names in this last group are lower snake case while their values are camel case;
     * for example, treatment_plan holds "treatmentPlan".
     */
    public static final String pathological_description="pathologicalDescription";

    public static final String treatment_plan="treatmentPlan";

    public static final String treatment_label="treatmentLabel";

    public static final String update_message = "updateMessage";




}
