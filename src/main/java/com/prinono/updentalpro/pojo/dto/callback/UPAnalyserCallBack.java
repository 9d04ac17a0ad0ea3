/*
 * Callback payload whose body is a single UPAnalyserDto, with accessors generated by Lombok.
 */
package com.prinono.updentalpro.pojo.dto.callback;

import lombok.Data;

@Data
public class UPAnalyserCallBack extends BaseCallBack{

    private UPAnalyserDto callBack;


}
