/*
 * Holds the two interface flags of an abutment-only style, both starting as false rather than
 * null. Equality and hashing cover both flags.
 */
package com.prinono.updentalpro.pojo.response.design;

import java.io.Serializable;

//仅基台样式类
public class OnlyAbutmentStyleEntity implements Serializable {
    //贴合面和边缘点之间允许有打孔
    private Boolean interfaceDrill = false;
    //贴合面和边缘点的区域不允许有侧向去除量
    private Boolean interfaceUndercut = false;

    /**
     * The field starts as false, but the setter accepts null, so callers can still get null back
     * here.
     */
    public Boolean getInterfaceDrill() {
        return interfaceDrill;
    }

    public Boolean getInterfaceUndercut() {
        return interfaceUndercut;
    }

    public void setInterfaceDrill(Boolean interfaceDrill) {
        this.interfaceDrill = interfaceDrill;
    }

    public void setInterfaceUndercut(Boolean interfaceUndercut) {
        this.interfaceUndercut = interfaceUndercut;
    }

    /**
     * Compares the two flags with Boolean.equals, where two nulls match and a null against false
     * does not.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof OnlyAbutmentStyleEntity)) return false;
        final OnlyAbutmentStyleEntity other = (OnlyAbutmentStyleEntity) o;
        if (!other.canEqual((Object) this)) return false;
        final Object this$interfaceDrill = this.getInterfaceDrill();
        final Object other$interfaceDrill = other.getInterfaceDrill();
        if (this$interfaceDrill == null ? other$interfaceDrill != null : !this$interfaceDrill.equals(other$interfaceDrill))
            return false;
        final Object this$interfaceUndercut = this.getInterfaceUndercut();
        final Object other$interfaceUndercut = other.getInterfaceUndercut();
        if (this$interfaceUndercut == null ? other$interfaceUndercut != null : !this$interfaceUndercut.equals(other$interfaceUndercut))
            return false;
        return true;
    }


    protected boolean canEqual(final Object other) {
        return other instanceof OnlyAbutmentStyleEntity;
    }

    /**
     * With the default flags (false, false), Boolean.FALSE.hashCode() is 1237, so 1 * 59 + 1237 =
     * 1296, then 1296 * 59 + 1237 = 77701.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $interfaceDrill = this.getInterfaceDrill();
        result = result * PRIME + ($interfaceDrill == null ? 43 : $interfaceDrill.hashCode());
        final Object $interfaceUndercut = this.getInterfaceUndercut();
        result = result * PRIME + ($interfaceUndercut == null ? 43 : $interfaceUndercut.hashCode());
        return result;
    }

    /**
     * A null flag prints as the text null, which is how it differs in the output from an explicit
     * false.
     */
    public String toString() {
        return "OnlyAbutmentStyleEntity(interfaceDrill=" + this.getInterfaceDrill() + ", interfaceUndercut=" + this.getInterfaceUndercut() + ")";
    }
}
