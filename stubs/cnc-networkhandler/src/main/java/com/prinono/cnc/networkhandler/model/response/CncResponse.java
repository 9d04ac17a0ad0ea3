// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.model.response;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 返回给加工机的应答
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class CncResponse<T> {

    private Integer code;

    private String msg;

    private T data;

    public static <T> CncResponse<T> ok(T data) {
        return new CncResponse<>(200, "success", data);
    }
}
