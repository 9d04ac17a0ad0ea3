/*
 * Seeds three named design parameter sets at startup, each as one SaasCompanyDesignParam row plus
 * one SaasCompanyDesignParamDetail row linked to it by the parent's id. run calls the three save
 * methods in a fixed order. Each method first looks up its own name and returns without writing
 * anything when a row with that name exists, so restarts add no duplicates. Every number is built
 * from a decimal string with ten fractional digits, so the literal fixes the stored scale. The
 * sets differ mainly in which detail fields are non-zero; all other detail fields are written as
 * explicit zeros.
 */
package com.prinono.updentalpro.runner;

import com.prinono.updentalpro.pojo.entity.SaasCompanyDesignParam;
import com.prinono.updentalpro.pojo.entity.SaasCompanyDesignParamDetail;
import com.prinono.updentalpro.repository.SaasCompanyDesignParamDetailRepository;
import com.prinono.updentalpro.repository.SaasCompanyDesignParamRepository;
import com.prinono.updentalpro.util.DateUtil;

import java.math.BigDecimal;
import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.stereotype.Component;

@Component
public class DesignParamRunner implements ApplicationRunner {
    /**
     * Used both for the by-name existence check and to save each parent row.
     */
    @Autowired
    private SaasCompanyDesignParamRepository saasCompanyDesignParamRepository;

    @Autowired
    private SaasCompanyDesignParamDetailRepository saasCompanyDesignParamDetailRepository;

    @Override
    public void run(ApplicationArguments args) throws Exception {
        // Each call checks only its own name, so if one set already exists the others are still
        // created. An exception from one method stops run before the later sets are seeded.
        saveDesignParam1();
        saveDesignParam2();
        saveDesignParam3();
    }

