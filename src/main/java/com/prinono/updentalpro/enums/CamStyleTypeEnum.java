/*
 * Enumerates CAM restoration styles, each with a numeric code, a Chinese label and an English
 * name, and converts between these codes and the CAD style codes in StyleTypeEnum. The annotation
 * makes fastjson serialize each constant as a bean with its fields rather than as a bare name.
 * converCadStyleType maps a CAM code to a CAD code, and converCamStyleType maps back. The reverse
 * direction folds extra CAD codes into Coping and Crown, so a round trip is not always the
 * identity. Codes 3 and 8 are not used.
 */
package com.prinono.updentalpro.enums;

import com.alibaba.fastjson.annotation.JSONType;

import java.util.ArrayList;
import java.util.List;

@JSONType(serializeEnumAsJavaBean = true)
public enum CamStyleTypeEnum {
    Coping(1, "内冠", "Coping"),
    Crown(2, "全冠", "Crown"),
    Inlay(4, "嵌体","Inlay"),
    Veneer(5, "贴面","Veneer"),
    Abutment(6,"个性化基台","Abutment"),
    AbutmentBridge(7,"个性化基台桥","AbutmentBridge"),
    CrownBridge(9, "解剖桥","CrownBridge"),
    UTVeneer(10,"超薄贴面","UTVeneer"),
    AbutmentCrown(11,"开孔冠","AbutmentCrown"),
    ImplantBridge(12,"种植桥","ImplantBridge"),
    Onlay(13,"高嵌体","Onlay");
    public Integer code;
    public String msg;
    public String name;

    CamStyleTypeEnum(int code, String msg, String name) {
        this.code = code;
        this.msg = msg;
        this.name = name;
    }

    /**
     * Searches StyleTypeEnum, not this enum, and returns the StyleTypeEnum constant with the given
     * code, or null.
     */
    public static StyleTypeEnum getByCode(int code){
        for (StyleTypeEnum styleTypeEnum: StyleTypeEnum.values()) {
            if(styleTypeEnum.code==code){
                return styleTypeEnum;
            }
        }
        return null;
    }

    /**
     * Builds the style list in a fixed display order. AbutmentBridge is not added, so the list
     * holds ten of the eleven constants.
     */
    public static List<CamStyleTypeEnum> camStyleTypeEnums(){
        List<CamStyleTypeEnum> camStyleTypeEnums=new ArrayList<>();
        //内冠
        camStyleTypeEnums.add(Coping);
        //全冠
        camStyleTypeEnums.add(Crown);
        //桥体
        camStyleTypeEnums.add(CrownBridge);
        //嵌体
        camStyleTypeEnums.add(Inlay);
        //高嵌体
        camStyleTypeEnums.add(Onlay);
        //贴面
        camStyleTypeEnums.add(Veneer);
        //超薄贴面
        camStyleTypeEnums.add(UTVeneer);
        //开孔冠
        camStyleTypeEnums.add(AbutmentCrown);
        //个性化基台
        camStyleTypeEnums.add(Abutment);
        //种植桥
        camStyleTypeEnums.add(ImplantBridge);
        return camStyleTypeEnums;
    }

    /**
     * Matches the English name field exactly and case-sensitively. For example, "Onlay" gives
     * Onlay. An unmatched or null name returns null.
     */
    public static CamStyleTypeEnum getByName(String name){
        for (CamStyleTypeEnum StyleTypeEnum : CamStyleTypeEnum.values()) {
            if(StyleTypeEnum.name.equals(name)){
                return StyleTypeEnum;
            }
        }
        return null;
    }

    /**
     * Maps a CAM style code to its CAD code through an if-else chain. A code with no branch, such
     * as 3 or 8, falls through and returns the initial 0.
     */
    public static Integer converCadStyleType(int camStyleType){
        Integer code=0;
        // Each Integer code field is unboxed against the int argument, so the comparison is
        // numeric rather than by reference.
        if(camStyleType==Coping.code){
            code=StyleTypeEnum.TOOTH_CROWNBACKCUT_TYPE.code;
        }else if(camStyleType==Crown.code){
            code=StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code;
        }else if(camStyleType==CrownBridge.code){
            code=StyleTypeEnum.TOOTH_BRIDGE_TYPE.code;
        }else if(camStyleType==Inlay.code){
            code=StyleTypeEnum.TOOTH_INLAY_TYPE.code;
        }else if (camStyleType==Veneer.code){
            code=StyleTypeEnum.TOOTH_VENEER_TYPE.code;
        }else if (camStyleType==Abutment.code){
            code=StyleTypeEnum.TOOTH_PERSONALIZE_ABUTMENT_TYPE.code;
        }else if (camStyleType==AbutmentBridge.code){
            code=StyleTypeEnum.TOOTH_ROD_CLAMP_TYPE.code;
        }else if (camStyleType==AbutmentCrown.code){
            code=StyleTypeEnum.TOOTH_SCREWRETAINED_TYPE.code;
        }else if (camStyleType==UTVeneer.code){
            code=StyleTypeEnum.UltraThinVeneer.code;
        }else if(camStyleType==ImplantBridge.code){
            code=StyleTypeEnum.PlantingBridge.code;
        }else if(camStyleType==Onlay.code){
            code=StyleTypeEnum.TOOTH_HIGH_INLAY_TYPE.code;
        }
        return code;
    }

    /**
     * Maps a CAD style code back to a CAM style, checking the same styles in the same order as the
     * forward mapping.
     */
    public static CamStyleTypeEnum converCamStyleType(int cadStyleType){
        // Two CAD codes map to Coping, but Coping converts forward only to
        // TOOTH_CROWNBACKCUT_TYPE.
        if(cadStyleType==StyleTypeEnum.TOOTH_CROWNBACKCUT_TYPE.code||cadStyleType==StyleTypeEnum.TOOTH_INNERCROWN_TYPE.code){
            return Coping;
        }else if(cadStyleType==StyleTypeEnum.TOOTH_FULLCROWN_TYPE.code||cadStyleType==StyleTypeEnum.TOOTH_WAX_FULLCROWN_TYPE.code){
            return Crown;
        }else if(cadStyleType== StyleTypeEnum.TOOTH_BRIDGE_TYPE.code){
            return CrownBridge;
        }else if(cadStyleType==StyleTypeEnum.TOOTH_INLAY_TYPE.code){
            return Inlay;
        }else if (cadStyleType==StyleTypeEnum.TOOTH_VENEER_TYPE.code){
            return Veneer;
        }else if (cadStyleType==StyleTypeEnum.TOOTH_PERSONALIZE_ABUTMENT_TYPE.code){
            return Abutment;
        }else if (cadStyleType==StyleTypeEnum.TOOTH_ROD_CLAMP_TYPE.code){
            return AbutmentBridge;
        }else if (cadStyleType==StyleTypeEnum.TOOTH_SCREWRETAINED_TYPE.code){
            return AbutmentCrown;
        }else if (cadStyleType==StyleTypeEnum.UltraThinVeneer.code){
            return UTVeneer;
        }else if(cadStyleType==StyleTypeEnum.PlantingBridge.code){
            return ImplantBridge;
        }else if(cadStyleType==StyleTypeEnum.TOOTH_HIGH_INLAY_TYPE.code){
            return Onlay;
        }else{
            // Unmatched CAD codes fall back to Coping, so this method does not return null.
            return Coping;
        }
    }
}
