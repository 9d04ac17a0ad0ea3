/*
 * Maps integer option codes from order data to the codes expected downstream. Each static method
 * is a chain of equality tests that starts at 0 and returns 0 for unlisted input. The methods hold
 * no state and do not depend on call order. getIntraoralImplantType collapses the four implant
 * codes that getImplantType tells apart into one yes-or-no flag, so the two must list the same
 * codes to stay consistent.
 */
package com.prinono.updentalpro.util;

public class ParamConversionUtil {


    /**
     * type: 0蜡型 1模型 2蓝膜
     *
     * @param materialSourceEnum
     * @return
     */
    public static int getSourceType(int materialSourceEnum) {
        // Codes 1, 2 and 3 become 0, 1 and 2; 0 and any other code also give 0.
        int type = 0;
        if (materialSourceEnum == 1) {
            //蜡型
            type = 0;
        } else if (materialSourceEnum == 2) {
            //模型
            type = 1;
        } else if (materialSourceEnum == 3) {
            //蓝模
            type = 2;
        }
        return type;

    }


    /**
     * dentureType: 0:不带牙 1:带牙
     *
     * @param dentureTypeEnum
     * @return
     */
    public static int getDentureType(int dentureTypeEnum) {
        // 2 gives 1; 1, 0 and all unlisted codes give 0.
        int dentureType = 0;
        if (dentureTypeEnum == 1) {
            dentureType = 0;
        } else if (dentureTypeEnum == 2) {
            dentureType = 1;
        }
        return dentureType;
    }


    /**
     * 对颌类型
     * (0:无,1:单冠对颌,2:对颌,3:无牙颌,4:咬合垫,5:无对颌)
     * <p>
     * （0-无，1-单冠对颌，2-对颌，3-无牙颌、4-对颌边界优化1、5-对颌边界优化2、
     * 6-无对颌，7-对颌+边界优化、8-无牙颌+边界优化、9-无支抗咬合垫、10-有支抗咬合垫、11-混凝土模型）
     *
     * @return
     */
    public static int getHasopposite(int op) {
        // Pairs 2 with 6 and 3 with 7 onto 1 and 2, skips output 4, and maps 11 to 9. For example,
        // input 10 gives 8 and input 11 gives 9. Inputs 0, 1 and unlisted codes give 0.
        int hasopposite = 0;
        if (op == 1) {
            hasopposite = 0;
        } else if (op == 2 || op == 6) {
            hasopposite = 1;
        } else if (op == 3 || op == 7) {
            hasopposite = 2;
        } else if (op == 4) {
            hasopposite = 3;
        } else if (op == 5) {
            hasopposite = 5;
        } else if (op == 8) {
            hasopposite = 6;
        } else if (op == 9) {
            hasopposite = 7;
        } else if (op == 10) {
            hasopposite = 8;
        } else if (op == 11) {
            hasopposite = 9;
        }
        return hasopposite;
    }


    /**
     * 正畸-是否有对颌
     * <p>
     * (0:无,1:有)0-不需要对颌 1-需要对颌
     *
     * @param op
     * @return
     */
    public static int getHasoppositeOrtho(int op) {
        // Only input 1 gives 1.
        int hasoppositeOrtho = 0;
        if (op == 1) {
            hasoppositeOrtho = 1;
        }
        return hasoppositeOrtho;
    }


    /**
     * 正畸-领-是否有对颌
     * <p>
     * ((0:不需要对颌1,:需要对颌2,:单冠对颌，3：对合优化，4：对合+边界优化)
     * 0-不需要对颌，1-需要对颌，2-单冠对颌，3-对合优化，4-对合+边界优化，5-无对颌+边界优化
     *
     * @param op
     * @return
     */
    public static int getHasoppositeJawOrtho(int op) {
        // 1, 2 and unlisted codes give 0; 3 gives 1, 4 gives 2, and 5 gives 6.
        int hasoppositeJawOrtho = 0;
        if (op == 1) {
            hasoppositeJawOrtho = 0;
        } else if (op == 2) {
            hasoppositeJawOrtho = 0;
        } else if (op == 3) {
            hasoppositeJawOrtho = 1;
        } else if (op == 4) {
            hasoppositeJawOrtho = 2;
        } else if (op == 5) {
            hasoppositeJawOrtho = 6;
        }
        return hasoppositeJawOrtho;
    }


