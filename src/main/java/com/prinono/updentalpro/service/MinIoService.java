/*
 * Declares httpsPathSplicing, which maps a URL string to a String path.
 */
package com.prinono.updentalpro.service;

public interface MinIoService {

    String httpsPathSplicing(String url);
}
