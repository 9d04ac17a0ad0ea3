/*
 * Runs once at application startup as a Spring Boot ApplicationRunner and starts the material
 * synchronization by calling MaterialSyncService.materialSyncV2. Spring supplies every
 * collaborator by field injection before run is invoked, so each field is set by the time run
 * executes.
 */
package com.prinono.updentalpro.runner;

import com.prinono.updentalpro.dataSync.service.DataSyncService;
import com.prinono.updentalpro.dataSync.service.FileSyncService;
import com.prinono.updentalpro.dataSync.service.MaterialSyncService;
import com.prinono.updentalpro.dataSync.service.ModelSyncService;
import com.prinono.updentalpro.dataSync.service.OrderSyncService;
import com.prinono.updentalpro.dataSync.service.PatientSyncService;
import com.prinono.updentalpro.dataSync.service.ToothSyncService;
import com.prinono.updentalpro.frame.MongoCounters.MongoCounters;
import com.prinono.updentalpro.frame.helper.MongoHelper;
import com.prinono.updentalpro.repository.DataSynchronizationRepository;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;

@Component
public class SyncDataRunner implements ApplicationRunner {

    private static final Logger log = LoggerFactory.getLogger(SyncDataRunner.class);


    @Autowired
    private MongoTemplate mongoTemplate;
    @Autowired
    private MaterialSyncService materialSyncService;
    @Autowired
    private DataSynchronizationRepository dataSynchronizationRepository;
    @Autowired
    private PatientSyncService patientSyncService;
    @Autowired
    private OrderSyncService orderSyncService;

    /**
     * Spring fills a List of an interface type with every bean that implements DataSyncService, so
     * this holds all sync services found in the context.
     */
    @Autowired
    private List<DataSyncService> dataSyncServices;

    @Autowired
    private FileSyncService fileSyncService;

    @Autowired
    private ModelSyncService modelSyncService;

    @Autowired
    private ToothSyncService toothSyncService;

    @Autowired
    private MongoCounters mongoCounters;
    @Autowired
    private MongoHelper mongoHelper;


    @Override
    public void run(ApplicationArguments args) {

        // This call runs on the startup thread, so startup waits for it to return. An exception
        // thrown here leaves run, and Spring Boot then fails application startup.
        materialSyncService.materialSyncV2();
        return;

    }
}
