/*
 * Response that carries every field of Blank plus a hasStep flag.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.entity.Blank;
import lombok.Data;

@Data
public class BlankDetailResp extends Blank {

    private Boolean hasStep;

}
