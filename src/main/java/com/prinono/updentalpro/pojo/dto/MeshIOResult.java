/*
 * Maps a native struct returned by value through JNA: a success flag and texture-name pointer.
 */
package com.prinono.updentalpro.pojo.dto;

import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.util.Arrays;
import java.util.List;

public class MeshIOResult extends Structure implements Structure.ByValue {
    public byte success;
    public Pointer textureName;

    /**
     * Native field layout follows this order.
     */
    @Override
    protected List<String> getFieldOrder() {
        return Arrays.asList("success", "textureName");
    }

    /**
     * Any nonzero byte counts as success.
     */
    public boolean isSuccess() {
        return success != 0;
    }
}
