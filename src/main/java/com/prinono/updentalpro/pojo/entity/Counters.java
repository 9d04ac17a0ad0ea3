package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 自增id计数表 counters：_id 为集合名，autoNum 为当前最大id
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Counters {

    @ID
    private String id;

    private Long autoNum;
}
