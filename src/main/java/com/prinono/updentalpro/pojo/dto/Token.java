/*
 * Holds one integer field and a shared static key name.
 */
package com.prinono.updentalpro.pojo.dto;

import lombok.Data;

@Data
public class Token {
    public static String TOKEN_KEY = "token";

    private Integer eT;
}
