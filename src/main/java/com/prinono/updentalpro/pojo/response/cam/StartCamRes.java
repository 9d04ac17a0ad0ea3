/*
 * Result of starting one CAM job: the file to write, the executable launch settings, the absolute
 * paths of the callback JSON files, the auto flag and the CAM id.
 */
package com.prinono.updentalpro.pojo.response.cam;

import com.prinono.updentalpro.pojo.dto.ExeStartDto;
import com.prinono.updentalpro.pojo.dto.WriteFileDto;
import lombok.Data;

import java.util.List;

@Data
public class StartCamRes {

    private WriteFileDto writeFile;
    private ExeStartDto exeStart;
    private List<String> callBackJsonAbsolutePath;
    private Boolean isAutoCam;
    private Long camId;

}
