/*
 * Records where a blank came from as an integer source code. Three static helpers each build a
 * fresh, fixed list of source codes for filtering, and the helpers' lists overlap.
 */
package com.prinono.updentalpro.enums;

import java.util.ArrayList;
import java.util.List;

public enum BlankResourceEnum {
    /** 老rd添加*/
    NEWMILLING(0),
    /** 新rd创建*/
    CREATE(1),
    /** CADCAM生成*/
    CADCAM_GENERATE(2),
    /** 旧数据转换*/
    EXPATRIATE(3),
    /** UpCAM生成*/
    UPCAM_GENERATE(4),
    /** 自动排版生成*/
    AUTONEST_GENERATE(5),
    /** 自动排版虚拟*/
    AUTONEST_VIRTUALLY(6),
    /** 自动排版临时*/
    AUTONEST_TEMP(7),
    /** 全口基台区域*/
    FULL_MOUTH(8);

    public int resource;

    BlankResourceEnum(int resource) {
        this.resource = resource;
    }
    
    /**
     * Returns a new list [1, 5], holding the CREATE and AUTONEST_GENERATE codes.
     */
    public static List<Integer> getAutoCamResource() {
    	List<Integer> resource = new ArrayList<>();
        resource.add(CREATE.resource);
        resource.add(AUTONEST_GENERATE.resource);
        return resource;
    };
    
    /**
     * Same as the auto-CAM list plus AUTONEST_TEMP, giving [1, 5, 7].
     */
    public static List<Integer> getPreAutoCamResource() {
    	List<Integer> resource = new ArrayList<>();
        resource.add(CREATE.resource);
        resource.add(AUTONEST_GENERATE.resource);
        resource.add(AUTONEST_TEMP.resource);
        return resource;
    };
    
    /**
     * Returns [0, 6, 7], holding NEWMILLING, AUTONEST_VIRTUALLY and AUTONEST_TEMP. AUTONEST_TEMP
     * is the only code shared with the pre-auto-CAM list.
     */
    public static List<Integer> getPageNinResources() {
    	List<Integer> resource = new ArrayList<>();
        resource.add(NEWMILLING.resource);
        resource.add(AUTONEST_VIRTUALLY.resource);
        resource.add(AUTONEST_TEMP.resource);
        return resource;
    };
}
