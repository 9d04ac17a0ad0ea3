/*
 * Resolves the set of blank ids recorded against a cam by reading blank history through the
 * history service.
 */
package com.prinono.updentalpro.service.impl.cnc;

import com.prinono.chair.saas.uplink.cncServer.interfaces.BlankRepository;
import com.prinono.updentalpro.pojo.entity.BlankHistory;
import com.prinono.updentalpro.service.BlankHistoryService;

import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @ClassName BlankRepositoryImpl
 */
@Service
public class BlankRepositoryImpl implements BlankRepository {

    @Autowired
    private BlankHistoryService blankHistoryService;

    @Override
    public Set<Long> getIdsByCamId(Long camId) {
        // Collecting into a Set drops duplicates, so two history rows with the same blank id yield
        // one id.
        return blankHistoryService.listByCamId(camId)
                .stream().map(BlankHistory::getBlankId).collect(Collectors.toSet());
    }
}
