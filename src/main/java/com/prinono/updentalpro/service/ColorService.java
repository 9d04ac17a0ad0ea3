/*
 * Declares color management: saving, updating and deleting Color entities, reading them as
 * ColorResponse views singly, by ID sets or in full, plus standard color data, color groups and a
 * JSON initialization step.
 */
package com.prinono.updentalpro.service;

import com.prinono.updentalpro.pojo.entity.Color;
import com.prinono.updentalpro.pojo.entity.ColorInfo;
import com.prinono.updentalpro.pojo.request.ColorReq;
import com.prinono.updentalpro.pojo.response.ColorGroupResp;
import com.prinono.updentalpro.pojo.response.ColorResponse;
import com.prinono.updentalpro.pojo.response.SysColorRes;
import com.prinono.updentalpro.pojo.response.SysStandardRes;

import java.util.List;
import java.util.Set;

public interface ColorService {
    /**
     * 新增或修改颜色
     */
    void saveOrUpdateColor(ColorReq req);

    List<ColorResponse> getAllColors();

    List<ColorResponse> getCustomizeColor();

    ColorResponse getColorById(Long id);

    ColorResponse getColorByIdIgnoreExist(Long id);

    /**
     * Returns only the name String for one ID, where getColorById returns the whole ColorResponse.
     */
    String getColorName(Long id);

    void saveColor(Color color);

    void updateColor(Color color);

    void deleteColorById(Long id);

    List<SysStandardRes> getAllColorInfo();

    List<SysStandardRes> getSysStandardRes(Integer colorType, List<ColorInfo> infos);

    List<SysColorRes> getColorForNewBlank();

    void initColorJson();

    ColorResponse getColorAutoId(Long id);

    List<ColorResponse> getColorsByIds(Set<Long> colorIds);

    List<ColorResponse> getColorsByIdsV2(Set<Long> colorIds);

    /**
     * Returns a boxed Boolean, so a caller that unboxes it directly depends on the implementation
     * never returning null.
     */
    Boolean judgeDoubleColorEntered();

    /**
     * 查询全部色组
     * @return 色组列表
     */
    List<ColorGroupResp> getAllColorGroup();

    List<ColorResponse> getTotalColors();
}
