/*
 * Defines a fixed set of result-file kinds, each with an integer code, a Chinese display label
 * (msg) and a name string. getByCode resolves a kind from a stored code and getByName from a name
 * string. Both scan values() in declaration order. toJson, toJsonArray and writeToJsonFile export
 * only code and label pairs, and main runs that export.
 */
package com.prinono.updentalpro.enums.software.sonresult;

import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Arrays;
import java.util.stream.Collectors;

public enum ScanResultEnum {

    /**
     * Codes are unique but not contiguous: 17, 18 and 31 are unused, and later groups jump to 71,
     * 101, 301, 350, 701 and 1001, so a code is not an ordinal or index.
     */
    UP_MODEL(1, "上颌牙弓", "up_model"),

    UP_GINGIVA(2, "上颌牙龈", "up_gingiva"),

    UP_MARK(3, "上颌扫描杆", "up_mark"),

    UP_WAX(4, "上颌蜡型", "up_wax"),

    LOW_MODEL(5, "下颌牙弓", "low_model"),

    LOW_GINGIVA(6, "下颌牙龈", "low_gingiva"),

    LOW_MARK(7, "下颌扫描杆", "low_mark"),

    LOW_WAX(8, "下颌蜡型", "low_wax"),

    SCHEME_DESCRIPTION(9, "方案描述", "scheme_description"),

    TOOTH_MATRIX(10, "牙齿矩阵", "tooth_matrix"),

    UP_TOOTH_MODEL(11, "上颌牙齿模型", "up_tooth_model"),

    LOW_TOOTH_MODEL(12, "下颌牙齿模型", "low_tooth_model"),

    RESULT_DATA(13, "结果文件", "result_data"),

    CACHE_FILE(14, "过程文件", "cache_file"),

    UP_GRIND_GUARD(15, "上颌磨牙垫模型", "up_grind_guard"),

    LOW_GRIND_GUARD(16, "下颌磨牙垫模型", "low_grind_guard"),

    UP_MODEL_PIC(19, "上颌牙弓贴图", "up_model_pic"),

    LOW_MODEL_PIC(20, "下颌牙弓贴图", "low_model_pic"),

    UP_MODEL_STEP(21, "上颌牙模(分步)", "up_model_step"),

    LOW_MODEL_STEP(22, "下颌牙模(分步)", "low_model_step"),

    UP_GUMS_STEP(23, "上颌牙龈(分步)", "up_gums_step"),

    LOW_GUMS_STEP(24, "下颌牙龈(分步)", "low_gums_step"),

    TOOTH_MATRIX_STEP(25, "矩阵(分步)", "tooth_matrixs_step"),

    THREE_D(26, "3d模型", "three_d"),

    DESIGN_MODEL(27, "设计模型stl", "design_model"),

    DESIGN_INI(28, "设计模型INI", "design_ini"),

    OCCLUSAL(29, "咬合文件", "occlusal"),

    THUMBNAIL(30, "口扫缩略图", "thumbnail"),

    PRE_UP_MODEL(32, "(术前)上颌牙弓", "pre_up_model"),

    PRE_LOW_MODEL(33, "(术前)下颌牙弓", "pre_low_model"),

    UP_ENDOSCOPE(34, "内窥镜压缩包", "up_endoscope"),

    UP_SOURCEFILE(35, "口扫压缩包", "UP_SourceFile"),

    NC(36, "NC文件", "NC文件"),

    STL_ZIP(37, "设计模型zip", "设计模型zip"),

    SCAN_RESULT_JSON(38, "扫描结果json", "scan_result_json"),

    /**
     * Its name equals SCAN_RESULT_JSON's, and getByName returns the first match in declaration
     * order, so getByName("scan_result_json") yields SCAN_RESULT_JSON, not this constant.
     */
    DH_SENT_ZIP(39, "DH_SENT_ZIP", "scan_result_json"),

    CAM_IMAGE(40, "CAM截图", "CAM截图"),

    CAM_PRINT_IMAGE(41, "CAM生成NC前截图", "CAM生成NC前截图"),

