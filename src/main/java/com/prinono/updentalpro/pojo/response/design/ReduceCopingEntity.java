/*
 * Pairs a reduced-coping design's style settings with its implant emergence parameters, on top of
 * the CADBeasEntity base. In fastjson the style is read and written under the key "style".
 * Equality, hashing and toString pass through to the two nested objects.
 */
package com.prinono.updentalpro.pojo.response.design;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * Nothing here takes part in the inherited CADBeasEntity state when comparing or hashing.
 */
public class ReduceCopingEntity extends CADBeasEntity implements Serializable {
    /**
     * Fixed serialization version; changing it breaks deserialization of instances stored earlier.
     */
    private static final long serialVersionUID = 1L;

    /**
     * fastjson maps this field to the JSON key "style" in both directions, so incoming JSON must
     * use that key for the value to be filled.
     */
    @JSONField(name = "style")
    private ReduceCopingStyleEntity reduceCopingStyle;

    //种植穿龈参数
    private ImplantInfo implantInfo;

    public ReduceCopingStyleEntity getReduceCopingStyle() {
        return reduceCopingStyle;
    }

    public ImplantInfo getImplantInfo() {
        return implantInfo;
    }

    public void setReduceCopingStyle(ReduceCopingStyleEntity reduceCopingStyle) {
        this.reduceCopingStyle = reduceCopingStyle;
    }

    public void setImplantInfo(ImplantInfo implantInfo) {
        this.implantInfo = implantInfo;
    }

    /**
     * Equal only when the style objects and the implant info each match through their own equals,
     * or are both null.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof ReduceCopingEntity)) return false;
        final ReduceCopingEntity other = (ReduceCopingEntity) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$reduceCopingStyle = this.getReduceCopingStyle();
        final Object other$reduceCopingStyle = other.getReduceCopingStyle();
        if (this$reduceCopingStyle == null ? other$reduceCopingStyle != null : !this$reduceCopingStyle.equals(other$reduceCopingStyle))
            return false;
        final Object this$implantInfo = this.getImplantInfo();
        final Object other$implantInfo = other.getImplantInfo();
        if (this$implantInfo == null ? other$implantInfo != null : !this$implantInfo.equals(other$implantInfo))
            return false;
        return true;
    }

    /**
     * Accepts any ReduceCopingEntity as comparable.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof ReduceCopingEntity;
    }

    /**
     * When both fields are null the result is 1 * 59 + 43 = 102, then 102 * 59 + 43 = 6061.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $reduceCopingStyle = this.getReduceCopingStyle();
        result = result * PRIME + ($reduceCopingStyle == null ? 43 : $reduceCopingStyle.hashCode());
        final Object $implantInfo = this.getImplantInfo();
        result = result * PRIME + ($implantInfo == null ? 43 : $implantInfo.hashCode());
        return result;
    }

    /**
     * Prints the Java field name reduceCopingStyle, not the JSON key "style".
     */
    public String toString() {
        return "ReduceCopingEntity(reduceCopingStyle=" + this.getReduceCopingStyle() + ", implantInfo=" + this.getImplantInfo() + ")";
    }
}