    /**
     * 牙弓
     *
     * @param dentalArchEnum
     * @return
     */
    public static int getDentalArch(int dentalArchEnum) {
        // 2 gives 1; 1 and every other code give 0.
        int dentalArch = 0;
        //上牙弓
        if (dentalArchEnum == 1) {
            dentalArch = 0;
        }
        //下牙弓
        else if (dentalArchEnum == 2) {
            dentalArch = 1;
        }
        return dentalArch;
    }


    /**
     * 口扫-种植体类型(0:基台,1:定位杆)= 13,基台
     * 19磨牙带钉
     * 15:上颌孔位21
     * 16:下颌孔位21
     *
     * @param materialSourceEnum
     * @return
     */
    public static Integer getImplantType(long materialSourceEnum) {
        // Codes 13, 19, 15 and 16 give 1, 2, 3 and 4; any other long value gives 0, and the boxed
        // result is never null.
        int implantType = 0;
        //基台
        if (materialSourceEnum == 13) {//CimObjectType
            implantType = 1; //IntraoralType
        }
        //磨牙带钉
        else if (materialSourceEnum == 19) {
            implantType = 2;
        } else if (materialSourceEnum == 15) {
            implantType = 3;
        } else if (materialSourceEnum == 16) {
            implantType = 4;
        }
        return implantType;
    }


    /**
     * 口扫-种植体类型(0:普通,1:种植)
     *
     * @param
     * @return
     */
    public static Integer getIntraoralImplantType(long materialSourceEnum) {
        // Returns 1 exactly when getImplantType would return non-zero, so a new implant code added
        // there must be added here too.
        int implantType = 0;
        //基台
        if (materialSourceEnum == 13 || materialSourceEnum == 19 || materialSourceEnum == 15 || materialSourceEnum == 16) {//CimObjectType
            implantType = 1; //IntraoralType
        }
        return implantType;
    }


    /**
     * 口扫-邻面
     *
     * @param lmNoEnum
     * @return
     */
    public static int getScanAdjacent(int lmNoEnum) {
        // Each listed code drops by one, so 3 gives 2; unlisted codes give 0, the same as code 1.
        int scanAdjacent = 0;
        //边界优化
        if (lmNoEnum == 1) {
            scanAdjacent = 0;
        }
        //无邻面
        else if (lmNoEnum == 2) {
            scanAdjacent = 1;
        }
        //有邻面
        else if (lmNoEnum == 3) {
            scanAdjacent = 2;
        }
        return scanAdjacent;
    }


    /**
     * 口扫-基牙预备类型
     * 1-全冠
     * 2-桩核(单独不自动出冠)
     * 3-后牙全瓷
     * 4-贴面
     * 5-覆盖式贴面
     * 6-高嵌体
     * 7-嵌体
     * 8-种植基台
     * 9-种植基台+粘接基底
     * 10-桩核及出全冠
     * 11-后牙全瓷6/5
     * 13-定位杆(2.0 3.0)
     * 14-冠桥(前牙)
     * 15-冠桥(后牙)
     *
     * @return
     */
    public static int getPreparationType(int op) {
        // Input 3 gives 5 and 4 gives 3, while 10 to 12 give 13 to 15. Outputs 4, 11 and 12 are
        // never produced, and unlisted input gives 0.
        int preparationType = 0;
        if (op == 1) {
            preparationType = 1;
        } else if (op == 2) {
            preparationType = 2;
        } else if (op == 3) {
            preparationType = 5;
        } else if (op == 4) {
            preparationType = 3;
        } else if (op == 5) {
            preparationType = 7;
        } else if (op == 6) {
            preparationType = 6;
        } else if (op == 7) {
            preparationType = 8;
        } else if (op == 8) {
            preparationType = 9;
        } else if (op == 9) {
            preparationType = 10;
        } else if (op == 10) {
            preparationType = 13;
        } else if (op == 11) {
            preparationType = 14;
        } else if (op == 12) {
            preparationType = 15;
        }
        return preparationType;
    }

}