    MARGIN_LINE(42, "颈缘线工具json", "margin"),

    DESIGN_EXTEND(43, "设计拓展文件", "设计拓展文件"),

    UP_MODEL_TARGET_BIT_FUSION(44, "上颌目标位融合模型", "up_model_target_bit_fusion"),

    LOW_MODEL_TARGET_BIT_FUSION(45, "下颌目标位融合模型", "low_model_target_bit_fusion"),

    DESIGN_MODEL_UP(71, "设计模型stl", "design_model上颌"),

    DESIGN_MODEL_LOW(72, "设计模型stl", "design_model下颌"),

    OCCLUSAL_1(81, "咬合文件1", "occlusal1"),

    OCCLUSAL_2(82, "咬合文件2", "occlusal2"),

    PRE_UP_MODEL_PIC(83, "术前上颌牙弓贴图", "pre_up_model_pic"),

    PRE_LOW_MODEL_PIC(84, "术后下颌牙弓贴图", "pre_low_model_pic"),

    UP_MARK_PIC(85, "上颌扫描杆贴图", "up_mark_pic"),

    LOW_MARK_PIC(86, "下颌扫描杆贴图", "low_mark_pic"),

    UP_BASE(87, "上颌底座", "UP_base"),

    LOW_BASE(88, "下颌底座", "low_base"),

    XYZ(101, "XYZ文件", "XYZ文件"),

    collision(102, "collision文件", "collision文件"),

    WAX_EMBANKMENT(103, "蜡堤", "up_wax_embankment"),

    UP_BRACKET(105, "上颌支架", "up_bracket"),

    DOWN_BRACKET(106, "下颌支架", "low_bracket"),

    UP_REFERENCE(107, "上颌参考和", "up_reference"),

    DOWN_REFERENCE(108, "下颌参考和", "low_reference"),

    one_piece_maxillary_dental_arch(109, "一体式上颌牙弓", "Arch Upper"),

    one_piece_mandibular_dental_arch(110, "一体式下颌牙弓", "Arch Lower"),

    split_type_maxillary_gingiva(111, "分体式上颌牙龈", "Upper Gum"),

    split_type_mandibular_gingiva(112, "分体式下颌牙龈", "Lower Gum"),

    split_type_single_tooth(113, "分体式单颗牙齿", "split_type_single_tooth"),

    split_type_maxillary_teeth_fusion_model(114, "分体式上颌牙齿融合模型", "Upper Teeth"),

    split_type_mandibular_teeth_fusion_model(115, "分体式下颌牙齿融合模型", "Lower Teeth"),

    split_type_maxillary_segmented_teeth_fusion_model(116, "分体式上颌分段牙齿融合模型", "split_type_maxillary_segmented_teeth_fusion_model"),

    split_type_mandibular_segmented_teeth_fusion_model(117, "分体式下颌分段牙齿融合模型", "split_type_mandibular_segmented_teeth_fusion_model"),

    maxillary_expansion_data(118, "全口扩展数据", "maxillary_expansion_data"),

    mounting_guide_up_up(119, "装盒导板上颌上部", "mounting_guide_up_up"),

    mounting_guide_up_low(120, "装盒导板上颌下部", "mounting_guide_up_low"),

    mounting_guide_low_up(121, "装盒导板下颌上部", "mounting_guide_low_up"),

    mounting_guide_low_low(122, "装盒导板下颌下部", "mounting_guide_low_low"),

    tooth_guide_up(123, "牙齿导板上颌", "tooth_guide_up"),

    tooth_guide_low(124, "牙齿导板下颌", "tooth_guide_low"),

    root_resection_guide_up(125, "牙根磨除导板上颌", "root_resection_guide_up"),

    root_resection_guide_low(126, "牙根磨除导板下颌", "root_resection_guide_low"),
    /**
     * Its name repeats root_resection_guide_low's, which is declared earlier, so getByName never
     * resolves to this constant; only getByCode(130) does.
     */
    trial_wear_model(130, "试戴模", "root_resection_guide_low"),


