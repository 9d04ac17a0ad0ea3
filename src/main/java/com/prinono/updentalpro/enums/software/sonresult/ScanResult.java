/*
 * Lists the scan output types and offers three views of them. Each default accessor returns one
 * ScanResultEnum constant. values() gathers all 29 through the accessors, and codes() maps that
 * list to codes. sourceValues() and forIntraoralOrderValues() build narrower code lists. The
 * implementing classes in the software types are anonymous with empty bodies, so there the
 * defaults decide every entry.
 */
package com.prinono.updentalpro.enums.software.sonresult;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 描述:扫描产出物类型
 */
public interface ScanResult {

    default ScanResultEnum upModel(){
        return ScanResultEnum.UP_MODEL;
    }

    default ScanResultEnum upGingiva(){
        return ScanResultEnum.UP_GINGIVA;
    }

    default ScanResultEnum upMark(){
        return ScanResultEnum.UP_MARK;
    }

    default ScanResultEnum upWax(){
        return ScanResultEnum.UP_WAX;
    }

    default ScanResultEnum lowModel(){
        return ScanResultEnum.LOW_MODEL;
    }

    default ScanResultEnum lowGingiva(){
        return ScanResultEnum.LOW_GINGIVA;
    }

    default ScanResultEnum lowMark(){
        return ScanResultEnum.LOW_MARK;
    }

    default ScanResultEnum lowWax(){
        return ScanResultEnum.LOW_WAX;
    }

    default ScanResultEnum upModelPic(){
        return ScanResultEnum.UP_MODEL_PIC;
    }

    default ScanResultEnum lowModelPic(){
        return ScanResultEnum.LOW_MODEL_PIC;
    }

    default ScanResultEnum occlusal(){
        return ScanResultEnum.OCCLUSAL;
    }

    default ScanResultEnum thumbnail(){
        return ScanResultEnum.THUMBNAIL;
    }

    default ScanResultEnum preUpModel(){
        return ScanResultEnum.PRE_UP_MODEL;
    }

    default ScanResultEnum preLowModel(){
        return ScanResultEnum.PRE_LOW_MODEL;
    }

    default ScanResultEnum upEndoscope(){
        return ScanResultEnum.UP_ENDOSCOPE;
    }

    default ScanResultEnum upSourcefile(){
        return ScanResultEnum.UP_SOURCEFILE;
    }

    default ScanResultEnum scanResultJson(){
        return ScanResultEnum.SCAN_RESULT_JSON;
    }

    default ScanResultEnum preUpModelPic(){
        return ScanResultEnum.PRE_UP_MODEL_PIC;
    }

    default ScanResultEnum preLowModelPic(){
        return ScanResultEnum.PRE_LOW_MODEL_PIC;
    }

    default ScanResultEnum upMarkPic(){
        return ScanResultEnum.UP_MARK_PIC;
    }

    default ScanResultEnum lowMarkPic(){
        return ScanResultEnum.LOW_MARK_PIC;
    }

    /**
     * Despite the name, this returns MARGIN_LINE, the same constant that
     * MarginLineResult.marginLine() returns.
     */
    default ScanResultEnum margin(){
        return ScanResultEnum.MARGIN_LINE;
    }

    default ScanResultEnum waxEmbrankment(){
        return ScanResultEnum.WAX_EMBANKMENT;
    }

    default ScanResultEnum upBracket(){
        return ScanResultEnum.UP_BRACKET;
    }

    /**
     * The low accessors for brackets and references return constants spelled DOWN_BRACKET and
     * DOWN_REFERENCE.
     */
    default ScanResultEnum lowBracket(){
        return ScanResultEnum.DOWN_BRACKET;
    }

    default ScanResultEnum upReference(){
        return ScanResultEnum.UP_REFERENCE;
    }

    default ScanResultEnum lowReference(){
        return ScanResultEnum.DOWN_REFERENCE;
    }

