/*
 * Manages colours under /localNet/color. It handles batch save or edit, lists custom and full
 * colour sets, reads a colour by id or autoId, and deletes one. It also returns standard reminder
 * info and colour data for new blanks, initialises custom colour data, checks that colours are all
 * entered, and lists colour groups. Every handler delegates to the one ColorService and keeps no
 * state.
 */
package com.prinono.updentalpro.controller;

import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.pojo.request.ColorReq;
import com.prinono.updentalpro.pojo.response.ColorGroupResp;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import com.prinono.updentalpro.pojo.response.SysColorRes;
import com.prinono.updentalpro.pojo.response.SysStandardRes;
import com.prinono.updentalpro.service.ColorService;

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
 * 颜色控制类
 *
 */
@RestController
@RequestMapping("/localNet/color")
public class ColorController {
    @Autowired
    private ColorService colorService;

    /**
     * 批量添加或编辑颜色
     *
     * @param colorReq
     * @return
     */
    @PostMapping("/saveOrUpdateColor")
    public R saveOrUpdateColor(@Valid @RequestBody ColorReq colorReq) {
        // With @Valid, Spring rejects a ColorReq that breaks its constraints before the service
        // sees it. The same request serves both adding and editing.
        colorService.saveOrUpdateColor(colorReq);
        return R.success();
    }

    /**
     * 获取自定义颜色
     *
     * @return
     */
    @GetMapping("/getAllColors")
    public R<List<ColorResponse>> getAllColors() {
        // Despite the path name getAllColors, this calls the service's getCustomizeColor;
        // getTotalColors below calls a different service method.
        List<ColorResponse> colors = colorService.getCustomizeColor();
        return R.success(colors);
    }

    /**
     * 获取所有颜色
     *
     * @return
     */
    @GetMapping("/getTotalColors")
    public R<List<ColorResponse>> getTotalColors() {
        List<ColorResponse> colors = colorService.getTotalColors();
        return R.success(colors);
    }

    /**
     * 通过ID获取一个颜色明细
     *
     * @param id
     * @return
     */
    @GetMapping("/getColorById")
    public R<ColorResponse> getColorById(@RequestParam("id") Long id) {
        // id is an explicitly named, required query parameter.
        return R.success(colorService.getColorById(id));
    }

    /**
     * 通过ID删除一个颜色
     *
     * @param id
     * @return
     */
    @GetMapping("deleteColorById")
    public R deleteColorById(@RequestParam("id") Long id) {
        // Deletion is reached by a GET with a required id, and no data comes back.
        colorService.deleteColorById(id);
        return R.success();
    }

    /**
     * 获取国标提醒的信息
     *
     * @return
     */
    @GetMapping("/getAllColorInfo")
    public R<List<SysStandardRes>> getAllColorInfo() {
        return R.success(colorService.getAllColorInfo());
    }


    /**
     * 在新建毛坯中获取颜色信息
     *
     * @return
     */
    @GetMapping("getColorForNewBlank")
    public R<List<SysColorRes>> getColorForNewBlank() {
        // Shares its path name with the blank controller's endpoint, but this one goes through
        // ColorService under /localNet/color.
        return R.success(colorService.getColorForNewBlank());
    }


    /**
     * 通过 autoId获取颜色信息
     *
     * @return
     */
    @GetMapping("getColorAutoId")
    public R<ColorResponse> getColorAutoId(@RequestParam("autoId") Long autoId) {
        // Looks up by autoId, a separate key from the id used by getColorById.
        return R.success(colorService.getColorAutoId(autoId));
    }

    /**
     * 初始化自定义颜色
     *
     * @return
     */
    @GetMapping("initColorJson")
    public R initColorJson() {
        // Takes no input and returns plain success once the service's initialisation returns.
        colorService.initColorJson();
        return R.success();
    }

    /**
     * 判断所有颜色是否都输入
     *
     * @return
     */
    @GetMapping("judgeDoubleColorEntered")
    public R<Boolean> judgeDoubleColorEntered() {
        // The Boolean is the service's answer and is passed through untouched.
        return R.success(colorService.judgeDoubleColorEntered());
    }

    /**
     * 获取所有颜色组信息
     * @return
     */
    @GetMapping("/getAllColorGroup")
    public R<List<ColorGroupResp>>  getAllColorGroup(){
        return R.success(colorService.getAllColorGroup());
    }
}
