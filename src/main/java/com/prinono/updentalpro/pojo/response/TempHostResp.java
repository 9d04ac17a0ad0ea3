/*
 * Holds a host name together with a flag saying whether a result was found, as a mutable value
 * object whose setters return the same instance so calls can be chained. Equality, hashing and the
 * text form all use both fields, so two instances with the same name and flag behave as the same
 * key in sets and maps.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class TempHostResp {
    private String hostName;
    /**
     * Starts as false rather than null, so a fresh object reports no result until set; it can
     * still be set to null explicitly.
     */
    private Boolean haveResult=false;

    public String getHostName() {
        return this.hostName;
    }

    public Boolean getHaveResult() {
        return this.haveResult;
    }

    /**
     * Returns this so a caller can write new TempHostResp().setHostName(n).setHaveResult(true) in
     * one expression.
     */
    public TempHostResp setHostName(String hostName) {
        this.hostName = hostName;
        return this;
    }

    public TempHostResp setHaveResult(Boolean haveResult) {
        this.haveResult = haveResult;
        return this;
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof TempHostResp)) return false;
        final TempHostResp other = (TempHostResp) o;
        // Asking the other object's canEqual keeps equality symmetric if a subclass narrows it.
        if (!other.canEqual((Object) this)) return false;
        final Object this$haveResult = this.getHaveResult();
        final Object other$haveResult = other.getHaveResult();
        if (this$haveResult == null ? other$haveResult != null : !this$haveResult.equals(other$haveResult)) return false;
        final Object this$hostName = this.getHostName();
        final Object other$hostName = other.getHostName();
        if (this$hostName == null ? other$hostName != null : !this$hostName.equals(other$hostName)) return false;
        return true;
    }

    protected boolean canEqual(final Object other) {
        return other instanceof TempHostResp;
    }

    /**
     * For a fresh object (false, null) the result is (1*59+1237)*59+43 = 76507, where 1237 is
     * Boolean.FALSE's hash and 43 is added for a null field.
     */
    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $haveResult = this.getHaveResult();
        result = result * PRIME + ($haveResult == null ? 43 : $haveResult.hashCode());
        final Object $hostName = this.getHostName();
        result = result * PRIME + ($hostName == null ? 43 : $hostName.hashCode());
        return result;
    }

    public String toString() {
        return "TempHostResp(hostName=" + this.getHostName() + ", haveResult=" + this.getHaveResult() + ")";
    }
}
