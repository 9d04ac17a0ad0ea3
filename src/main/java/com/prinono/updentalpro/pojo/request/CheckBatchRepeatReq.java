/*
 * Request object holding a list of batch strings; Lombok generates accessors.
 */
package com.prinono.updentalpro.pojo.request;

import java.util.List;

import lombok.Data;

@Data
public class CheckBatchRepeatReq {

    private List<String> batchs;

}
