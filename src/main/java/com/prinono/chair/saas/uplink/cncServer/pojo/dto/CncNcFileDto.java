/*
 * Holds one NC file's record, with its status, timing, pictures and blank materials, and gives
 * these records a natural order. compareTo first ranks differing statuses through
 * getSortForStatus, then orders status 0 by id and status 2 by end time; other equal statuses
 * compare equal.
 */
package com.prinono.chair.saas.uplink.cncServer.pojo.dto;

import java.util.List;

import lombok.Data;
import lombok.experimental.Accessors;
import org.springframework.util.ObjectUtils;

@Data
@Accessors(chain = true)
public class CncNcFileDto implements Comparable<CncNcFileDto> {
    /**
     * id
     */
    private Long id;

    /**
     * nc文件名
     */
    private String ncFileName;

    /**
     * nc状态
     *
     */
    private Integer ncStatus;

    /**
     * 创建时间
     */
    private Integer gmtCreate;

    /**
     * 开始加工时间
     */
    private Integer startProcessTime;

    /**
     * 结束加工时间
     */
    private Integer endProcessTime;

    /**
     * 胚料
     */
    private List<EmbryopieceMaterialDto> materialDtos;

    /**
     * 云端地址
     */
    private String cloudUrl;

    private Long size;

    /**
     * 加工后图片
     */
    private String afterPicture;

    /**
     * 加工前图片
     */
    private String prePicture;

    @Override
    public int compareTo(CncNcFileDto o) {
        /*
         * 状态不同：按状态优先级排序
         * 状态为未开始：按 nc 序号排序
         * 若为加工结束/加工终止：按结束加工时间排序
         */
        // 若状态不同应按照优先级进行区分
        if (!this.ncStatus.equals(o.getNcStatus())) {
            // Status 1 against 0 gives 0 - 5 = -5, so the processing record sorts first; a null
            // ncStatus on this side throws at equals.
            return getSortForStatus(this.ncStatus) - getSortForStatus(o.getNcStatus());
        }

        // 状态为未开始，按照 nc 序号排序；
        if (o.getNcStatus() == 0) {
            // Lower id first: ids 7 and 9 give -2.
            return (int) (this.id - o.getId());
        }
        // 若是已完成、加工终止，按照结束加工时间进行排序
        else if (o.getNcStatus() == 2) {
            if(!ObjectUtils.isEmpty(this.endProcessTime) && !ObjectUtils.isEmpty(o.getEndProcessTime())) {
                // Earlier end time first: 100 against 250 gives -150.
                return this.endProcessTime - o.getEndProcessTime();
            } else if(!ObjectUtils.isEmpty(this.endProcessTime)) {
                // A record with an end time sorts ahead of one without.
                return -1;
            } else if(!ObjectUtils.isEmpty(o.getEndProcessTime())) {
                return 1;
            }
        }
        // Reached for statuses 1, 3, 4, 5 and 6, and for status 2 when neither record has an end
        // time.
        return 0;
    }

    /**
     * Lower rank sorts earlier; unlisted codes rank last at Integer.MAX_VALUE, and a null code
     * throws when unboxed for the switch.
     */
    public static int getSortForStatus(Integer cncStatus) {
        switch (cncStatus) {
            case 1: return 0;   //加工中
            case 3: return 1;   //排队中
            case 5: return 2;   //时长不足的待加工
            case 4: return 3;   //时长足够的待加工
            case 6: return 4;   //已暂停
            case 0: return 5;   //未开始
            case 2: return 6;   //已完成、加工终止
            default: return Integer.MAX_VALUE;
        }
    }
}
