/*
 * Enumerates blank usage states (unused, using, used) coded 0 to 2.
 */
package com.prinono.updentalpro.enums;

public enum BlankUsageStatusEnum {
    UNUSED(0),USING(1),USED(2);

    public Integer usageStatus;

    BlankUsageStatusEnum(Integer usageStatus) {
        this.usageStatus = usageStatus;
    }
}
