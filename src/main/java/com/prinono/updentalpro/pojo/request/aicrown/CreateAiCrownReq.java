/*
 * Carries the inputs for creating an AI crown: jaw and margin paths, teeth, per-tooth style
 * requirements and STL entries, with setters that return this object so calls chain.
 */
package com.prinono.updentalpro.pojo.request.aicrown;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class CreateAiCrownReq {

    private Long orderId;

    private String upperJawPath;
    private String region;
    private String version;
    private String lowerJawPath;
    private List<String> teeth;
    private String marginPath;
    private List<TeethReq> requirement;
    private List<Stl> stls;
    private Integer msgType;

    private String callerVersion;

    /**
     * Nested STL entry with a name, cloud path and ini text, also chain-settable.
     */
    @Data
    @Accessors(chain = true)
    public static class Stl {
        private String name;
        private String cloudPath;
        private String ini;
    }

}
