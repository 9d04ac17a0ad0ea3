/*
 * Throws BusinessRuntimeException with the DATA_ERROR code, and its message followed by ": " and
 * the caller's text, when the condition is false.
 */
package com.prinono.updentalpro.util;

import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;

public class AssertUtil {

    public static void isTrue(boolean realValue, String msg){
        if(!realValue){
            throw new BusinessRuntimeException(StateCodeEnum.DATA_ERROR.code,StateCodeEnum.DATA_ERROR.getMsg() + ": "+msg);
        }
    }

    private AssertUtil(){}
}
