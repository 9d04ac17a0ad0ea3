/*
 * Holds a product's registry root, path, name, start data and process name as a plain Lombok @Data
 * object.
 */
package com.prinono.updentalpro.pojo.entity;

import lombok.Data;

@Data
public class Registry {
    private Long id;
    // 产品类型
    private Integer productType;
    // 产品名称
    private String productName;
    // 注册表根目录
    private String registryRoot;
    // 注册表路径
    private String registryPath;
    // 注册表名
    private String registryName;
    // 启动数据
    private String startData;
    // 进程名
    private String processName;
    // 图标
    private String icon;
    // 匹配软件类型
    private Integer softwareType;

}
