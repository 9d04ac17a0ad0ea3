/*
 * Result of starting a scanner: its id, a file to write, an executable launch description, and
 * absolute paths of callback JSON files.
 */
package com.prinono.updentalpro.pojo.response;

import com.prinono.updentalpro.pojo.dto.ExeStartDto;
import com.prinono.updentalpro.pojo.dto.WriteFileDto;
import lombok.Data;

import java.util.List;

@Data
public class StartScannerRes {
    private String scannerId;
    private WriteFileDto writeFile;
    private ExeStartDto exeStart;
    private List<String> callBackJsonAbsolutePath;
}