    STANDARD_SCANNING_ROD_UP( 301,"标准扫描杆上颌", "standard_scanning_rod_up"),
    STANDARD_SCANNING_ROD_low( 701,"标准扫描杆下颌", "standard_scanning_rod_low"),

    UP_SOURCEFILE_DECRYPT(350, "口扫压缩包(解密)", "UP_SourceFile_Decrypt"),

    UP3D_ORTHODONTICS(1001, "正畸模拟器-正畸", "UP3D_orthodontics"),

    UP3D_FULL_MOUTH(1002, "正畸模拟器-全口", "UP3D_full_mouth"),

    /**
     * Fallback of getByName for unmatched names; getByCode returns it only for -1 and gives null
     * for other unknown codes.
     */
    OTAHER(-1, "无法识别", "other");

    public int code;
    public String msg;

    /**
     * Separate from Enum.name(): for UP_SOURCEFILE this field holds "UP_SourceFile" while name()
     * returns "UP_SOURCEFILE", and getByName matches only this field.
     */
    public String name;

    ScanResultEnum(int code, String msg, String name) {
        this.code = code;
        this.msg = msg;
        this.name = name;
    }

    /**
     * Returns the first constant whose code matches, or null when none does, e.g. 19 gives
     * UP_MODEL_PIC and 17 gives null.
     */
    public static ScanResultEnum getByCode(int code) {
        for (ScanResultEnum toothEnum : ScanResultEnum.values()) {
            if (toothEnum.code == code) {
                return toothEnum;
            }
        }
        return null;

    }

    /**
     * Matching is exact and case-sensitive via String.equals, so "up_base" misses UP_BASE
     * ("UP_base") and returns OTAHER; a null argument also yields OTAHER because equals(null) is
     * false.
     */
    public static ScanResultEnum getByName(String name) {
        for (ScanResultEnum toothEnum : ScanResultEnum.values()) {
            if (toothEnum.name.equals(name)) {
                return toothEnum;
            }
        }
        return OTAHER;

    }


    /**
     * Lowercases each character except one right after an underscore, which is uppercased, and
     * drops underscores: "UP_SourceFile" becomes "upSourcefile". A trailing underscore vanishes,
     * and null throws NullPointerException at length().
     */
    public static String convertUnderscoreToCamelCase(String underscoreName) {
        StringBuilder result = new StringBuilder();

        boolean capitalizeNext = false;
        for (int i = 0; i < underscoreName.length(); i++) {
            char currentChar = underscoreName.charAt(i);
            if (currentChar == '_') {
                capitalizeNext = true;
            } else {
                if (capitalizeNext) {
                    result.append(Character.toUpperCase(currentChar));
                    capitalizeNext = false;
                } else {
                    result.append(Character.toLowerCase(currentChar));
                }
            }
        }



        return result.toString();
    }

    /**
     * Joins every constant's toJson in declaration order into one array string, e.g.
     * [{"code":1,"msg":"上颌牙弓"},...]; the name field is not included.
     */
    public static String toJsonArray() {
        return Arrays.stream(ScanResultEnum.values())
                .map(ScanResultEnum::toJson)
                .collect(Collectors.joining(",", "[", "]"));
    }

    /**
     * FileWriter creates or truncates the file at filePath, and try-with-resources closes it even
     * when write throws; the IOException propagates to the caller.
     */
    public static void writeToJsonFile(String filePath) throws IOException {
        try (Writer writer = new FileWriter(filePath)) {
            writer.write(toJsonArray());
        }
    }

    /**
     * Emits only code and msg, with msg placed between quotes verbatim, e.g.
     * {"code":36,"msg":"NC文件"}.
     */
    public String toJson() {
        return String.format("{\"code\":%d,\"msg\":\"%s\"}", code, msg);
    }

    /**
     * The write targets a fixed absolute path and throws IOException when that directory does not
     * exist.
     */
    public static void main(String[] args) throws IOException {
        // Output JSON array to console
        System.out.println(toJsonArray());

        // Write JSON array to file
        writeToJsonFile("E:\\up3d-link-master\\updentalProServer\\target\\scan_result_enum.json");
    }
}
