/*
 * Request holding one product ID, with Lombok empty and all-argument constructors.
 */
package com.prinono.updentalpro.pojo.request;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ProductAuthReq {

    private Long up3dProductId;

}
