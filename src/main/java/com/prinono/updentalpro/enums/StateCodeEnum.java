/*
 * Defines a fixed catalogue of result states, each pairing a numeric code with a Chinese message
 * that reports success or a specific failure. The constructor at the bottom builds each constant
 * once. Callers read the pair back through getCode and getMsg or through the public fields. Codes
 * are not unique across constants, so a code alone may match more than one constant, while the
 * constant itself is a reliable identity.
 */
package com.prinono.updentalpro.enums;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum StateCodeEnum {

    /**
     * SUCCESS and FAIL use 200 and 500 as the generic pass and fail values, and the constants
     * after them carry longer codes for specific conditions.
     */
    SUCCESS(200, "请求成功"),

    FAIL(500, "请求失败"),

    THERE_IS_CURRENTLY_NO_INTERNET_CONNECTION(5110049, "请联网再使用此功能！"),

    /**
     * Shares code 5200004 with MEMO_IS_TOO_LONG, so any comparison by code rather than by constant
     * treats the two alike.
     */
    THERE_ARE_CURRENTLY_NO_TOKENS_AVAILABLE(5200004, "暂无token"),

    REMARK_REPEATED(601, "备注重复"),

    NO_MACHINE_ID(16301, "查询时未给设备ID"),

    MACHINE_ID_NOT_EXIST(16302, "设备ID在数据库中不存在"),

    MACHINE_IS_EXISTED(16303, "该设备已被他人移除，即将为您获取最新的设备列表。"),

    PRODUCT_AUTH_RESPONSE_ERROR(16304, "产品在线授权服务器响应错误"),

    EQUIPMENT_DELETED(510034, "设备已被移除"),

    TODAY_HAS_CLEANED(510029, "今日已清理"),

    EQUIPMENT_OFFLINE(510030, "设备已离线"),

    CAM_QUEUE_IS_EMPTY(510037, "加工队列为空"),

    PROCESSING_IN_PROGESS(510038, "正在加工中"),

    NOT_LOADED(510039, "未装料"),

    LOADED(510040, "已装料"),

    WITHOUT_TRAY(510041, "没有料盘"),

    NC_FILE_IS_LOCKED(510042, "NC文件已被锁定"),

    NC_FILE_DOWNlOAD_FAILED(510043, "nc文件下载失败"),

    FAILURE_TO_PERFORM_CONTINUOUS_MACHINING_FAILURE(5110044, "执行连续加工失败，下一个cam队列未装料"),

    THE_SILO_PROCESSED(5110045, "当前料仓正在加工中"),

    TASK_THE_FIRST_IN_QUEUE(5110046, "当前加工任务已是队列的第一个"),

    CURRENT_SILO_PROCESSING_IN_PROGRESS(5110047, "当前料仓正在加工中,您暂时无法对该料仓进行装料取料"),

    PLEASE_LOGIN(5110048, "请登录！"),

    THE_COMPANY_HAS_NO_EMAIL(5200002, "公司无邮箱"),

    TIMEOUT(5200003, "请求超时"),

    /**
     * Same code as THERE_ARE_CURRENTLY_NO_TOKENS_AVAILABLE, so only the constant or its message
     * tells them apart.
     */
    MEMO_IS_TOO_LONG(5200004, "备注太长了"),

    SCAN_REPORT_NUM_OUT(5200005, "口扫报告数量超出"),

    ORDER_NOT_EXIST(5200006, "订单不存在"),

    CAD_MODEL_SPECIFICATION_NOT_EXIST(5300000, "设计模型规格不全"),

    AUTO_CAM_MATERIAL_NOT_EXIST(5300001, "材料大类-品牌，暂无合适规格的料块用于自动排版，即将为您跳转至手动排版页面。"),

    AT_LEASE_CONTAINS_ONE(5300002, "至少需要保留一个材料启用"),

    AUTO_CAM_SPECIFICATION_NOT_EXIST(5300003, "暂无合适规格的料块用于自动排版，即将为您跳转至手动排版页面。"),

    AUTO_CAM_MODEL_NOT_EXIST(5300004, "暂无合适模型用于自动排版"),

    THE_CURRENT_HOST_IS_NOT_A_SERVER(5110051, "当前主机未被设置为局域网服务器, 请检查IP后重试!"),

    MATERIALS_NOT_SUPPORTED_BY_THE_MACHINE(5110052, "加工机不支持的材料类型"),

    THE_DEVICE_IS_OFFLINE_AND_CANNOT_START_PROCESSING(5110053, "设备已离线，无法开始加工!"),

    BLANK_STOCK_LACK(5110054, "料盘库存发生变化，缺少可用料盘"),

    BLANK_HAS_EXHAUSTED(5110055, "料盘已用尽"),

    CANNOT_REUSABLE_BLANK(5110056, "模型不能放置在相同的料盘中"),

    NOT_SUPPORTED_BLANK_SHAPE(5110057, "暂不支持钛柱的自动排版"),

    /**
     * Shares 5110057 with NOT_SUPPORTED_BLANK_SHAPE, so compare constants, not codes, to
     * distinguish them.
     */
    DATA_ERROR(5110057, "数据错误"),

    THE_ORDER_IS_GENERATING_AN_AI_CROWN(5110059, "订单正在生成ai冠"),

    NC_IN_PROCESSING_QUEUE(5500001, "nc已在加工队列中"),

    CNC_UDP_CONNECT_TIMEOUT(5500002, "CNC连接超时"),

    HOTSPOT_UNCONNECTABLE(5500003, "当前热点不可连接"),

    HOTSPOT_PASSWORD_ERROR(5500004, "热点密码错误"),

    EQUIPMENT_IS_BEING_CALIBRATED(5500005, "设备校准中，请耐心等待!"),

    THIS_CUSTOMER_EMAIL_DOES_NOT_EXIST(5500006, "不存在此客户邮箱"),

    /**
     * The message holds indexed placeholders {0} and {1}, so as stored it is a pattern that needs
     * a send time and a recipient put in before it reads as a finished sentence.
     */
    IT_CANNOT_BE_SENT_REPEATEDLY(5500007, "此订单曾在{0}发送给{1}，不可以重复发送"),

    NC_IN_PROCESSE(5300008, "当前任务正在加工中,如需要取消加工,请前往加工中心重置后再次取消加工"),

    THE_PROCESSING_TASK_IS_GENERATED_REPEATEDLY(5300009, "加工任务重复生成，请到加工中心确认加工任务！避免浪费料块"),

    NO_REPAIR_TYPE(5300010, "缺失修复类型"),

    NOT_ALL_REPAIR_TYPES_ARE_FULL_CROWNS(5300011, "修复类型不都是全冠嵌体贴面"),

    STARTING_CADCAM_CONTAINS_DISK_ZIRCONIA(5300012, "启动cadcam包含圆盘氧化锆"),

    MATERIAL_NOT_SUPPORTED(5300013, "材料不支持"),

    CAD_MODEL_NOT_EXIST_2(53000014, "当前订单设计体均已排版完成"),

    OSS_FILE_DOWNLOAD_FAILED(53000015, "OSS文件下载失败"),

    AI_CROWN_GENERATION_FAILED(53000016, "ai冠生成失败"),

    NO_SCAN_MODEL(53000017, "暂无扫描模型"),

    /**
     * A pattern with two placeholders: per its text, {0} is the cutting material and {1} is the
     * repair type that no machine matched.
     */
    NO_PROCESSING_MACHINES_ARE_AVAILABLE(53000018, "未匹配到支持切削材料{0}修复类型{1}的加工机"),

    oral_report_version_not_support(53000019, "口腔报告版本不支持 "),

    UPLOAD_MODELS_DOESNT_SUPPORT(530020, "上传模型不支持生成口腔报告"),

    SCAN_MODEL_DOESNT_ORAL(530021, "扫描模型非口内模型"),

    lack_of_necessary_information(53000020, "缺少必要信息，无法生成EXO工程文件！"),

    LibraryRunner_isrunning(53000021, "LibraryRunner正在运行"),

    /**
     * A single placeholder {0} stands where the message text names the missing fixture.
     */
    The_fixture_of_the_processing_machine_is_missing(53000022, "加工机夹具缺失:{0}"),

    There_is_a_device_that_has_never_been_equipped_with_fixtures(53000023, "存在设备未配置过夹具"),

    /**
     * Unlike the rest, this message repeats the constant name in English instead of giving Chinese
     * text.
     */
    There_is_no_such_thing_as_C420_or_C42Plus(53000024, "There_is_no_such_thing_as_C420_or_C42Plus"),

    There_is_no_available_processing_machine(53000025, "无可用加工机"),

    NC_file_format_is_not_legal_Please_check_the_NC_format(53000026, "nc文件格式不合法!请检查nc格式"),

    FILE_DOESNT_EXIST(5300027, "口扫请求文件不存在"),

    WAIT_TOKEN_REFRESH_TIMEOUT(5300028, "等待通行证刷新失败，请稍后再试"),

    There_are_no_suitable_specifications_available_for_the_time_being(5300029, "暂无合适规格"),

    The_order_has_been_dispatched(5300030, "当前订单已发送制作，无法外派"),

    The_current_order_has_started_production_and_cannot_be_dispatched(5300031, "当前订单已开始制作，无法外派"),

    There_are_no_production_requirements_for_the_current_order(5300032, "当前订单暂无制作要求，请补充制作要求后再来外派吧"),

    only_repair_or_planting_type_assignments_are_supported(5300033, "当前只支持修复/种植类型的外派"),

    The_current_order_is_being_dispatched_for_production(5300034, "当前订单外派制作中，请耐心等待交付完成"),

    OBJ_FILE_DOESNT_SUPPORT(5300035, "暂不支持OBJ文件"),

    Keep_at_least_one_specification(5300036, "至少保留一种规格！"),

    Please_enter_the_machine_information_first_before_sending_it_to_the_design_center(5300037, "请先录入机器信息再发送设计中心!"),

    MATERIAL_TRAY_IS_IN_USE(5300038, "料盘正在使用中,请勿删除"),

    NO_CORRESPONDING_COLOR_INFORMATION_FOUND(5300100, "未找到对应颜色信息"),

    THE_COLOR_ALREADY_EXISTS_AND_CANNOT_BE_CREATED_AGAIN(5300101, "已存在该颜色，无法重复创建"),

    THE_COLOR_RANGE_CANNOT_BE_EMPTY(5300102, "色彩区间不能为空"),

    THE_CONFIGURATION_RATIO_IS_INCORRECT_A_TOTAL_OF_100_IS_REQUIRED(5300103, "配置比例不正确，需要总和100"),

    THE_PROCESSING_MACHINE_HAS_BEEN_DELETED(5300039, "加工机已被删除"),

    ORDER_INFORMATION_IS_ABNORMAL_AND_CANNOT_BE_REPROCESSED(5300040, "订单信息异常,无法重新加工!");

    private final static Logger log = LoggerFactory.getLogger(StateCodeEnum.class);

    /**
     * Returns the code fixed at construction, so SUCCESS yields 200 and FAIL yields 500.
     */
    public int getCode() {
        return code;
    }

    /**
     * Returns the stored text without formatting, so pattern messages come back with their {0} and
     * {1} markers intact.
     */
    public String getMsg() {
        return msg;
    }

    /**
     * Both fields are public and not final, so a read here gives what the getters return. Each
     * constant is a single shared instance, so a write changes the value for every user of that
     * constant.
     */
    public int code;
    public String msg;

    /**
     * Runs once per constant when the enum class initialises and stores both arguments as given,
     * with no check on range or on duplicate codes.
     */
    StateCodeEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
