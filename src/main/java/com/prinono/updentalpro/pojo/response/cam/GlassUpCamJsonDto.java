/*
 * Extends UpCamJsonDto with a list of blank info entries, and setters return this for chaining.
 */
package com.prinono.updentalpro.pojo.response.cam;

import lombok.Data;
import lombok.experimental.Accessors;

import java.util.List;

@Data
@Accessors(chain = true)
public class GlassUpCamJsonDto extends UpCamJsonDto {

    private List<BlankInfoListResp> blankInfoList;

}
