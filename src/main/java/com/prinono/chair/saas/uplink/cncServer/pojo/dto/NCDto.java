/*
 * Lombok data holder for an NC entry's queue id, status, times, cloud URL, size and snapshot, with
 * a natural order: compareTo ranks statuses through getSortForStatus, then breaks ties by queue id
 * or finish time.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import lombok.Data;
import lombok.experimental.Accessors;
import org.springframework.util.ObjectUtils;

@Data
@Accessors(chain = true)
public class NCDto implements Comparable<NCDto> {
    private Long queueId;

    private String ncOtherName;

    private Integer cncStatus;

    private Integer queueTime;

    private Integer finishTime;

    private String cloudUrl;

    private Long size;

    private String BlankSnapshot;

    /**
     * Orders by status priority first; within status 0 by queue id, within status 2 by finish time
     * (entries with a finish time before those without).
     */
    @Override
    public int compareTo(NCDto o) {
        // Differing statuses are decided by rank alone; for example, status 1 (rank 0) against
        // status 0 (rank 5) gives -5, so status 1 sorts first.
        if (!this.cncStatus.equals(o.getCncStatus()))
            return getSortForStatus(this.cncStatus) - getSortForStatus(o.getCncStatus());
        // Statuses are equal from here, so testing o's status covers both entries.
        if (o.getCncStatus() == 0) {
            return (int) (this.queueId - o.getQueueId());
        } else if (o.getCncStatus() == 2) {
            if (!ObjectUtils.isEmpty(this.finishTime) && !ObjectUtils.isEmpty(o.getFinishTime()))
                return this.finishTime - o.getFinishTime();
            else if (!ObjectUtils.isEmpty(this.finishTime))
                return -1;
            else if (!ObjectUtils.isEmpty(o.getFinishTime()))
                return 1;
        }
        // Other shared statuses, and status 2 entries that both lack a finish time, compare equal.
        return 0;

    }

    /**
     * Maps a status to its sort rank; unknown statuses sort last.
     */
    public static int getSortForStatus(Integer cncStatus) {
        // The resulting order by status is 1, 3, 5, 4, 6, 0, 2.
        switch (cncStatus) {
            case 0:
                return 5;
            case 1:
                return 0;
            case 2:
                return 6;
            case 3:
                return 1;
            case 4:
                return 3;
            case 5:
                return 2;
            case 6:
                return 4;
            default:
                return Integer.MAX_VALUE;
        }
    }
}
