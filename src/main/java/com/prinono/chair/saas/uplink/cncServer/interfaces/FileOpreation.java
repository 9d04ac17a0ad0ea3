/*
 * Two string-to-string operations on file names and file links; implementations supply the
 * behavior.
 */
package com.prinono.chair.saas.uplink.cncServer.interfaces;

public interface FileOpreation {
    /**
     * http链接拼接
     * @param fileName  文件名
     */
    String httpsPathSplicing(String fileName);

    String httpPathSubString(String fileLink);
}
