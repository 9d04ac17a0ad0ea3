/*
 * Pairs a callback description with a StartCamDto for starting automatic CAM.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.dto.CallBackDto;
import lombok.Data;

@Data
public class StartAutoCamReq {

    private CallBackDto callBackDto;

    private StartCamDto startAutoCamReq;

}
