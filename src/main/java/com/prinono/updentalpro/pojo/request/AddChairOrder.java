/*
 * Carries the data for adding an order, with patient, doctor and lab details. Lombok @Data
 * generates its accessors, equals, hashCode and toString.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.dto.PublicTooth;
import lombok.Data;

import java.util.List;

@Data
public class AddChairOrder {
    private String labTradeinfoNum;

    private String labMemo;

    private String doctorMemo;

    private String doctorName;

    private Integer orderType;

    private String chairOrderStatus;

    private String patientName;

    private Integer ifGenre;

    private Long patientBirthdate;

    private Integer patientSex;

    private Integer pregnant;

    private String orthodonticsItem;

    /**
     * Left null unless set, since Lombok adds no default list.
     */
    private List<PublicTooth> toothList;

}
