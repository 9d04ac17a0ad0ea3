/*
 * Registers the known software kinds as interface constants, each built from a numeric code and a
 * name, and resolves a code back to its constant through reflection over those fields. Codes run
 * from 0 to 24 with 2 and 11 unused, and no two constants share a code. getByCode returns the
 * matching constant as SoftWare, or a placeholder with code -1 when nothing matches.
 */
package com.prinono.updentalpro.enums;

import com.prinono.updentalpro.enums.software.CadCamSoftWare;
import com.prinono.updentalpro.enums.software.CadSoftWare;
import com.prinono.updentalpro.enums.software.FileSoftWare;
import com.prinono.updentalpro.enums.software.GrindGuardSoftWare;
import com.prinono.updentalpro.enums.software.MarginLineSoftWare;
import com.prinono.updentalpro.enums.software.ModelEditorSoftWare;
import com.prinono.updentalpro.enums.software.ModelRepairSoftWare;
import com.prinono.updentalpro.enums.software.OrthoSimulatorSoftWare;
import com.prinono.updentalpro.enums.software.ScanSoftWare;
import com.prinono.updentalpro.enums.software.SoftWare;
import com.prinono.updentalpro.enums.software.UpCamSoftWare;

import java.lang.reflect.Field;

public interface SoftWareType {

    /**
     * Interface fields are implicitly public, static and final, which is what lets getByCode read
     * every constant through reflection without access errors.
     */
    FileSoftWare FILE = new FileSoftWare(0,"FILE");

    CadSoftWare DESIGNER = new CadSoftWare(1, "Designer");

    CadCamSoftWare CADCAM = new CadCamSoftWare(3, "CADCAM");

    ModelRepairSoftWare MODEL_REPAIR = new ModelRepairSoftWare(4, "ModelRepair");

    OrthoSimulatorSoftWare UP3D_ORTHO_SIMULATOR = new OrthoSimulatorSoftWare(5, "UP3DOrthoSimulator");

    ModelEditorSoftWare MODEL_EDITOR = new ModelEditorSoftWare(6, "ModelEditor");

    CadSoftWare CROWN_GENERATOR = new CadSoftWare(7, "CrownGenerator");

    GrindGuardSoftWare UP3D_GRINDGUARD = new GrindGuardSoftWare(8, "UP3DGrindGuard");

    SoftWare UP_VIEWER = new SoftWare(9, "UpViewer");

    UpCamSoftWare UP_CAM = new UpCamSoftWare(10, "UPCam");


    ScanSoftWare SCANNER = new ScanSoftWare(12, "Scanner");

    ScanSoftWare INTRAORAL_ORDER = new ScanSoftWare(13, "IntraoralOrder");

    OrthoSimulatorSoftWare INVISIBLEORTHODONTICS = new OrthoSimulatorSoftWare(14, "InvisibleOrthodontics");

    SoftWare UP_ANALYSER = new SoftWare(15, "UPAnalyser");

    MarginLineSoftWare MARGIN_LINE = new MarginLineSoftWare(16, "MarginLine");

    CadSoftWare AI_CROWN = new CadSoftWare(17, "aiCrown");

    CadSoftWare EXO_CAD = new CadSoftWare(18, "exoCad");

    ModelEditorSoftWare DS_FILE = new ModelEditorSoftWare(19, "dsFile");

    CadSoftWare THREE_SHAPE = new CadSoftWare(20, "threeShape");

    MarginLineSoftWare ONLINE_MARGIN_LINE = new MarginLineSoftWare(21, "margin");

    CadCamSoftWare DentureCAD = new CadCamSoftWare(22, "DentureCAD");

    FileSoftWare GingivalDrainage = new FileSoftWare(23, "GingivalDrainage");

    ModelEditorSoftWare DepressedGums = new ModelEditorSoftWare(24, "DepressedGums");


    /**
     * Walks the declared fields in whatever order reflection returns them and takes the first
     * SoftWare value whose code matches; since every code here is unique, that order does not
     * change the result.
     */
    static SoftWare getByCode(int code) {

        // Default for a code with no constant, such as 2 or 11: a new SoftWare with code -1, so
        // the method never returns null and callers must check the code instead.
        SoftWare res = new SoftWare(-1, "");
        Field[] declaredFields = SoftWareType.class.getDeclaredFields();
        for (Field field : declaredFields) {
            try {
                // The fields are static, so the argument to get is ignored; any object or null
                // would read the same value.
                Object o = field.get(SoftWareType.class);
                // Values that are not SoftWare are skipped; the int argument is autoboxed to
                // Integer for the equals comparison.
                if (o instanceof SoftWare) {
                    SoftWare item = (SoftWare) o;
                    if (item.getCode().equals(code)) {
                        res = item;
                        break;
                    }
                }
            } catch (IllegalAccessException e) {
                // ignore
            }
        }
        return res;
    }
}
