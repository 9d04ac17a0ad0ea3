/*
 * Pairs a list of finish-material products with a list of specifications.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

import java.util.List;

@Data
public class CadCamEmbResp {
    private List<CadCamFinishResp> producats;
    private List<CadCamSpecificationsResp> specifications;
}
