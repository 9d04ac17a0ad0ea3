/*
 * Three genres, FDI, UNN and NUM, with codes 2 to 4 and lower-case messages. getByCode unboxes
 * each Integer code to compare and returns null for any other code, such as 1.
 */
package com.prinono.updentalpro.enums;

public enum GenreEnum {

    FDI(2, "fdi"),

    UNN(3, "unn"),

    NUM(4, "num"),


            ;
    public Integer code;
    public String msg;

    GenreEnum(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public static GenreEnum getByCode(int code) {
        for (GenreEnum value : GenreEnum.values())
            if (value.code == code) {
                return value;
            }
        return null;
    }
}
