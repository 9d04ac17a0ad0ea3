/*
 * At each startup, removes records through ConnectedHotSpotRepository using an UpdateChainWrapper
 * with no conditions added. No filter narrows the removal, so entries saved by a previous run do
 * not carry over.
 */
package com.prinono.updentalpro.runner;

import com.anwen.mongo.conditions.update.UpdateChainWrapper;
import com.prinono.updentalpro.repository.ConnectedHotSpotRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class HotSpotRunner implements ApplicationRunner {

    @Autowired
    private ConnectedHotSpotRepository connectedHotSpotRepository;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        connectedHotSpotRepository.remove(new UpdateChainWrapper<>());
    }

}
