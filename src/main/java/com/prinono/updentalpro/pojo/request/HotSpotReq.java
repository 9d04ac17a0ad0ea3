/*
 * Lombok data holder whose setters return the instance, so calls can be chained.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class HotSpotReq {
    private String hotSpotName;
    private Boolean isNeedPassword = false;
    private String password;
    private Boolean isConnectable;
}
