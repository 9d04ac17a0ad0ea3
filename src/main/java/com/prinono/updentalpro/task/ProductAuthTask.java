/*
 * Spring component that receives a ProductAuthService through field injection and exposes a method
 * named detectorServiceAlive.
 */
package com.prinono.updentalpro.task;

import com.prinono.updentalpro.service.ProductAuthService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProductAuthTask {

    @Autowired
    private ProductAuthService productAuthService;

    public void detectorServiceAlive() {
    }

}
