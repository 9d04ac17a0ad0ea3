// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.dispatcher;

import org.springframework.web.bind.annotation.RequestMapping;

/**
 * 移动网络加工机的设备消息入口: POST /cloudServer/cloud/mobileCnc/{方法名}
 */
@RequestMapping("/cloudServer/cloud/mobileCnc")
public abstract class CncMessageMobileDispatcher extends AbstractEquipmentDispatcher {
}
