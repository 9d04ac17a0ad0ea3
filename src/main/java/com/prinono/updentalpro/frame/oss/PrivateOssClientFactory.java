/*
 * Lazily created factory whose clients use AliossService's private signatures. getOssTempSignature
 * feeds getObject and getOssTempSignature2 feeds getObject2, so a new signature is requested each
 * time a client is built.
 */
package com.prinono.updentalpro.frame.oss;

import com.prinono.updentalpro.pojo.dto.ali.AliossService;
import com.prinono.updentalpro.pojo.dto.ali.TempSignature;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Component;

@Component
@Lazy
public class PrivateOssClientFactory extends OssClientFactory {

    @Autowired
    private AliossService aliossService;

    @Override
    protected TempSignature getOssTempSignature() {
        return aliossService.getTempSignaturePrivate();
    }

    @Override
    public TempSignature getOssTempSignature2() {
        return aliossService.getTempSignaturePrivate2();
    }
}
