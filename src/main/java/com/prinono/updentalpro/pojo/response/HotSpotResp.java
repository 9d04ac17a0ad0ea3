/*
 * Chainable Lombok response describing a hotspot; its three Boolean flags start false, so unset
 * flags read false rather than null.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.util.NetUtil;
import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class HotSpotResp {

    private String ip;

    /**
     * Filled from NetUtil.getLocalName() each time an instance is built, so a setter is only
     * needed to override it.
     */
    private String hotSpotName = NetUtil.getLocalName();

    private String password;

    private Boolean isNeedPassword = false;

    private Boolean isConnectable = false;

    private Boolean isConnecting = false;
}
