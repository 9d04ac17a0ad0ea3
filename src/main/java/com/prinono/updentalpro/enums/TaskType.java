/*
 * Kinds of task, each pairing a string code with the software it belongs to, with getByCode
 * mapping a code back to its constant. The pairing is set per constant and does not follow the
 * names, e.g. up3dModelEditor maps to MODEL_REPAIR and up3dDieSplit to MODEL_EDITOR.
 */
package com.prinono.updentalpro.enums;

import com.prinono.updentalpro.enums.software.SoftWare;

public enum TaskType {

    CHAIR_CAD_UPLOAD("chairCadUpload", SoftWareType.CADCAM),
    CAM_C420_UPLOAD("camC420Upload", SoftWareType.CADCAM),
    CAD_UPLOAD("cadUpload", SoftWareType.DESIGNER),
    /**
     * The only task with no software type, so readers of softWareType must handle null here.
     */
    SYS_MODEL_DOWNLOAD("sysModelDownload", null),
    CAM_UPLOAD("camUpload", SoftWareType.UP_CAM),
    SCAN_INTRAORAL_UPLOAD("scanIntraoralUpload", SoftWareType.INTRAORAL_ORDER),
    SCAN_UPLOAD("scanUpload", SoftWareType.SCANNER),
    CROWN_GENERATOR("crownGenerator", SoftWareType.CROWN_GENERATOR),
    UP3D_MODEL_EDITOR("up3dModelEditor", SoftWareType.MODEL_REPAIR),
    UP3D_DIE_SPLIT("up3dDieSplit", SoftWareType.MODEL_EDITOR),
    UP3D_ORTHO_SIMULATOR("up3dOrthoSimulator", SoftWareType.UP3D_ORTHO_SIMULATOR),
    UP3D_ORTHO_GRINDGUARD("up3dOrthoGrindGuard", SoftWareType.UP3D_GRINDGUARD),
    MARGIN_LINE("marginLine", SoftWareType.MARGIN_LINE),
    UP_ANALYSER("UPAnalyser",SoftWareType.UP_ANALYSER),
    UP3D_INVISIBLE_ORTHO("up3dInvisibleOrtho",SoftWareType.INVISIBLEORTHODONTICS),
    AI_CROWN("aiCrown",SoftWareType.AI_CROWN);

    public String code;
    public SoftWare softWareType;

    TaskType(String code, SoftWare softWareType) {
        this.code = code;
        this.softWareType = softWareType;
    }

    /**
     * Exact, case-sensitive scan, so "UPAnalyser" must match as written; an unknown or null code
     * returns null.
     */
    public static TaskType getByCode(String code) {
        for (TaskType taskType : TaskType.values()) {
            if (taskType.code.equals(code)) {
                return taskType;
            }
        }
        return null;
    }

}
