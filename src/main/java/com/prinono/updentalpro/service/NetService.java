/*
 * Declares two network checks: the local IP as a String and a Boolean internet result.
 */
package com.prinono.updentalpro.service;

public interface NetService {

    String getLocalIp();

    Boolean judgeInternet();
}
