/*
 * Holds one cncMark string, with Lombok-generated accessors, equals, hashCode and toString.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.Data;

@Data
public class WebsocketConnectionReq {
    private String cncMark;
}
