/*
 * Response holding an external lab's name and send time, with accessors generated by Lombok.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class SendContractLabResp {

    /**
     * 外接实验室名称
     */
    private  String contractLabName;
    /**
     * 外接实验室发送时间
     */
    private  Long contractLabTime;

}
