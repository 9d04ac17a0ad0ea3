/*
 * Exposes one GET endpoint, localNet/token/refreshToken, which passes the required token query
 * parameter to TokenService.silentLogin and replies with an empty success. Spring rejects a
 * request without token before the service runs.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.service.TokenService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("localNet/token")
public class TokenController {

    @Autowired
    private TokenService tokenService;

    @GetMapping("refreshToken")
    public R<Void> refreshToken(@RequestParam("token")String token) {
        tokenService.silentLogin(token);
        return R.success();
    }

}
