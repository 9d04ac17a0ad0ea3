/*
 * Holds the inlay-specific design parameters on top of the inherited style fields, as a mutable
 * bean with boxed values, so a parameter that was never set stays null rather than becoming false
 * or zero. Its equals, canEqual and hashCode read the same seven fields through the getters in the
 * same order, which keeps equal objects hashing alike. toString prints those seven fields and
 * leaves out the inherited ones.
 */
package com.prinono.updentalpro.pojo.response.design;

import java.io.Serializable;
import java.math.BigDecimal;

/**
 * Nothing in this class reads or writes the inherited StyleEntity state, so two instances that
 * differ only in inherited fields still count as equal and get the same hash.
 */
public class InlayStyleEntity extends StyleEntity implements Serializable {

    /**
     * Fixed serialization version; changing it makes instances serialized earlier fail to
     * deserialize with an InvalidClassException.
     */
    private static final long serialVersionUID = 1L;
    //加工边界距基牙边缘
    private BigDecimal interfaceDistMargin;
    //是否为细腰
    private Boolean isSmoothStitch;
    //洞宽度
    private BigDecimal stitchWidth;
    //加工边界所占比例
    private BigDecimal stitchRatio;
    //贴合面和边缘点之间允许有打孔
    private Boolean interfaceDrill;
    //贴合面和边缘点的区域不允许有侧向去除量
    private Boolean interfaceUndercut;
    //边缘线法向轴角度
    private BigDecimal marginOffsetAngle;

    public BigDecimal getInterfaceDistMargin() {
        return interfaceDistMargin;
    }

    public Boolean getIsSmoothStitch() {
        return isSmoothStitch;
    }

    public BigDecimal getStitchWidth() {
        return stitchWidth;
    }

    public BigDecimal getStitchRatio() {
        return stitchRatio;
    }

    public Boolean getInterfaceDrill() {
        return interfaceDrill;
    }

    public Boolean getInterfaceUndercut() {
        return interfaceUndercut;
    }

    public BigDecimal getMarginOffsetAngle() {
        return marginOffsetAngle;
    }

    public void setInterfaceDistMargin(BigDecimal interfaceDistMargin) {
        this.interfaceDistMargin = interfaceDistMargin;
    }

    public void setIsSmoothStitch(Boolean isSmoothStitch) {
        this.isSmoothStitch = isSmoothStitch;
    }

    public void setStitchWidth(BigDecimal stitchWidth) {
        this.stitchWidth = stitchWidth;
    }

    public void setStitchRatio(BigDecimal stitchRatio) {
        this.stitchRatio = stitchRatio;
    }

    public void setInterfaceDrill(Boolean interfaceDrill) {
        this.interfaceDrill = interfaceDrill;
    }

    public void setInterfaceUndercut(Boolean interfaceUndercut) {
        this.interfaceUndercut = interfaceUndercut;
    }

    public void setMarginOffsetAngle(BigDecimal marginOffsetAngle) {
        this.marginOffsetAngle = marginOffsetAngle;
    }

