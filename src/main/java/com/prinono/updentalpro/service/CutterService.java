/*
 * Declares one lookup returning the Cutter list for a given ID.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.entity.Cutter;

import java.util.List;

public interface CutterService {

    List<Cutter> getCutterList(Long id);
}
