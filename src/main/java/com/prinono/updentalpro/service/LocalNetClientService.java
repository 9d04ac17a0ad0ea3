/*
 * Declares LocalNetClient persistence: saving from a time string, fetching the newest entry,
 * listing IP strings, and checking a version string's compatibility.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.entity.LocalNetClient;

import java.util.List;

public interface LocalNetClientService {

    void save(String time);

    LocalNetClient getNewestLocalNetClient();

    List<String> getAllIpsDesc();

    Boolean judgeClientCompatible(String version);
}