    /**
     * Compares field by field, where two nulls match and a null against a value does not. The
     * BigDecimal fields use BigDecimal.equals, which also compares scale, so a stitch width of 1.0
     * against one of 1.00 makes the objects unequal even though the numbers are the same.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof InlayStyleEntity)) return false;
        final InlayStyleEntity other = (InlayStyleEntity) o;
        // Asking the other object rather than this one lets a subclass that overrides canEqual
        // refuse equality from both sides, which keeps equals symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$isSmoothStitch = this.getIsSmoothStitch();
        final Object other$isSmoothStitch = other.getIsSmoothStitch();
        if (this$isSmoothStitch == null ? other$isSmoothStitch != null : !this$isSmoothStitch.equals(other$isSmoothStitch))
            return false;
        final Object this$interfaceDrill = this.getInterfaceDrill();
        final Object other$interfaceDrill = other.getInterfaceDrill();
        if (this$interfaceDrill == null ? other$interfaceDrill != null : !this$interfaceDrill.equals(other$interfaceDrill))
            return false;
        final Object this$interfaceUndercut = this.getInterfaceUndercut();
        final Object other$interfaceUndercut = other.getInterfaceUndercut();
        if (this$interfaceUndercut == null ? other$interfaceUndercut != null : !this$interfaceUndercut.equals(other$interfaceUndercut))
            return false;
        final Object this$interfaceDistMargin = this.getInterfaceDistMargin();
        final Object other$interfaceDistMargin = other.getInterfaceDistMargin();
        if (this$interfaceDistMargin == null ? other$interfaceDistMargin != null : !this$interfaceDistMargin.equals(other$interfaceDistMargin))
            return false;
        final Object this$stitchWidth = this.getStitchWidth();
        final Object other$stitchWidth = other.getStitchWidth();
        if (this$stitchWidth == null ? other$stitchWidth != null : !this$stitchWidth.equals(other$stitchWidth))
            return false;
        final Object this$stitchRatio = this.getStitchRatio();
        final Object other$stitchRatio = other.getStitchRatio();
        if (this$stitchRatio == null ? other$stitchRatio != null : !this$stitchRatio.equals(other$stitchRatio))
            return false;
        final Object this$marginOffsetAngle = this.getMarginOffsetAngle();
        final Object other$marginOffsetAngle = other.getMarginOffsetAngle();
        if (this$marginOffsetAngle == null ? other$marginOffsetAngle != null : !this$marginOffsetAngle.equals(other$marginOffsetAngle))
            return false;
        return true;
    }

    /**
     * Accepts any InlayStyleEntity, including subclasses that do not override this method, as
     * comparable.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof InlayStyleEntity;
    }

    /**
     * Folds each field into a running result as result * 59 + fieldHash, using 43 for a null
     * field. With every field null the result goes 1, then 102, then 6061, then 357642, and after
     * seven rounds it wraps around the int range. BigDecimal.hashCode depends on scale just as
     * equals does, so the two methods agree.
     */
    @Override
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $isSmoothStitch = this.getIsSmoothStitch();
        result = result * PRIME + ($isSmoothStitch == null ? 43 : $isSmoothStitch.hashCode());
        final Object $interfaceDrill = this.getInterfaceDrill();
        result = result * PRIME + ($interfaceDrill == null ? 43 : $interfaceDrill.hashCode());
        final Object $interfaceUndercut = this.getInterfaceUndercut();
        result = result * PRIME + ($interfaceUndercut == null ? 43 : $interfaceUndercut.hashCode());
        final Object $interfaceDistMargin = this.getInterfaceDistMargin();
        result = result * PRIME + ($interfaceDistMargin == null ? 43 : $interfaceDistMargin.hashCode());
        final Object $stitchWidth = this.getStitchWidth();
        result = result * PRIME + ($stitchWidth == null ? 43 : $stitchWidth.hashCode());
        final Object $stitchRatio = this.getStitchRatio();
        result = result * PRIME + ($stitchRatio == null ? 43 : $stitchRatio.hashCode());
        final Object $marginOffsetAngle = this.getMarginOffsetAngle();
        result = result * PRIME + ($marginOffsetAngle == null ? 43 : $marginOffsetAngle.hashCode());
        return result;
    }

    /**
     * A null field prints as the text null, and BigDecimal values appear through their own
     * toString, which can use exponent notation for some scales.
     */
    public String toString() {
        return "InlayStyleEntity(interfaceDistMargin=" + this.getInterfaceDistMargin() + ", isSmoothStitch=" + this.getIsSmoothStitch() + ", stitchWidth=" + this.getStitchWidth() + ", stitchRatio=" + this.getStitchRatio() + ", interfaceDrill=" + this.getInterfaceDrill() + ", interfaceUndercut=" + this.getInterfaceUndercut() + ", marginOffsetAngle=" + this.getMarginOffsetAngle() + ")";
    }
}
