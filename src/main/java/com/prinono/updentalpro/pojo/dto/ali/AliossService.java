/*
 * Spring component that returns temporary OSS signatures by handing each call to the injected
 * HttpRemoteUrlService. Four of the five methods pass straight through, and only the region lookup
 * builds its own request object.
 */
package com.prinono.updentalpro.pojo.dto.ali;

import com.prinono.updentalpro.pojo.dto.http.GetAliOssTempSts;
import com.prinono.updentalpro.service.HttpRemoteUrlService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class AliossService {
    private static final Logger log  = LoggerFactory.getLogger(AliossService.class);

    @Resource
    private HttpRemoteUrlService httpRemoteUrlService;

    public TempSignature getTempSignaturePrivate(){
        return httpRemoteUrlService.privateAcc();
    }

    public TempSignature getTempSignaturePublic(){
        return httpRemoteUrlService.publicAcc();
    }

    /**
     * Builds a request marked public and not acc, with a fixed expiry, and passes the region
     * unchanged, so a null region reaches stsByRegion as null.
     */
    public TempSignature getTempSignatureByRegion(String region){

        GetAliOssTempSts getAliOssTempSts = new GetAliOssTempSts();
        getAliOssTempSts.setIsPublic(true);
        getAliOssTempSts.setIsAcc(false);

        // The expiry is always 3600, and callers cannot choose another value.
        getAliOssTempSts.setExpireTime(3600L);
        getAliOssTempSts.setRegion(region);

        return  httpRemoteUrlService.stsByRegion(getAliOssTempSts);
    }

    public TempSignature getTempSignaturePrivate2(){
        return  httpRemoteUrlService.tempSignPrivateUrl();
    }

    public TempSignature getTempSignaturePublic2(){
        return  httpRemoteUrlService.tempSignPublicUrl();
    }
}
