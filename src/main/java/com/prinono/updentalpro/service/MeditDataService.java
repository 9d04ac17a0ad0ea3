/*
 * Declares how Medit order data enters the system: saving an order returns a Long, while scan file
 * upload and temporary order creation each report a Boolean.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.dto.MeditOrderDto;
import com.prinono.updentalpro.pojo.request.MeditScanFileUploadReq;

/**
 * <p>
 * meditProdata 临时订单 服务类
 * </p>
 *
 */
public interface MeditDataService {

    Long saveOrderByMeditData(MeditOrderDto dto);

    Boolean uploadMeditScanFile(MeditScanFileUploadReq req);

    Boolean createMeditTemporaryOrder(MeditOrderDto orderDto);
}
