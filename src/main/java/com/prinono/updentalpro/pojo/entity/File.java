package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;
import lombok.experimental.Accessors;

/**
 * 订单文件(扫描数据、设计结果、NC文件、图片等)
 */
@Data
@Accessors(chain = true)
public class File {

    @ID(type = IdTypeEnum.AUTO)
    private Long id;

    private Long orderId;

    private String name;

    // 来源软件
    private Integer resource;

    // 文件类型
    private Integer type;

    // 处理进度 ProcessEnum
    private Integer process;

    private String localUrl;

    // minio 路径
    private String cloudUrl;

    // 公网 oss 路径
    private String ossPath;

    private String size;

    // 上传的主机名
    private String host;

    private String uuid;

    // 云端模型id
    private Long publicModelId;

    // 被替换的文件id
    private Long replaceId;

    // 解密后的文件路径
    private String currentRelaDecryptPath;

    // 单位矩阵 ply 路径
    private String unitMatrixPlyPath;

    // 是否外部导入
    private Boolean isExternal;

    // 是否使用加速上传
    private Boolean useAcc;

    private Long createTime;

    private Boolean isExist;
}
