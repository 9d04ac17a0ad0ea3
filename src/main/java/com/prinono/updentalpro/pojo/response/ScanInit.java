/*
 * Scan entry with a name, a local path and three Boolean flags that default to false, not null.
 */
package com.prinono.updentalpro.pojo.response;

import lombok.Data;
import lombok.experimental.Accessors;

@Data
@Accessors(chain = true)
public class ScanInit {
    private Boolean required = false;
    private String localPath;
    private String name;
    private Boolean noRequired = false;
    private Boolean suggest = false;
}
