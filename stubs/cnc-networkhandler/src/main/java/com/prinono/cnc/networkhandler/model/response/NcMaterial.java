// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.response;

import lombok.Data;

/**
 * nc使用的胚料
 */
@Data
public class NcMaterial {

    private String materialName;

    private String color;

    private String specification;

    private String jigNumber;
}
