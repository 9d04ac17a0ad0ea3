/*
 * Bean named oldToothRepository, the source read by the tooth sync; getAll returns every tooth
 * with no filter, through the up3d source.
 */
package com.prinono.updentalpro.dataSync.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.dataSync.entity.Tooth;

import java.util.List;

import org.springframework.stereotype.Service;

/**
 * @ClassName ToothRepository
 **/
@Service("oldToothRepository")
public class ToothRepository extends ServiceImpl<Tooth> {


    public List<Tooth> getAll(){
       return lambdaQuery().list();
    }
}
