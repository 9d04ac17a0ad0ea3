/*
 * Request holding the settings for starting a scanner run: order and source, Integer scan option
 * flags, image and model paths, scan style units, workspace and registry entries, plus the start
 * type, application version and tooth notation. Lombok @Data supplies getters, setters, equals,
 * hashCode and toString. No field has a default, so any option that is not set arrives as null and
 * readers must check for it.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.dto.RegistryDto;
import com.prinono.updentalpro.pojo.dto.ScanStyleUnitDto;
import lombok.Data;

import java.util.List;

@Data
public class StartScannerReq {

    /**
     * 结果文件夹
     */
    private String rootPath;

    /**
     * 订单id
     */
    private Long orderId;

    /**
     * 业务机构类型
     */
    private Integer source;

    /**
     * 是否关联端口扫描
     */
    private Integer portscan;

    /**
     * 是否带残冠
     */
    private Integer denture;

    /**
     * 牙弓类型
     */
    private Integer dentalArch;

    /**
     * 颌位
     */
    private Integer jaw;

    /**
     * These four Integer options have no description in this class and, like every field here,
     * stay null unless set.
     */
    private Integer portOrtho;

    private Integer jawOrtho;

    private Integer adjacentTeeth;

    private Integer plate;

    /**
     * 是否扫描固位体主体
     */
    private Integer scanDowelBody;

    /**
     * 是否扫描蜡型底面
     */
    private Integer scanWaxBottom;

    /**
     * 是否侧面扫描
     */
    private Integer jewelrySideScan;

    /**
     * 是否扫描固位体
     */
    private Integer scanDowel;

    /**
     * 硅胶图路径
     */
    private String archPart;

    /**
     * 模型图路径
     */
    private String impressionModelArch;

    /**
     * 对颌模型
     */
    private String orthoOpposite;

    /**
     * 扫描样式单元列表
     */
    private List<ScanStyleUnitDto> mapList;

    /**
     * 订单信息及配置
     */
    private String workspace;

    /**
     * 注册表信息
     */
    private List<RegistryDto> registryList;

    /**
     * 启动类型
     */
    private Integer startType;

    /**
     * 启动的应用版本
     */
    private String startVersion;

    /**
     * 使用的牙位记录法，如 PALMER、FDI
     */
    private String notationType;
}