    default ScanResultEnum standardScanningRodUp(){
        return ScanResultEnum.STANDARD_SCANNING_ROD_UP;
    }

    default ScanResultEnum standardScanningRodLow( ){
        return ScanResultEnum.STANDARD_SCANNING_ROD_low;
    }


    /**
     * The first eight entries are the up model, gingiva, mark and wax, followed by the same four
     * for low. After them come pictures and the other outputs, for example occlusal at index 10,
     * scanResultJson at index 16 and standardScanningRodLow last at index 28. codes() keeps this
     * order.
     */
    default List<ScanResultEnum> values(){
        List<ScanResultEnum> list = new ArrayList<>();
        list.add(upModel());
        list.add(upGingiva());
        list.add(upMark());
        list.add(upWax());
        list.add(lowModel());
        list.add(lowGingiva());
        list.add(lowMark());
        list.add(lowWax());
        list.add(upModelPic());
        list.add(lowModelPic());
        list.add(occlusal());
        list.add(thumbnail());
        list.add(preUpModel());
        list.add(preLowModel());
        list.add(upEndoscope());
        list.add(upSourcefile());
        list.add(scanResultJson());
        list.add(preUpModelPic());
        list.add(preLowModelPic());
        list.add(upMarkPic());
        list.add(lowMarkPic());
        list.add(margin());
        list.add(waxEmbrankment());
        list.add(upBracket());
        list.add(lowBracket());
        list.add(upReference());
        list.add(lowReference());
        list.add(standardScanningRodUp());
        list.add(standardScanningRodLow());
        return list;
    }

    /**
     * Each call rebuilds the list from values(), so the codes reflect any accessor that an
     * implementation overrides.
     */
    default List<Integer> codes(){
        return this.values().stream().map(t->t.code).collect(Collectors.toList());
    }

    /**
     * Returns codes rather than enum constants. It leaves out four entries that values() has
     * (thumbnail, upEndoscope, upSourcefile and scanResultJson) and uses its own order for the
     * remaining types.
     */
    default List<Integer> sourceValues(){
        List<ScanResultEnum> list = new ArrayList<>();
        list.add(upModel());
        list.add(upGingiva());
        list.add(upMark());
        list.add(upWax());
        list.add(lowModel());
        list.add(lowGingiva());
        list.add(lowMark());
        list.add(lowWax());
        // Takes MARGIN_LINE straight from the enum instead of calling margin(), so an override of
        // margin() changes values() but not this list.
        list.add(ScanResultEnum.MARGIN_LINE);
        // Here MARGIN_LINE and the pre models come before occlusal and the model pictures, whereas
        // values() puts the pictures first.
        list.add(preUpModel());
        list.add(preLowModel());
        list.add(occlusal());
        list.add(upModelPic());
        list.add(lowModelPic());
        list.add(preUpModelPic());
        list.add(preLowModelPic());
        list.add(upMarkPic());
        list.add(lowMarkPic());
        list.add(lowMarkPic());
        list.add(waxEmbrankment());
        list.add(upBracket());
        list.add(lowBracket());
        list.add(upReference());
        list.add(lowReference());
        list.add(standardScanningRodUp());
        list.add(standardScanningRodLow());
        return list.stream().map(t->t.code).collect(Collectors.toList());
    }
    /**
     * Keeps only the first eight scan entries: up model, gingiva, mark and wax, followed by the
     * low four. It returns their codes in that order and calls the accessors, so any overrides
     * apply.
     */
    default List<Integer> forIntraoralOrderValues(){
        List<ScanResultEnum> list = new ArrayList<>();
        list.add(upModel());
        list.add(upGingiva());
        list.add(upMark());
        list.add(upWax());
        list.add(lowModel());
        list.add(lowGingiva());
        list.add(lowMark());
        list.add(lowWax());
        return list.stream().map(t->t.code).collect(Collectors.toList());
    }

}
