/*
 * Finds Intraoral records by hardware code. Each code is lowercased before it is matched against
 * the stored value.
 */
package com.prinono.updentalpro.repository;

import cn.hutool.core.util.StrUtil;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.pojo.entity.Intraoral;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class IntraoralRepository extends ServiceImpl<Intraoral> {

  /**
   * A null or empty code returns null without querying. Otherwise the code is lowercased with
   * Locale.ROOT before the lookup.
   */
  public Intraoral getIntraoralByCpuId(String hardwareCode) {
    if(StrUtil.isEmpty(hardwareCode)){
      return null;
    }
	  return this.lambdaQuery().eq(Intraoral::getHardwareCode, hardwareCode.toLowerCase(Locale.ROOT)).one();
  }

  public Map<String, Intraoral> getIntraoralByCpuIds(List<String> hardwareCodeList) {
    // Changes the caller's list, and only the first empty string is removed.
    hardwareCodeList.remove("");
    if (CollectionUtils.isEmpty(hardwareCodeList)) {
      return new HashMap<>();
    }

    HashMap<String, Intraoral> resultMap = new HashMap<>();

    // Codes are lowercased for the query. Two stored records with the same code make
    // Collectors.toMap throw.
    List<String> hardwareCodes = hardwareCodeList.stream().map(String::toLowerCase).collect(Collectors.toList());
    Map<String, Intraoral> intraoralMap = this.lambdaQuery().in(Intraoral::getHardwareCode, hardwareCodes).list().stream().collect(Collectors.toMap(Intraoral::getHardwareCode, intraoral -> intraoral));
    // Keys keep the caller's casing, and values are null for codes with no record. For example,
    // the input "AB12" is looked up as "ab12" and stored under the key "AB12".
    for (String hardwareCode : hardwareCodeList) {
      resultMap.put(hardwareCode, intraoralMap.get(hardwareCode.toLowerCase(Locale.ROOT)));
    }
    return resultMap;
  }

}
