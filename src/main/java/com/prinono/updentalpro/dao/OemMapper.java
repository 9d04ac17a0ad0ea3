/*
 * Looks up OEM entries from the configured list by brand name or picks the entry with id -1.
 */
package com.prinono.updentalpro.dao;

import com.prinono.updentalpro.frame.configreader.ConfigMapper;
import com.prinono.updentalpro.frame.configreader.SysConfigMapper;
import com.prinono.updentalpro.pojo.entity.Oem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
@SysConfigMapper("config/oem.json")
public class OemMapper extends ConfigMapper<Oem> {

  private static final Logger log = LoggerFactory.getLogger(OemMapper.class);

  public Oem oneByMark(String mark) {
    // Compares trimmed names case-insensitively, so " ABC " matches "abc". A null mark throws
    // NullPointerException.
    return getAll().stream()
        .filter(t -> t.getBrandName().trim().equalsIgnoreCase(mark.trim()))
        .findFirst()
        .orElse(null);
  }

  public Oem defaultOem() {
    // The entry with id -1 serves as the default. Returns null when none is configured.
    return getAll().stream().filter(t -> t.getId().equals(-1L)).findFirst().orElse(null);
  }
}
