/*
 * Groups twelve orthodontic-simulation output types, each returned by its own default accessor.
 * values() calls the accessors in declaration order to build the list, and codes() maps that list
 * to codes. Because both go through the accessors, overriding one in an implementation changes
 * both results.
 */
package com.prinono.updentalpro.enums.software.sonresult;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

public interface OrthoSimulatorResult {

    default ScanResultEnum schemeDescription(){
        return ScanResultEnum.SCHEME_DESCRIPTION;
    }

    default ScanResultEnum toothMatrix(){
        return ScanResultEnum.TOOTH_MATRIX;
    }

    default ScanResultEnum upToothModel(){
        return ScanResultEnum.UP_TOOTH_MODEL;
    }

    default ScanResultEnum lowToothModel(){
        return ScanResultEnum.LOW_TOOTH_MODEL;
    }

    /**
     * RESULT_DATA is also listed by GrindGuardResult and MarginLineResult.
     */
    default ScanResultEnum resultData(){
        return ScanResultEnum.RESULT_DATA;
    }

    default ScanResultEnum upGumsStep(){
        return ScanResultEnum.UP_GUMS_STEP;
    }

    default ScanResultEnum lowGumsStep(){
        return ScanResultEnum.LOW_GUMS_STEP;
    }

    default ScanResultEnum toothMatrixStep(){
        return ScanResultEnum.TOOTH_MATRIX_STEP;
    }

    default ScanResultEnum upModelStep(){
        return ScanResultEnum.UP_MODEL_STEP;
    }

    default ScanResultEnum lowModelStep(){
        return ScanResultEnum.LOW_MODEL_STEP;
    }

    default ScanResultEnum up_model_target_bit_fusion(){
        return ScanResultEnum.UP_MODEL_TARGET_BIT_FUSION;
    }

    default ScanResultEnum low_model_target_bit_fusion(){
        return ScanResultEnum.LOW_MODEL_TARGET_BIT_FUSION;
    }

    /**
     * Up and low items sit side by side within each kind, for example upToothModel at index 2 and
     * lowToothModel at index 3. The five step entries occupy indexes 5 to 9, and the two target
     * bit fusion entries end the list at 10 and 11.
     */
    default List<ScanResultEnum> values(){
        List<ScanResultEnum> list = new ArrayList<>();
        list.add(schemeDescription());
        list.add(toothMatrix());
        list.add(upToothModel());
        list.add(lowToothModel());
        list.add(resultData());
        list.add(upGumsStep());
        list.add(lowGumsStep());
        list.add(toothMatrixStep());
        list.add(upModelStep());
        list.add(lowModelStep());
        list.add(up_model_target_bit_fusion());
        list.add(low_model_target_bit_fusion());
        return list;
    }

    /**
     * The result holds twelve codes, matching values() position for position.
     */
    default List<Integer> codes(){
        return this.values().stream().map(t->t.code).collect(Collectors.toList());
    }
}
