/*
 * Lombok bean pairing an order id with a list of PublicTooth entries.
 */
package com.prinono.updentalpro.pojo.request;

import com.prinono.updentalpro.pojo.dto.PublicTooth;
import lombok.Data;

import java.util.List;

@Data
public class UpdateToothReq {

    private Long orderId;

    private List<PublicTooth> toothList;
}
