/*
 * Declares the second-generation automatic CAM start flow. Checks find missing blanks and list
 * pre-start information, then a start variant launches the run with full, round-partial or
 * chunk-partial request types. Others reset an order's cam state, check materials, recommend
 * equipment and map blanks to silos. Missing-blank checks come in standard and DentureCad forms,
 * each with versioned response types.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.dto.CamToothBlankBindDto;
import com.prinono.updentalpro.pojo.dto.PreAutoCamInfoDto;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.MillEquipment;
import com.prinono.updentalpro.pojo.request.ResetCamOrderByBlankReq;
import com.prinono.updentalpro.pojo.request.ResetCamOrderReq;
import com.prinono.updentalpro.pojo.request.StartAutoCamV3Req;
import com.prinono.updentalpro.pojo.request.StartCamDto;
import com.prinono.updentalpro.pojo.request.StartPartialChunkAutoCamReq;
import com.prinono.updentalpro.pojo.request.StartPartialRoundAutoCamReq;
import com.prinono.updentalpro.pojo.request.UpdateCamEquipmentReq;
import com.prinono.updentalpro.pojo.response.CheckOldCamOrderRes;
import com.prinono.updentalpro.pojo.response.MissingBlankInfoRes;
import com.prinono.updentalpro.pojo.response.MissingBlankInfoV2Res;
import com.prinono.updentalpro.pojo.response.RecommendEquipmentRes;
import com.prinono.updentalpro.pojo.response.StartAutoCamResp;
import com.prinono.updentalpro.pojo.response.cam.StartAutoCamV2Res;
import com.prinono.updentalpro.pojo.response.cam.StartAutoCamV3Res;

import java.util.List;
import java.util.Map;

public interface AutoCamServiceV2 {
    MissingBlankInfoRes checkMissingBlank(Long camId);


    List<PreAutoCamInfoDto> getPreAutoCamInfo(Long id);


    /**
     * Starts from a StartCamDto and returns the V2 result. startAutoCamV3 and startCamJudgeIllegal
     * both take the V3 request and return the V3 result.
     */
    StartAutoCamV2Res startAutoCamV2(StartCamDto start);

    StartAutoCamV3Res startAutoCamV3(StartAutoCamV3Req start);

    StartAutoCamV3Res startCamJudgeIllegal(StartAutoCamV3Req start);

    /**
     * Persists one automatic CAM record for the order and returns its id. It takes the equipment,
     * a position flag, the entry list of ids and the owning batch id.
     */
    Long saveAutoCam(Long orderId, Long id, List<Long> entry, Long equipmentId, Boolean position, Long autoCamBatchId);

    CheckOldCamOrderRes checkOldCamOrder(Long id);


    /**
     * Resets an order's CAM state and returns one StartAutoCamResp per item. resetPartialCamOrder
     * does the same from a blank-based request.
     */
    List<StartAutoCamResp> resetCamOrder(ResetCamOrderReq camOrderReq);

    List<StartAutoCamResp> resetPartialCamOrder(ResetCamOrderByBlankReq req);

    /**
     * Partial start for round blanks. startPartialChunkAutoCam is the chunk counterpart and
     * returns the same response type.
     */
    StartAutoCamV3Res startPartialRoundAutoCam(StartPartialRoundAutoCamReq start);

    StartAutoCamV3Res startPartialChunkAutoCam(StartPartialChunkAutoCamReq req);

    /**
     * Returns the material names for the order as strings.
     */
    List<String> checkMaterialSupport(Long orderId);

    RecommendEquipmentRes recommendEquipmentByBlankId(Long blankId, Long equipmentId);

    void updateCamEquipment(UpdateCamEquipmentReq req);

    /**
     * Builds a map from blank id to a silo number. It uses the blanks by id, the cam-tooth-blank
     * bindings and the target equipment.
     */
    Map<Long, Integer> blankSiloMap(Map<Long, Blank> blankMap, List<CamToothBlankBindDto> camToothBlankBindDtos, MillEquipment equipment);

    /**
     * 检查缺失的毛坯信息
     *
     * @param camId
     * @return
     */
     MissingBlankInfoRes checkMissingBlankDentureCad(Long camId);

    /**
     * 检查缺失的毛坯信息
     *
     * @param camId
     * @return
     */
    public MissingBlankInfoRes checkMissingBlankDentureCadV2(Long camId);


    /**
     * Missing-blank check returning the V2 response type. checkMissingBlankDentureCadV3 is the
     * DentureCad form with the same type.
     */
    MissingBlankInfoV2Res checkMissingBlankV2(Long id);

    MissingBlankInfoV2Res checkMissingBlankDentureCadV3(Long id);

    /**
     * Builds the nc name string for the given equipment id.
     */
    String ncName(Long equipmentId);
}
