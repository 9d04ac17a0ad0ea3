package com.prinono.updentalpro.service;

/**
 * <p>
 * 工序表 服务类
 * </p>
 *
 */
public interface ProcessService {

}
