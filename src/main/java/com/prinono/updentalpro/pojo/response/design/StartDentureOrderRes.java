/*
 * Response that pairs the files to write with the start command, plus the absolute paths of the
 * callback JSON files; Lombok @Data supplies the accessors.
 */
package com.prinono.updentalpro.pojo.response.design;

import com.prinono.updentalpro.pojo.dto.ExeStartDto;
import com.prinono.updentalpro.pojo.dto.WriteFileDto;
import lombok.Data;

import java.util.List;

@Data
public class StartDentureOrderRes {

    /**
     *  写入
     */
    private List<WriteFileDto> writeFile;

    /**
     * 开始
     */
    private ExeStartDto exeStart;

    /**
     * 回调json文件路径
     */
    private List<String> callBackJsonAbsolutePath;
}
