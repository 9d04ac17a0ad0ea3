/*
 * Records the status of a runner identified by a string key. Each of the three named helpers maps
 * to a RunnerStatus and goes through updateRunner. updateRunner loads the runner by key or builds
 * a new one, sets its key and status, and stores it.
 */
package com.prinono.updentalpro.repository;

import com.anwen.mongo.service.impl.ServiceImpl;
import com.prinono.updentalpro.enums.RunnerStatus;
import com.prinono.updentalpro.pojo.entity.Runner;

import org.springframework.stereotype.Service;

@Service
public class RunnerRepository extends ServiceImpl<Runner> {
    public Runner queryByKey(String key){
        return lambdaQuery().eq(Runner::getKey,key).one();
    }

    public void successRunner(String key) {
        updateRunner(key, RunnerStatus.SUCCESS);
    }

    public void runnerRunning(String key) {
        updateRunner(key, RunnerStatus.RUNNING);
    }

    public void failedRunner(String key) {
        updateRunner(key, RunnerStatus.FAILED);
    }

    public Boolean updateRunner(String key, RunnerStatus runnerStatus) {
        Runner runner = queryByKey(key);
        if (runner == null) {
            runner = new Runner();
            runner.setKey(key);
            runner.setStatus(runnerStatus.getStatus());
        } else {
            runner.setKey(key);
            runner.setStatus(runnerStatus.getStatus());
        }
        // saveOrUpdate inserts the new runner or updates the loaded one; the three helpers discard
        // the returned result.
        return saveOrUpdate(runner);
    }
}
