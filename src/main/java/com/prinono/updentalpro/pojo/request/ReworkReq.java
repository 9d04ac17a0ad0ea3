package com.prinono.updentalpro.pojo.request;

import lombok.Data;

import java.util.List;

/**
 * 发起返工传入数据对象
 */
@Data
public class ReworkReq {

   /**
    * 不良品id
    * */
   private List<Long> ncId;

   /**
    * 锻造机id
    * */
   private Long equipmentId;

   /**
    * 原料仓筒号
    * */
   private Integer siloCode=1;
}
