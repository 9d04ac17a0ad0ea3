/*
 * Bundles model ids, a model-to-NC id map, before and after paths and a Cam entity with one of two
 * callback kinds.
 */
package com.prinono.updentalpro.pojo.dto;

import com.prinono.updentalpro.pojo.dto.callback.UpCamCallBack;
import com.prinono.updentalpro.pojo.entity.Cam;
import lombok.Data;

import java.util.Map;
import java.util.Set;

@Data
public class ProcessDataDto {
    private Set<Long> modelIds;
    private CallBack callBack;
    private UpCamCallBack.SoftWareCallBack upCamCallBack;
    private Map<Long, Long> modelIdNcIdMap;
    private String afterPath;
    private String beforePath;
    private Cam cam;

    /**
     * Fills callBack and leaves upCamCallBack null; a literal null second argument fails to
     * compile, as it matches both constructors.
     */
    public ProcessDataDto(Set<Long> modelIds, CallBack callBack, Map<Long, Long> modelIdNcIdMap, String afterPath, String beforePath, Cam cam) {
        this.modelIds = modelIds;
        this.callBack = callBack;
        this.modelIdNcIdMap = modelIdNcIdMap;
        this.afterPath = afterPath;
        this.beforePath = beforePath;
        this.cam = cam;
    }

    /**
     * Stores the callback in upCamCallBack and leaves callBack null; with both constructors
     * declared, no no-argument constructor exists.
     */
    public ProcessDataDto(Set<Long> modelIds, UpCamCallBack.SoftWareCallBack callBack, Map<Long, Long> modelIdNcIdMap, String afterPath, String beforePath, Cam cam) {
        this.modelIds = modelIds;
        this.upCamCallBack = callBack;
        this.modelIdNcIdMap = modelIdNcIdMap;
        this.afterPath = afterPath;
        this.beforePath = beforePath;
        this.cam = cam;
    }
}
