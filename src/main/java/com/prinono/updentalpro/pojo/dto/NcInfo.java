/*
 * Plain Lombok data holder for seven capitalized fields, two of them integers.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class NcInfo {
    private String OrderName;
    private String Material;
    private String Specification;
    private String Machine;
    private String Color;
    private Integer Soil;
    private Integer SubModel;

}
