/*
 * Queue statuses pairing a Chinese label with an online queue code and an offline code. The online
 * cncQueueStatus runs 0 to 5 in declaration order. No lookup method exists, and the setters change
 * the shared constants for every caller.
 */
package com.prinono.chair.saas.uplink.cncServer.constants;

public enum TradeCncQueueStatusEnum {
    STATUS_0("待加工", 0, 1),
    STATUS_1("加工中", 1, 0),
    STATUS_2("加工完成", 2, 3),
    STATUS_3("加工暂停", 3, 2),
    STATUS_4("加工失败", 4, 4),
    STATUS_5("挂起", 5, 0);

    private String status;
    private Integer cncQueueStatus;
    /**
     * The offline numbering differs from the online one. Completed is 2 online and 3 offline,
     * paused is 3 online and 2 offline, and both STATUS_1 and STATUS_5 map to offline 0, so
     * offline 0 cannot be mapped back to a single constant.
     */
    private Integer offLineStatus;

    TradeCncQueueStatusEnum(String status, Integer cncQueueStatus, Integer offLineStatus) {
        this.status = status;
        this.cncQueueStatus = cncQueueStatus;
        this.offLineStatus = offLineStatus;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public Integer getCncQueueStatus() {
        return cncQueueStatus;
    }

    public void setCncQueueStatus(Integer cncQueueStatus) {
        this.cncQueueStatus = cncQueueStatus;
    }

    public Integer getOffLineStatus() {
        return offLineStatus;
    }

    public void setOffLineStatus(Integer offLineStatus) {
        this.offLineStatus = offLineStatus;
    }
}
