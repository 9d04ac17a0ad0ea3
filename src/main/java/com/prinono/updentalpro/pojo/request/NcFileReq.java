package com.prinono.updentalpro.pojo.request;

import java.util.List;

import lombok.Data;

/**
 * nc文件
 */
@Data
public class NcFileReq {

    private String name;

    private String path;

    private String size;

    /**
     * 料仓编号
     */
    private Integer siloCode;

    /**
     * 坯料截图
     */
    private String embryopieceScreenshot;

    private List<NcBlankReq> blankList;
}
