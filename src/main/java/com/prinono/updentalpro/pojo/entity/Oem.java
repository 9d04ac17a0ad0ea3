/*
 * Plain data holder with a Long id and text fields; Lombok's @Data generates its getters, setters,
 * equals, hashCode and toString.
 */
package com.prinono.updentalpro.pojo.entity;

import lombok.Data;

@Data
public class Oem {
    private Long id;
    private String mark;
    private String brandName;
    private String manufactureName;
    private String website;
    private String contact;
    private String helpCenter;
    private String websiteContext;
    private String contactContext;
    private String emailUserName;
    private String emailPassword;
}
