/*
 * Spring bean giving inherited ServiceImpl operations on AutoSkipUnconfirm, routed to up3d by the
 * package aspect.
 */
package com.prinono.updentalpro.dataSync.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.dataSync.entity.AutoSkipUnconfirm;

import org.springframework.stereotype.Service;

@Service
public class AutoSkipUnconfirmRepository extends ServiceImpl<AutoSkipUnconfirm> {
}
