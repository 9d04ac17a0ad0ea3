// Stand-in for the maker's CNC network library com.prinono.cnc.networkhandler (see stubs/cnc-networkhandler/README.md).
package com.prinono.cnc.networkhandler.dispatcher;

import com.alibaba.fastjson.JSON;
import com.prinono.cnc.networkhandler.model.response.CncResponse;
import com.prinono.cnc.networkhandler.utils.AesUtil;
import com.prinono.cnc.networkhandler.utils.EncryptBaseInput;
import com.prinono.cnc.networkhandler.utils.Md5Util;

import java.lang.reflect.Type;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * 校验并解开加工机请求的加密信封
 */
public abstract class AbstractDispatcher {

    protected <T> T decode(EncryptBaseInput<T> input, Type type) {
        if (input == null || input.getEData() == null || input.getT() == null || input.getSig() == null
                || !input.getSig().equalsIgnoreCase(Md5Util.md5Nokey("t:" + input.getT() + "eData:" + input.getEData()))) {
            throw new BadEnvelopeException("sig check failed");
        }
        String json;
        try {
            json = AesUtil.decrypt(input.getEData());
        } catch (IllegalArgumentException e) {
            throw new BadEnvelopeException("eData can not be decrypted");
        }
        try {
            return JSON.parseObject(json, type);
        } catch (RuntimeException e) {
            throw new BadEnvelopeException("eData is not valid json: " + e.getMessage());
        }
    }

    @ExceptionHandler(BadEnvelopeException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public CncResponse<Void> badEnvelope(BadEnvelopeException e) {
        return new CncResponse<>(400, e.getMessage(), null);
    }

    protected static class BadEnvelopeException extends RuntimeException {

        BadEnvelopeException(String message) {
            super(message);
        }
    }
}
