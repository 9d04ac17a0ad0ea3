// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.operation.impl;

/**
 * 离线模式的指令(本服务不使用)
 */
public class OfflineInfoCommandServiceImpl extends AbstractCommandService {
}
