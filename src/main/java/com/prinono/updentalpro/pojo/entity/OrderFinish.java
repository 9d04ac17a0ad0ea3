/*
 * Record linking an orderId to five Long time values, with Lombok @Data generating accessors.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import lombok.Data;

@Data
public class OrderFinish {

    /**
     * Marks id as the document key with the AUTO id type.
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;
    private Long orderId;

    private Long creatTime;
    private Long scanTime;
    private Long designTime;
    private Long nestTime;
    private Long processTime;
}
