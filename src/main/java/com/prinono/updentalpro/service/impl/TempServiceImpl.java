/*
 * Reports which host holds an order's temp record for a software type, and whether that record
 * already has output models. The temp row is matched by order id, with the software type compared
 * to its resource field. Its host name is copied into the response, then its SoftWareTempFile is
 * looked up by temp id to set haveResult.
 */
package com.prinono.updentalpro.service.impl;

import com.prinono.updentalpro.pojo.dto.searchdto.SearchTempDto;
import com.prinono.updentalpro.pojo.entity.SoftWareTempFile;
import com.prinono.updentalpro.pojo.entity.Temp;
import com.prinono.updentalpro.pojo.response.TempHostResp;
import com.prinono.updentalpro.repository.SoftWareTempFileRepository;
import com.prinono.updentalpro.repository.TempRepository;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.util.CollectionUtils;

@Service
public class  TempServiceImpl implements TempService {

    @Autowired
    private TempRepository tempRepository;
    @Autowired
    private SoftWareTempFileRepository softWareTempFileRepository;

    @Override
    public TempHostResp getHostName(Long orderId, Integer softWareType) {
        TempHostResp resp = new TempHostResp();
        Temp temp = tempRepository.oneByCondition(new SearchTempDto().setOrderId(orderId).setResource(softWareType));

        // Without a matching temp, the response comes back with host name and haveResult unset.
        if(Objects.isNull(temp)){
            return resp;
        }

        resp.setHostName(temp.getHost());

        SoftWareTempFile softWareTempFile = softWareTempFileRepository.oneByTempId(temp.getId());
        // CollectionUtils.isEmpty treats a null list like an empty one, so haveResult is true only
        // when at least one output model id exists. The SoftWareTempFile itself must be found,
        // since it is dereferenced directly.
        resp.setHaveResult(!CollectionUtils.isEmpty(softWareTempFile.getOutputModelIds()));
        return resp;
    }
}