    private void saveDesignParam1() {
        // Existence is judged by the name alone and stored values are never compared. Changing a
        // literal below therefore does not update a database that already holds this set.
        SaasCompanyDesignParam old = saasCompanyDesignParamRepository.oneByDesignParamName("默认参数1");
        if (Objects.nonNull(old)) {
            return;
        }

        // The parent is built and saved first because the detail row needs its id.
        SaasCompanyDesignParam saasCompanyDesignParam = new SaasCompanyDesignParam();
        saasCompanyDesignParam.setDesignParamName("默认参数1");
        saasCompanyDesignParam.setDesignSoftware(0);
        // Material ids are stored as one comma-separated string, here five ids; sets 2 and 3 use a
        // single id.
        saasCompanyDesignParam.setSysMaterialIds("1,10,9,3,4");
        // All five tooth and cutting fields are 0.5 in this set; sets 2 and 3 differ only in
        // adjacentToothCutting, which is 0.02.
        saasCompanyDesignParam.setFrontTooth(new BigDecimal("0.5000000000"));
        saasCompanyDesignParam.setBackTooth(new BigDecimal("0.5000000000"));
        saasCompanyDesignParam.setOccluCutting(new BigDecimal("0.5000000000"));
        saasCompanyDesignParam.setAdjacentToothCutting(new BigDecimal("0.5000000000"));
        saasCompanyDesignParam.setPonticCutting(new BigDecimal("0.5000000000"));
        // The creation time comes from DateUtil.getNowTime at the moment this start seeds the set.
        saasCompanyDesignParam.setGmtCreate(DateUtil.getNowTime());
        // The same flag value 1 is written on every parent and detail row in this class.
        saasCompanyDesignParam.setIsDelete(1);
        // getId is read right after this save. The repository's save must therefore leave the
        // generated id on this same object for the detail link to be set.
        saasCompanyDesignParamRepository.save(saasCompanyDesignParam);

        // If the parent save succeeds but the detail save below fails, the next start finds the
        // parent by name and skips the whole method. The detail row is then never retried.
        SaasCompanyDesignParamDetail saasCompanyDesignParamDetail = new SaasCompanyDesignParamDetail();
        saasCompanyDesignParamDetail.setSaasCompanyDesignParamId(saasCompanyDesignParam.getId());
        // In set 1 only this first group, from gap through extraGapZaxis, is non-zero; the
        // adhesive, web toolkit and model component fields below are all zero.
        saasCompanyDesignParamDetail.setGap(new BigDecimal("0.0200000000"));
        saasCompanyDesignParamDetail.setEdgeAdhesiveWidth(new BigDecimal("0.8000000000"));
        saasCompanyDesignParamDetail.setTheEdgeLevelWidth(new BigDecimal("0.2000000000"));
        saasCompanyDesignParamDetail.setEdgeOfTheTilt(new BigDecimal("0.3000000000"));
        saasCompanyDesignParamDetail.setVerticalEdgeAngle(new BigDecimal("60.0000000000"));
        saasCompanyDesignParamDetail.setTheDefaultMilling(new BigDecimal("1.2000000000"));
        saasCompanyDesignParamDetail.setExtraGapXaxis(new BigDecimal("0.0200000000"));
        saasCompanyDesignParamDetail.setExtraGapZaxis(new BigDecimal("0.0200000000"));
        saasCompanyDesignParamDetail.setGmtCreate(DateUtil.getNowTime());
        saasCompanyDesignParamDetail.setIsDelete(1);
        saasCompanyDesignParamDetail.setGmtCreate(DateUtil.getNowTime());
        // Zero is written explicitly rather than leaving the field unset, so every detail field
        // holds a number whichever set it belongs to.
        saasCompanyDesignParamDetail.setExtraGap(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setAdhesiveGap(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setExtraAdhesiveGap(new BigDecimal("0.0000000000"));
        //web工具包
        saasCompanyDesignParamDetail.setDistanceFromTheEdgeLine(new BigDecimal("0.0000000000"));//距离边缘线的距离
        saasCompanyDesignParamDetail.setSmoothDistance(new BigDecimal("0.0000000000"));//平滑距离
        saasCompanyDesignParamDetail.setNeedleRadius(new BigDecimal("0.0000000000"));//针半径
        saasCompanyDesignParamDetail.setNeedleCompensationSpacing(new BigDecimal("0.0000000000"));//针补偿间距
        //模型组件
        saasCompanyDesignParamDetail.setTheShoulderAreaGap(new BigDecimal("0.0000000000"));//肩台区间隙(um)
        saasCompanyDesignParamDetail.setOcclusalAreaGap(new BigDecimal("0.0000000000"));//咬合区间隙(um)
        saasCompanyDesignParamDetail.setOcclusalAreaSkewing(new BigDecimal("0.0000000000"));//咬合区偏斜(um)
        saasCompanyDesignParamDetail.setClearanceSmoothingDistance(new BigDecimal("0.0000000000"));//间隙平滑距离(mm)
        saasCompanyDesignParamDetail.setRadiusOfDrillHole(new BigDecimal("0.0000000000"));//钻孔半径(mm)
        saasCompanyDesignParamDetail.setEdgeCompensation(new BigDecimal("0.0000000000"));//边缘补偿(um)
        saasCompanyDesignParamDetailRepository.save(saasCompanyDesignParamDetail);
    }

    /**
     * Same pattern as set 1 under its own name, but with one material id. Its non-zero detail
     * values are the adhesive and web toolkit fields.
     */
    private void saveDesignParam2() {
        SaasCompanyDesignParam old = saasCompanyDesignParamRepository.oneByDesignParamName("默认参数2");
        if (Objects.nonNull(old)) {
            return;
        }
        SaasCompanyDesignParam saasCompanyDesignParam = new SaasCompanyDesignParam();
        saasCompanyDesignParam.setDesignParamName("默认参数2");
        saasCompanyDesignParam.setDesignSoftware(0);
        saasCompanyDesignParam.setSysMaterialIds("6");
        saasCompanyDesignParam.setFrontTooth(new BigDecimal("0.5000000000"));
        saasCompanyDesignParam.setBackTooth(new BigDecimal("0.5000000000"));
        saasCompanyDesignParam.setOccluCutting(new BigDecimal("0.5000000000"));
        saasCompanyDesignParam.setAdjacentToothCutting(new BigDecimal("0.0200000000"));
        saasCompanyDesignParam.setPonticCutting(new BigDecimal("0.5000000000"));
        saasCompanyDesignParam.setGmtCreate(DateUtil.getNowTime());
        saasCompanyDesignParam.setIsDelete(1);
        saasCompanyDesignParamRepository.save(saasCompanyDesignParam);

        SaasCompanyDesignParamDetail saasCompanyDesignParamDetail = new SaasCompanyDesignParamDetail();
        saasCompanyDesignParamDetail.setSaasCompanyDesignParamId(saasCompanyDesignParam.getId());
        // Set 2 carries values only in the adhesive gap pair (0.02 and 0.04) and the four web
        // toolkit fields (0.8, 0.2, 0.53 and 0.55).
        saasCompanyDesignParamDetail.setAdhesiveGap(new BigDecimal("0.0200000000"));
        saasCompanyDesignParamDetail.setExtraAdhesiveGap(new BigDecimal("0.0400000000"));
        saasCompanyDesignParamDetail.setDistanceFromTheEdgeLine(new BigDecimal("0.8000000000"));
        saasCompanyDesignParamDetail.setSmoothDistance(new BigDecimal("0.2000000000"));
        saasCompanyDesignParamDetail.setNeedleRadius(new BigDecimal("0.5300000000"));
        saasCompanyDesignParamDetail.setNeedleCompensationSpacing(new BigDecimal("0.5500000000"));
        saasCompanyDesignParamDetail.setGmtCreate(DateUtil.getNowTime());
        saasCompanyDesignParamDetail.setIsDelete(1);


        // Each group that set 2 does not use, including everything set 1 fills, is written as
        // zero.
        saasCompanyDesignParamDetail.setGap(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setEdgeAdhesiveWidth(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setTheEdgeLevelWidth(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setEdgeOfTheTilt(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setVerticalEdgeAngle(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setTheDefaultMilling(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setExtraGapXaxis(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setExtraGapZaxis(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setGmtCreate(DateUtil.getNowTime());
        saasCompanyDesignParamDetail.setExtraGap(new BigDecimal("0.0000000000"));
        //模型组件
        saasCompanyDesignParamDetail.setTheShoulderAreaGap(new BigDecimal("0.0000000000"));//肩台区间隙(um)
        saasCompanyDesignParamDetail.setOcclusalAreaGap(new BigDecimal("0.0000000000"));//咬合区间隙(um)
        saasCompanyDesignParamDetail.setOcclusalAreaSkewing(new BigDecimal("0.0000000000"));//咬合区偏斜(um)
        saasCompanyDesignParamDetail.setClearanceSmoothingDistance(new BigDecimal("0.0000000000"));//间隙平滑距离(mm)
        saasCompanyDesignParamDetail.setRadiusOfDrillHole(new BigDecimal("0.0000000000"));//钻孔半径(mm)
        saasCompanyDesignParamDetail.setEdgeCompensation(new BigDecimal("0.0000000000"));//边缘补偿(um)
        saasCompanyDesignParamDetailRepository.save(saasCompanyDesignParamDetail);
    }

    /**
     * Same pattern again. The parent row matches set 2 in every field except its name, so the two
     * sets differ only in their detail rows.
     */
    private void saveDesignParam3() {
        SaasCompanyDesignParam old = saasCompanyDesignParamRepository.oneByDesignParamName("默认参数3");
        if (Objects.nonNull(old)) {
            return;
        }
        SaasCompanyDesignParam saasCompanyDesignParam = new SaasCompanyDesignParam();
        saasCompanyDesignParam.setDesignParamName("默认参数3");
        saasCompanyDesignParam.setDesignSoftware(0);
        saasCompanyDesignParam.setSysMaterialIds("6");
        saasCompanyDesignParam.setFrontTooth(new BigDecimal("0.5000000000"));
        saasCompanyDesignParam.setBackTooth(new BigDecimal("0.5000000000"));
        saasCompanyDesignParam.setOccluCutting(new BigDecimal("0.5000000000"));
        saasCompanyDesignParam.setAdjacentToothCutting(new BigDecimal("0.0200000000"));
        saasCompanyDesignParam.setPonticCutting(new BigDecimal("0.5000000000"));
        saasCompanyDesignParam.setGmtCreate(DateUtil.getNowTime());
        saasCompanyDesignParam.setIsDelete(1);
        saasCompanyDesignParamRepository.save(saasCompanyDesignParam);

        SaasCompanyDesignParamDetail saasCompanyDesignParamDetail = new SaasCompanyDesignParamDetail();
        saasCompanyDesignParamDetail.setSaasCompanyDesignParamId(saasCompanyDesignParam.getId());
        // Set 3 is the only set that fills the model component group, together with gap 0.04.
        // Every adhesive, web toolkit and edge field after this group is zero.
        saasCompanyDesignParamDetail.setGap(new BigDecimal("0.0400000000"));
        //模型组件
        saasCompanyDesignParamDetail.setTheShoulderAreaGap(new BigDecimal("0.0200000000"));//肩台区间隙(um)
        saasCompanyDesignParamDetail.setOcclusalAreaGap(new BigDecimal("0.0400000000"));//咬合区间隙(um)
        saasCompanyDesignParamDetail.setOcclusalAreaSkewing(new BigDecimal("0.0200000000"));//咬合区偏斜(um)
        saasCompanyDesignParamDetail.setClearanceSmoothingDistance(new BigDecimal("0.5000000000"));//间隙平滑距离(mm)
        saasCompanyDesignParamDetail.setRadiusOfDrillHole(new BigDecimal("0.6000000000"));//钻孔半径(mm)
        saasCompanyDesignParamDetail.setEdgeCompensation(new BigDecimal("0.2000000000"));//边缘补偿(um)
        saasCompanyDesignParamDetail.setGmtCreate(DateUtil.getNowTime());
        saasCompanyDesignParamDetail.setIsDelete(1);
        saasCompanyDesignParamDetail.setAdhesiveGap(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setExtraAdhesiveGap(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setDistanceFromTheEdgeLine(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setSmoothDistance(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setNeedleRadius(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setNeedleCompensationSpacing(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setEdgeAdhesiveWidth(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setTheEdgeLevelWidth(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setEdgeOfTheTilt(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setVerticalEdgeAngle(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setTheDefaultMilling(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setExtraGapXaxis(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setExtraGapZaxis(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetail.setExtraGap(new BigDecimal("0.0000000000"));
        saasCompanyDesignParamDetailRepository.save(saasCompanyDesignParamDetail);
    }
}
