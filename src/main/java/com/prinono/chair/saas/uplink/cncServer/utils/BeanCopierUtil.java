package com.prinono.chair.saas.uplink.cncServer.utils;

/**
 * 与 updentalpro 的 BeanCopierUtil 同一套复制规则
 */
public class BeanCopierUtil extends com.prinono.updentalpro.util.BeanCopierUtil {
}
