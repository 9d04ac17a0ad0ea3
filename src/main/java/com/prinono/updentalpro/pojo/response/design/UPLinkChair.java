/*
 * Response holder of start, step and file-processing values with Lombok-generated accessors.
 */
package com.prinono.updentalpro.pojo.response.design;

import lombok.Data;

@Data
public class UPLinkChair {
    private String startType;

    private String firstStart;

    private String step;

    private Integer processFile;

    private Integer processCloudFile;
}
