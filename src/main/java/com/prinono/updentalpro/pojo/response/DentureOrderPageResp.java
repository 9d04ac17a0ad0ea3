/*
 * Declares no fields, so Lombok generates no getters or setters.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;

@Data
public class DentureOrderPageResp {


}
