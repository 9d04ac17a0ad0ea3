/*
 * Carries whether an agreement exists with a factory, plus that factory's name, id and email, as a
 * plain mutable value object. Unlike TempHostResp its setters return nothing, so each must be
 * called as a separate statement. Equality and hashing cover all four fields, checked in the order
 * flag, id, name, email, and the text form lists every field by name.
 */
package com.prinono.updentalpro.pojo.response;

public class TreatyResp{
    /**
     * Defaults to false, so a response built without setting it reads as no agreement; the other
     * three fields start null.
     */
    private Boolean isTreaty=false;
    private String factoryName;
    private Long factoryId;
    private String email;

    public Boolean getIsTreaty() {
        return this.isTreaty;
    }

    public String getFactoryName() {
        return this.factoryName;
    }

    public Long getFactoryId() {
        return this.factoryId;
    }

    public String getEmail() {
        return this.email;
    }

    public void setIsTreaty(final Boolean isTreaty) {
        this.isTreaty = isTreaty;
    }

    public void setFactoryName(final String factoryName) {
        this.factoryName = factoryName;
    }

    public void setFactoryId(final Long factoryId) {
        this.factoryId = factoryId;
    }

    public void setEmail(final String email) {
        this.email = email;
    }

    /**
     * Two instances are equal only when every field matches, with null equal only to null; two
     * fresh objects are equal, but setting factoryId to 5 on one makes them differ.
     */
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TreatyResp)) return false;
        final TreatyResp other = (TreatyResp) o;
        // Delegates to the other object's canEqual so a subclass that narrows equality keeps the
        // relation symmetric.
        if (!other.canEqual((Object) this)) return false;
        final Object this$isTreaty = this.getIsTreaty();
        final Object other$isTreaty = other.getIsTreaty();
        if (this$isTreaty == null ? other$isTreaty != null : !this$isTreaty.equals(other$isTreaty)) return false;
        final Object this$factoryId = this.getFactoryId();
        final Object other$factoryId = other.getFactoryId();
        if (this$factoryId == null ? other$factoryId != null : !this$factoryId.equals(other$factoryId)) return false;
        final Object this$factoryName = this.getFactoryName();
        final Object other$factoryName = other.getFactoryName();
        if (this$factoryName == null ? other$factoryName != null : !this$factoryName.equals(other$factoryName))
            return false;
        final Object this$email = this.getEmail();
        final Object other$email = other.getEmail();
        if (this$email == null ? other$email != null : !this$email.equals(other$email)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof TreatyResp;
    }

    /**
     * Mixes fields in the same order as equals, multiplying by 59 each step and adding 43 for a
     * null field; a fresh object gives 1296, then 76507, then 4513956, then 266323447, and once
     * strings are set the int sum can overflow, which Java wraps.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $isTreaty = this.getIsTreaty();
        result = result * PRIME + ($isTreaty == null ? 43 : $isTreaty.hashCode());
        final Object $factoryId = this.getFactoryId();
        result = result * PRIME + ($factoryId == null ? 43 : $factoryId.hashCode());
        final Object $factoryName = this.getFactoryName();
        result = result * PRIME + ($factoryName == null ? 43 : $factoryName.hashCode());
        final Object $email = this.getEmail();
        result = result * PRIME + ($email == null ? 43 : $email.hashCode());
        return result;
    }

    /**
     * Lists the name before the id, unlike the order used in equals and hashCode.
     */
    public String toString() {
        return "TreatyResp(isTreaty=" + this.getIsTreaty() + ", factoryName=" + this.getFactoryName() + ", factoryId=" + this.getFactoryId() + ", email=" + this.getEmail() + ")";
    }
}
