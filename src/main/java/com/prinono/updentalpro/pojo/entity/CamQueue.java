/*
 * Mongo entity for one entry in a CAM job queue, with its equipment, silo code, batch, status and
 * sequence number. Static factories supply comparators for sorting entries: queued entries come
 * first, then lower sort numbers, and ties are broken by status. The type 3 variant leaves out the
 * rule that puts unloaded entries ahead.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;
import lombok.experimental.Accessors;

import java.util.Comparator;

/****
 * @Menu 队列
 *
 * 注： 取最近排
 *
 **/

@Data
@Accessors(chain = true)
public class CamQueue {
    @ID(type = IdTypeEnum.AUTO)
    private String id;

    // 传递参数
    private Long camId;

    private Long equipmentId;// 记录equipment ,实体对象会出现变动


    private Integer siloCode;// 记录料仓code

    private String batch;

    // 过程参数
    private Integer camQueueStatus;// -1 已取消、0 排队中、1 已上料、2 已切割、3 已下料

    private Integer sort;// 序号

    public static Comparator<CamQueue> camQueueCmparator(Integer type) {
        // The type is compared through its string form, so a null type becomes "null" and gets the
        // base comparator.
        if ( "3".equals(String.valueOf(type))) {
            return dCOnlineQueueComparator();
        } else {
            return baseOnlineQueueComparator();
        }
    }

    /**
     * 排队中优先，其次按序号；序号相同时已下料优先，再按状态排序
     */
    public static Comparator<CamQueue> baseOnlineQueueComparator() {
        return (o1, o2) -> {
            if (o1.getCamQueueStatus() == 0 && o2.getCamQueueStatus() != 0) {
                return -1;
            }
            if (o2.getCamQueueStatus() == 0 && o1.getCamQueueStatus() != 0) {
                return 1;
            }
            if (!(o1.getSort().equals(o2.getSort()))) {
                // Sort numbers 2 and 5 give -3, so the entry with 2 comes first.
                return (o1.getSort() - o2.getSort());
            }
            // When sort numbers are equal, a status-3 entry comes before status 1 or 2; for
            // statuses 3 and 1 this returns -1, where the last line alone would return 2.
            if (o1.getCamQueueStatus() == 3 && o2.getCamQueueStatus() != 3) {
                return -1;
            }
            if (o2.getCamQueueStatus() == 3 && o1.getCamQueueStatus() != 3) {
                return 1;
            }
            return o1.getCamQueueStatus() - o2.getCamQueueStatus();
        };
    }


    public static Comparator<CamQueue> dCOnlineQueueComparator() {
        return (o1, o2) -> {
            if (o1.getCamQueueStatus() == 0 && o2.getCamQueueStatus() != 0) {
                return -1;
            }
            if (o2.getCamQueueStatus() == 0 && o1.getCamQueueStatus() != 0) {
                return 1;
            }
            if (!(o1.getSort().equals(o2.getSort()))) {
                return (o1.getSort() - o2.getSort());
            }
            return o1.getCamQueueStatus() - o2.getCamQueueStatus();
        };
    }

}
