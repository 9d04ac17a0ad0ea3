/*
 * Exposes blank stock management over HTTP under /localNet/blank. It covers adding, paging,
 * editing, viewing and deleting blanks, the lookups used while creating a blank, and switching a
 * blank between exhausted and usable. It also serves the calls autoCam makes to upload blanks,
 * read the latest id, update jigs and finish work. Every handler passes its input unchanged to the
 * one injected BlankService and returns what that service yields. The controller keeps no state of
 * its own and needs no particular call order.
 */
package com.prinono.updentalpro.controller;

import com.anwen.mongo.model.PageResult;
import com.prinono.updentalpro.enums.BlankResourceEnum;
import com.prinono.updentalpro.frame.PageQuery;
import com.prinono.updentalpro.frame.R;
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
import com.prinono.updentalpro.service.BlankService;

import java.util.List;

import javax.validation.Valid;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 毛坯 前端控制器
 * </p>
 */
@RestController
@RequestMapping("/localNet/blank")
public class BlankController {


    /**
     * Injected by type and used by every endpoint, so each endpoint's logic sits behind this
     * service rather than in the controller.
     */
    @Autowired
    private BlankService blankService;

    /**
     * 批量增加毛坯
     * @param addBlankReq
     * @return
     */
    @PostMapping("addBatchBlanks")
    public R<List<Blank>> addBatchBlanks(@RequestBody @Valid AddBlankReq addBlankReq){
        // Because the body carries @Valid, Spring runs bean validation first, and an AddBlankReq
        // that breaks its constraints is rejected before this line runs; the service only sees
        // requests that passed.
        return R.success(blankService.addBatchBlank(addBlankReq));
    }

    /**
     * 分页查询毛坯库
     * @param pageQuery
     * @return
     */
    @PostMapping("pageBlank")
    public R<List<BlankStoreResp>> pageBlank(@RequestBody PageQuery<BlankStoreReq> pageQuery){
        // This PageResult is the com.anwen.mongo type, not the project's frame PageResult used by
        // the CAM centre controller, so its accessors are getContentData and getTotalSize.
        PageResult<BlankStoreResp> blankStoreRespPageResult = blankService.pageBlankStore(pageQuery);
        // Both the rows of the current page and the total match count are passed on, so a client
        // can size its pager from the total rather than from the rows it received.
        return R.success(blankStoreRespPageResult.getContentData(), blankStoreRespPageResult.getTotalSize());
    }

    /**
     * 单个编辑毛坯
     * @param editorBlankReq
     * @return
     */
    @PostMapping("editSingleBlank")
    public R<Blank> editSingleBlank(@RequestBody EditorBlankReq editorBlankReq){
        // Unlike the add endpoints, this body has no @Valid, so Spring performs no bean validation
        // on EditorBlankReq here.
        return R.success(blankService.editSingleBlank(editorBlankReq));
    }

    /**
     * 通过id 获取毛坯库单个毛坯详情
     * @param id
     * @return
     */
    @GetMapping("blankDetail")
    public R<BlankDetailResp> blankDetail(@RequestParam Long id){
        // id is a required query parameter; Spring rejects a request without it before the service
        // is reached.
        return R.success(blankService.blankDetail(id));
    }

    /**
     * 通过id 删除毛坯
     * @param id
     * @return
     */
    @GetMapping("deleteSingleBlank")
    public R deleteSingleBlank(@RequestParam Long id){
        // Deletion is reached by a GET with a required id. No data comes back, and success is
        // returned only if the service call returns without throwing.
        blankService.deleteById(id);
        return R.success();
    }

    /**
     * 新建毛坯条件查询接口
     * @param pageBlankConditionReq
     * @return
     */
    @PostMapping("getConfitionForPage")
    public R<PageBlankConditionResp> getShapeForPage(@RequestBody PageBlankConditionReq pageBlankConditionReq){
        // The mapped path is getConfitionForPage even though the Java method is getShapeForPage,
        // so clients must use the path spelling.
        return R.success(blankService.getShapeForPage(pageBlankConditionReq));
    }


    /**
     * 在新建毛坯中获取颜色信息
     * @return
     */
    @GetMapping("getColorForNewBlank")
    public R<List<SysColorRes>> getColorForNewBlank(){
        // The colour controller exposes an endpoint with the same name, but this one lives under
        // /localNet/blank and goes through the blank service.
        return R.success(blankService.getColorForNewBlank());
    }

    /**
     * 通过品牌id获取最新规格
     * @param brandId
     * @return
     */
    @GetMapping("getDefaultSpecificationByBrandId")
    public R<List<Specification>> getDefaultSpecificationByBrandId(@RequestParam Long brandId){
        // brandId is required, and the returned list is whatever the service yields for that
        // brand.
        return R.success(blankService.getDefaultSpecificationByBrandId(brandId));
    }

    /**
     * 获取历史毛坯一些信息
     * @param historyBlankConditionReq
     * @return
     */
    @PostMapping("getConditionForHistoryBlank")
    public R<HistoryBlankConditionResp> getConditionForHistoryBlank(@RequestBody HistoryBlankConditionReq historyBlankConditionReq){
        return R.success(blankService.getConditionForHistoryBlank(historyBlankConditionReq));
    }

    /**
     * 将毛坯变为已用完
     * @param blankId
     * @return
     */
    @GetMapping("setBlankExhausted")
    public R<Boolean> setBlankExhausted(@RequestParam Long blankId){
        // Pairs with reStartBlank below: this call marks a blank exhausted and the other makes it
        // usable again. Each reports the service's own Boolean.
        return R.success(blankService.setBlankExhausted(blankId));
    }

    /**
     * 将毛坯变为可用
     * @param blankId
     * @return
     */
    @GetMapping("reStartBlank")
    public R<Boolean> reStartBlank(@RequestParam Long blankId){
        return R.success(blankService.reStartBlank(blankId));
    }

    /**
     * 上传automatic  cam的毛坯
     * @param addBlankForAutoCamVoList
     * @return
     */
    @PostMapping("addBlanksForAutoCam")
    public R<List<Blank>> addBlanksForAutoCam(@RequestBody @Valid List<AddBlankForAutoCamVo> addBlankForAutoCamVoList) {
        // The source value is fixed to BlankResourceEnum.CREATE here, so callers cannot choose it,
        // and every entry in the list reaches the service with that same source.
        return R.success(blankService.addBlanksForAutoCam(addBlankForAutoCamVoList, BlankResourceEnum.CREATE.resource));
    }

    /**
     * 通过autoCam 获取blank最新id
     * @return
     */
    @GetMapping("maxId")
    public R<Long> getMaxId(){
        // Takes no input; the Long comes straight from the service.
        return R.success(blankService.getMaxId());
    }

    /**
     * 通过autoCam 修改加工的夹具信息
     * @param updateBlankJigReqList
     * @return
     */
    @PostMapping("updateBlankJig")
    public R<Boolean> updateBlankJig(@RequestBody @Valid List<UpdateBlankJigReq> updateBlankJigReqList){
        // The JSON array of jig updates reaches the service in one call, and the single Boolean
        // answers for the whole batch.
        return R.success(blankService.updateBlankJig(updateBlankJigReqList));
    }

    /**
     * 通过autoCam 完工
     * @param blankId
     * @return
     */
    @GetMapping("completeAutoCamByBlankId")
    public R<Boolean> completeAutoCamByBlankId(@RequestParam Long blankId){
        return R.success(blankService.completeAutoCamByBlankId(blankId));
    }

}
