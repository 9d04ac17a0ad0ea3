/*
 * Lombok @Data holder carrying two separate lists of StartCamRes entries with generated accessors.
 */
package com.prinono.updentalpro.pojo.response.cam;

import lombok.Data;

import java.util.List;

@Data
public class StartVirtuallyAutoCamRes {
    private List<StartCamRes> startRoundCamList;
    private List<StartCamRes> startChunkCamList;

}
