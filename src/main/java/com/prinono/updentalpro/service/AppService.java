/*
 * Declares application operations keyed by order. These resolve file paths for an order, list
 * source data, handle callback content and save result files.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.dto.AppDataDto;
import com.prinono.updentalpro.pojo.dto.SourceDataDto;
import com.prinono.updentalpro.pojo.dto.callback.BaseCallBack;

import java.util.List;

public interface AppService {

    /**
     * Returns an AppService for the given type, so calls can be chained, as in
     * operate(type).sourceAbsolutePath(orderId, name).
     */
    AppService operate(Integer type);

    String absolutePath(Long orderId, String fileName);

    String tempAbsolutePath(Long orderId, String fileName);

    String sourceAbsolutePath(Long orderId, String fileName);

    String outputAbsolutePath(Long orderId, String fileName);

    List<AppDataDto> sourceData(SourceDataDto sourceDataDto);

    Boolean callBack(String content);


    /**
     * Returns a list of ids for the saved result files.
     */
    List<Long> saveResultFile(BaseCallBack callBack);
}
