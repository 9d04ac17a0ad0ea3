/*
 * Adjusts installation preferences at startup for an OEM mark. Nothing happens when oemMark() is
 * blank or equals "soreal". For any other mark the latest InstallPreferences record is loaded; if
 * none exists a new one is saved, otherwise the existing one is updated with isOnlyOral set to 1.
 */
package com.prinono.updentalpro.runner;

import com.prinono.updentalpro.pojo.entity.InstallPreferences;
import com.prinono.updentalpro.repository.InstallPreferencesRepository;
import com.prinono.updentalpro.service.OemService;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class OemRunner implements ApplicationRunner {

    @Autowired
    private InstallPreferencesRepository installPreferencesRepository;

    @Autowired
    private OemService oemService;

    @Override
    public void run(ApplicationArguments args) throws Exception {

        if (StringUtils.isBlank(oemService.oemMark())) {
            return;
        }else {
            // oemMark() is called again rather than reused, and the comparison is case-sensitive.
            if(oemService.oemMark().equals("soreal")){
                return;
            }
        }

        //无安装偏好时新建默认记录，否则更新现有记录
        InstallPreferences preferences = this.installPreferencesRepository.getOneLast();
        if(preferences == null){
            // A new record starts at step 7 with server mode on, no language code and an empty
            // equipment list.
            preferences = new InstallPreferences();
            preferences.setIsOnlyOral(1);
            preferences.setCurrentStep(7);
            preferences.setIsServer(true);
            preferences.setLanguageCode(null);
            preferences.setOwnedEquipments(new ArrayList<>());
            this.installPreferencesRepository.save(preferences);
        }else {
            preferences.setIsOnlyOral(1);
            this.installPreferencesRepository.updateById(preferences);
        }

    }
}
