/*
 * Finds one registry entry by product type, id or software type, reading the inherited data field
 * directly.
 */
package com.prinono.updentalpro.dao;

import com.prinono.updentalpro.frame.configreader.ConfigMapper;
import com.prinono.updentalpro.frame.configreader.SysConfigMapper;
import com.prinono.updentalpro.pojo.entity.Registry;

import org.springframework.stereotype.Service;

@Service
@SysConfigMapper("config/registry.json")
public class RegistryMapper extends ConfigMapper<Registry> {

  /**
   * Each lookup returns the first match in list order, or null. Entries with a null compared field
   * throw NullPointerException.
   */
  public Registry getByType(Integer type) {
    return data.stream().filter(t -> t.getProductType().equals(type)).findFirst().orElse(null);
  }

  public Registry getById(Long id) {
    return data.stream().filter(t -> t.getId().equals(id)).findFirst().orElse(null);
  }

  public Registry getBySoftWareType(Integer softWareType) {
    return data.stream().filter(t -> t.getSoftwareType().equals(softWareType)).findFirst().orElse(null);
  }
}
