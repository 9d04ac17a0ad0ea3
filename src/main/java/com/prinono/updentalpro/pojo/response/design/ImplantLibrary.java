package com.prinono.updentalpro.pojo.response.design;

import lombok.Data;

import java.io.Serializable;

/**
 * 种植体库
 */
@Data
public class ImplantLibrary implements Serializable {
    private Long id;
    private String name;
}
