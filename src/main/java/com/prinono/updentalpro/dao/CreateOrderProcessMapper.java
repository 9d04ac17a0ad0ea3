/*
 * Reads the order-creation process configuration and returns the process steps for one isOnlyOral
 * value.
 */
package com.prinono.updentalpro.dao;

import com.alibaba.fastjson.JSON;
import com.prinono.updentalpro.frame.configreader.ConfigMapper;
import com.prinono.updentalpro.frame.configreader.SysConfigMapper;
import com.prinono.updentalpro.pojo.entity.CreateOrderProcess;
import com.prinono.updentalpro.pojo.entity.ProcessDetail;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
@SysConfigMapper("config/createOrderProcess.json")
public class CreateOrderProcessMapper extends ConfigMapper<CreateOrderProcess>{
   public List<ProcessDetail> processByTradeType(Integer isOnlyOral){
       // The JSON round trip deep-copies the records, so callers that change the returned steps do
       // not alter the objects from getAll.
       List<CreateOrderProcess> copyList = JSON.parseArray(JSON.toJSONString(this.getAll()), CreateOrderProcess.class);
       // toMap throws IllegalStateException if two records share an isOnlyOral value. An unmatched
       // value makes get return null.
       Map<Integer, List<ProcessDetail>> allMap = copyList.stream().collect(Collectors.toMap(
               CreateOrderProcess::getIsOnlyOral,CreateOrderProcess::getProcess));
       return allMap.get(isOnlyOral);
   }
}
