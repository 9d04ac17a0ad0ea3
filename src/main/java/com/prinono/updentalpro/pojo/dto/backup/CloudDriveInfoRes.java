/*
 * Carries cloud drive storage figures and item counts, all as strings. Lombok @Data supplies the
 * accessors.
 */
package com.prinono.updentalpro.pojo.dto.backup;

import lombok.Data;

@Data
public class CloudDriveInfoRes {

    private String usedStorage;
    private String totalStorage;
    private String orderCount;
    private String modelCount;
    private String ncCount;

}
