/*
 * Wraps a single tooth entry; with no annotations here, its JSON key is the field name itself.
 */
package com.prinono.updentalpro.pojo.response.scan;

import lombok.Data;

@Data
public class StartScanToothRes {

    private StartScanToothInfo tooth;
}
