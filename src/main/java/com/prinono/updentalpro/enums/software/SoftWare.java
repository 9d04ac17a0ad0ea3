/*
 * Holds a software's code and local name. Subclasses override codes() to report the codes of their
 * result groups.
 */
package com.prinono.updentalpro.enums.software;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述: 软件信息对象
 */
public class SoftWare {

    private Integer code;
    private String localName;

    public SoftWare(Integer code, String localName) {
        this.code = code;
        this.localName = localName;
    }

    /**
     * 获取SoftWare的code值列表（包含临时产出物）
     */
    public List<Integer> codes(){
        // Unless a subclass overrides it, codes() yields an empty list rather than null.
        return new ArrayList<>();
    };

    public Integer getCode() {
        return code;
    }

    public String getLocalName(){
        return localName;
    }

}
