/*
 * Enumerates authorization states, from normal through about to expire to expired, each with a
 * numeric code and a label.
 */
package com.prinono.updentalpro.enums;

public enum AuthStatusEnum {

    NORMAL(1,"正常"),
    UNOPEN(2,"未开通"),
    ABOUT_TO_EXPIRE(3,"即将过期"),
    EXPIRED(4,"已过期")
    ;

    public Integer code;

    public String msg;

    AuthStatusEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }
}
