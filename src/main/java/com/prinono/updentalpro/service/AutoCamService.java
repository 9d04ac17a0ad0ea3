/*
 * Declares the automatic CAM run operations. These read the milling models and auth info for a
 * cam, process engine callbacks, record errors, temporary files, result files and status, and
 * report progress. They also list and download cam models and decide whether a cam runs
 * automatically.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.dto.AutoCamErrorDto;
import com.prinono.updentalpro.pojo.dto.callback.UpCamCallBack;
import com.prinono.updentalpro.pojo.entity.AutoCam;
import com.prinono.updentalpro.pojo.entity.Cam;
import com.prinono.updentalpro.pojo.entity.File;
import com.prinono.updentalpro.pojo.entity.Temp;
import com.prinono.updentalpro.pojo.request.AutoCamNcProgressReq;
import com.prinono.updentalpro.pojo.request.CamModelDownLoadReq;
import com.prinono.updentalpro.pojo.response.CamAuthResp;
import com.prinono.updentalpro.pojo.response.CamModelDownLoadResp;
import com.prinono.updentalpro.pojo.response.CamModelResp;
import com.prinono.updentalpro.pojo.response.JudgeAutoCamResp;

import java.util.List;
import java.util.Map;

public interface AutoCamService {
    /**
     * Returns model ids for one automatic CAM run, grouped under a Boolean key.
     */
    Map<Boolean, List<Long>> getMillingConfirmModelIds(Long autoCamId);

    CamAuthResp getAuthInfo(Long camId);

    void autoCamCallBack(UpCamCallBack callBack);

    /**
     * Records error details for an automatic CAM run. It takes both the error DTO and the failing
     * AutoCam entity.
     */
    void updateErrorInfo(Long autoCamId, AutoCamErrorDto autoCamErrorDto, AutoCam errorAutoCam);

    void autoCamUpdateTempFile(Long camId, Temp temp);

    /**
     * Attaches a result file to the cam, together with the cam entity and the model ids it covers.
     */
    void autoCamUpdateFile(Long camId, File file, Cam cam, List<Long> modelIds);

    void updateStatus(Long autoCamId, Integer progressFailed);

    void getAutoCamNcProgress(AutoCamNcProgressReq req);

    List<CamModelResp> getCamModel(Long camId);

    List<CamModelDownLoadResp> camModelDownLoad(CamModelDownLoadReq req);

    JudgeAutoCamResp judgeAutoCam(Long camId);

    /**
     * Records an nc id against the given ids for the user.
     */
    void appendNcIdAndFinishModelIds(Long ncId, Long userId, List<Long> ids);

    void autoComplete(Long camid);

    List<Long> getMIllingModelIds(Long modelId);

    Boolean judgeAutoCamByCamId(Long camId);

    /**
     * Maps an automatic CAM run id back to its cam id.
     */
    Long getCamIdByAutoId(Long autoCamId);
}
