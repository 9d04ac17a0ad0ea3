/*
 * Pairs a tooth string with an integer style type; CreateAiCrownReq holds these as its requirement
 * list.
 */
package com.prinono.updentalpro.pojo.request.aicrown;

import lombok.Data;

@Data
public class TeethReq {
    private String tooth;
    private Integer styleType;
}
