/*
 * Declares blank inventory management. This covers paging and adding blanks, editing, deleting and
 * status changes, and lookups of shapes, colours and specifications. It also includes searches for
 * chunk and round blanks that fit a size and brands on an equipment, batch-name building, jig
 * number updates and completing automatic CAM for a blank.
 */
package com.prinono.updentalpro.service;

import com.anwen.mongo.model.PageResult;
import com.prinono.chair.saas.uplink.cncServer.pojo.dto.EquipmentDto;
import com.prinono.updentalpro.enums.BlankUsageStatusEnum;
import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.pojo.entity.Blank;
import com.prinono.updentalpro.pojo.entity.Specification;
import com.prinono.updentalpro.pojo.request.AddBlankForAutoCamVo;
import com.prinono.updentalpro.pojo.request.AddBlankReq;
import com.prinono.updentalpro.pojo.request.BlankStoreReq;
import com.prinono.updentalpro.pojo.request.EditorBlankReq;
import com.prinono.updentalpro.pojo.request.HistoryBlankConditionReq;
import com.prinono.updentalpro.pojo.request.PageBlankConditionReq;
import com.prinono.updentalpro.pojo.request.UpdateBlankJigReq;
import com.prinono.updentalpro.pojo.response.BlankDetailResp;
import com.prinono.updentalpro.pojo.response.BlankStoreResp;
import com.prinono.updentalpro.pojo.response.HistoryBlankConditionResp;
import com.prinono.updentalpro.pojo.response.PageBlankConditionResp;
import com.prinono.updentalpro.pojo.response.SysColorRes;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

public interface BlankService {


    /**
     * Returns a mongo-plus PageResult for the paged store query.
     */
    PageResult<BlankStoreResp> pageBlankStore(PageQuery<BlankStoreReq> req);

    /**
     * Adds every blank in the request and returns the created Blank entities.
     */
    List<Blank> addBatchBlank(AddBlankReq blankList);

    /**
     * Adds blanks described for automatic CAM. The Integer isDown is passed along with the list.
     */
    List<Blank> addBlanksForAutoCam(List<AddBlankForAutoCamVo> blanks, Integer isDown);

    Blank editSingleBlank(EditorBlankReq editorBlankReq);

    BlankDetailResp blankDetail(Long id);


    void deleteById(Long blankId);

    void setBlankStatus(Long blankId, Integer status);

    /**
     * 根据品牌id分页获取形状和尺寸
     * @param request
     * @return
     */
    PageBlankConditionResp getShapeForPage(PageBlankConditionReq request);

    /**
     * 获取默认的颜色
     * @return
     */
    List<SysColorRes> getColorForNewBlank();

    /**
     * 获取库房中可用的规格尺寸(未使用完的规格)
     * @param brandId 品牌id
     * @return
     */
    List<Specification> getDefaultSpecificationByBrandId(Long brandId);

    List<Blank> listByIds(Collection<Long> blankIds);

    HistoryBlankConditionResp getConditionForHistoryBlank(HistoryBlankConditionReq req);

    /**
     * Marks a blank as exhausted. reStartBlank takes the same id and returns a Boolean for
     * bringing it back into use.
     */
    Boolean setBlankExhausted(Long id);
    Boolean reStartBlank(Long id);

    /**
     * 获取毛坯的最大id
     * @return
     */
    Long getMaxId();

    /**
     * 根据ncId更新chunk型毛坯的可用状态
     * @param ncId
     * @param usedLess
     */
    void updateChunkBlankUsableStatusByNcId(Long ncId, BlankUsageStatusEnum usedLess);
    /**
     * Finds chunk blanks for an nc on an equipment that match the size, the u value, the size
     * including its margin and the allowed brands. preFindChunkBlank takes the same arguments.
     */
    List<Blank> findChunkBlank(Long ncId, Long equipmentId, BigDecimal size, BigDecimal u, BigDecimal sizeWithIcpada, Collection<Long> brandIds);
    List<Blank> preFindChunkBlank(Long ncId, Long equipmentId, BigDecimal size, BigDecimal u, BigDecimal sizeWithIcpada, Collection<Long> brandIds);

    /**
     * Round-blank counterpart of the chunk search. It takes a List of brand ids and no margin
     * size, and preFindRoundBlank takes the same arguments.
     */
    List<Blank> findRoundBlank(Long ncId, Long equipmentId, BigDecimal size, BigDecimal u, List<Long> brandIds);

    List<Blank> preFindRoundBlank(Long ncId, Long equipmentId, BigDecimal size, BigDecimal u, List<Long> brandIds);

    /**
     * 删除无用的毛坯
     * @param blankIds
     * @param equipment
     */
    void removeBlank(Collection<Long> blankIds, EquipmentDto equipment);

    /**
     * Builds a batch string from the nIs value, the equipment thickness, the material and the
     * equipment id.
     */
    String buildBatch(Long nIs, BigDecimal equipmentThickness, String equipmentMaterial, Long equipmentId);
    /**
     * 更新毛坯J编号
     * @param req
     */
    Boolean updateBlankJig(List<UpdateBlankJigReq> req);

    /**
     * Completes automatic CAM for the given blank and reports the outcome as a Boolean.
     */
    Boolean completeAutoCamByBlankId(Long blankId);
}
