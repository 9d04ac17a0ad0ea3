/*
 * Pairs an abutment-only design's style settings with its implant emergence parameters, on top of
 * the CADBeasEntity base. Equality, hashing and toString pass through to the two nested objects,
 * so their own equals, hashCode and toString decide the result.
 */
package com.prinono.updentalpro.pojo.response.design;

import java.io.Serializable;

//仅基台形态类
public class OnlyAbutment extends CADBeasEntity implements Serializable {

    /**
     * May be null, and a null here compares equal only to another null.
     */
    private OnlyAbutmentStyleEntity onlyAbutmentStyleEntity;
    //种植穿龈参数
    private ImplantInfo implantInfo;

    public OnlyAbutmentStyleEntity getOnlyAbutmentStyleEntity() {
        return onlyAbutmentStyleEntity;
    }

    public ImplantInfo getImplantInfo() {
        return implantInfo;
    }

    public void setOnlyAbutmentStyleEntity(OnlyAbutmentStyleEntity onlyAbutmentStyleEntity) {
        this.onlyAbutmentStyleEntity = onlyAbutmentStyleEntity;
    }

    public void setImplantInfo(ImplantInfo implantInfo) {
        this.implantInfo = implantInfo;
    }

    /**
     * Compares only the two fields declared here and consults nothing inherited from
     * CADBeasEntity. Two instances with different base data but equal style and implant info are
     * therefore equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof OnlyAbutment)) return false;
        final OnlyAbutment other = (OnlyAbutment) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$onlyAbutmentStyleEntity = this.getOnlyAbutmentStyleEntity();
        final Object other$onlyAbutmentStyleEntity = other.getOnlyAbutmentStyleEntity();
        if (this$onlyAbutmentStyleEntity == null ? other$onlyAbutmentStyleEntity != null : !this$onlyAbutmentStyleEntity.equals(other$onlyAbutmentStyleEntity))
            return false;
        final Object this$implantInfo = this.getImplantInfo();
        final Object other$implantInfo = other.getImplantInfo();
        if (this$implantInfo == null ? other$implantInfo != null : !this$implantInfo.equals(other$implantInfo))
            return false;
        return true;
    }

    /**
     * Accepts any OnlyAbutment as comparable.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof OnlyAbutment;
    }

    /**
     * When both nested objects are null: 1 * 59 + 43 = 102, then 102 * 59 + 43 = 6061. Otherwise
     * the nested objects' own hashCode values take the place of 43.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $onlyAbutmentStyleEntity = this.getOnlyAbutmentStyleEntity();
        result = result * PRIME + ($onlyAbutmentStyleEntity == null ? 43 : $onlyAbutmentStyleEntity.hashCode());
        final Object $implantInfo = this.getImplantInfo();
        result = result * PRIME + ($implantInfo == null ? 43 : $implantInfo.hashCode());
        return result;
    }

    /**
     * The nested objects print through their own toString, so the output can span several levels.
     */
    public String toString() {
        return "OnlyAbutment(onlyAbutmentStyleEntity=" + this.getOnlyAbutmentStyleEntity() + ", implantInfo=" + this.getImplantInfo() + ")";
    }
}
