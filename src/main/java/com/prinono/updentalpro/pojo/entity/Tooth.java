/*
 * Holds one tooth record linked by IDs to an order, model, brand, material and color. convertTooth
 * sets the number field and returns it, rewriting it through IdentityTrans when the genre code
 * matches.
 */
package com.prinono.updentalpro.pojo.entity;

import com.anwen.mongo.annotation.ID;
import com.anwen.mongo.enums.IdTypeEnum;
import com.prinono.updentalpro.enums.GenreEnum;
import com.prinono.updentalpro.util.IdentityTrans;
import lombok.Data;

import java.util.Objects;

@Data
public class Tooth {

    /**
     * Marked for automatic ID assignment by the Mongo mapping annotation.
     */
    @ID(type = IdTypeEnum.AUTO)
    private Long id;
    private Long publicToothId;
    private Long orderId;
    private Long modelId;
    private Long brandId;
    private Long materialId;
    private Long colorId;
    private String number;

    private Integer repairType;
    private Integer status;
    private Boolean isExist;
    /**
     * Starts false, so a new tooth counts as not external until set.
     */
    private Boolean isExternal = false;
    private String dirJson;


    /** Stores the tooth number, converted to the numbering scheme selected by ifGenre (3 or 4). */
    public String convertTooth(String number, Integer ifGenre){
        // With no genre code, the raw number is stored and returned before any parsing.
        if (Objects.isNull(ifGenre)){
            this.number = number;
            return this.number;
        }else {
            this.number= number;
        }
        // Both branches parse the number as an int, so non-numeric text throws after the raw value
        // is stored; any other code keeps the raw number.
        if (ifGenre.equals(GenreEnum.UNN.code)){
            this.number = String.valueOf(IdentityTrans.fileNumberTrans2(Integer.parseInt(number)));
        }else if (ifGenre.equals(GenreEnum.NUM.code)){
            this.number = IdentityTrans.fileNum(Integer.parseInt(number));
        }
        return this.number;
    }

}
