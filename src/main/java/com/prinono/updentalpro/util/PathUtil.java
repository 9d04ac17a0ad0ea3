/*
 * Builds workspace file paths as strings by concatenation, with no file-system access.
 * camWorkSpace and dentureWorkSpace are the two roots. The other path methods append fixed folder
 * names, ids and file names to a root or to the output folder under it, so each directory result
 * ends in a forward slash ready for a name. getPath turns backslashes into slashes and collapses
 * doubled slashes, and getLocalPath converts the result back to backslashes.
 */
package com.prinono.updentalpro.util;

public class PathUtil {

    public static String camOrderWork(String workspace, String patientLocalName) {
        return camWorkSpace(workspace, patientLocalName) + "UP_OutputFile/";
    }


    public static String camCallBackJson(String workspace, String patientLocalName, String startVersion) {
        // A null startVersion is concatenated as the text "null" rather than failing.
        return PathUtil.camOrderWork(workspace, patientLocalName) + "callBack_" + startVersion + ".json";
    }


    public static String camModelZip(String workspace, String patientLocalName, Long modelId) {
        return camWorkSpace(workspace, patientLocalName) + "UP_SourceFile/" + modelId + ".zip";
    }

    public static String camModel(String workspace, String patientLocalName, Long modelId, String fileName) {
        return camWorkSpace(workspace, patientLocalName) + "UP_SourceFile/" + modelId + "/" + fileName;
    }

    public static String camTempZip(String workspace, String patientLocalName, Long camId) {
        return camOrderWork(workspace, patientLocalName) + camId + ".zip";
    }


    public static String camTemp(String workspace, String patientLocalName, Long camId) {
        return PathUtil.camOrderWork(workspace, patientLocalName) + "Orders/" + camId + "/";
    }


    public static String camWorkSpace(String workspace, String patientLocalName) {
        // Only workspace goes through getPath; patientLocalName is appended as given, so
        // separators inside it are not normalised.
        return PathUtil.getPath(workspace) + "/updentalOrder/" + patientLocalName + "/UPCAM/";
    }


    public static String dentureWorkSpace(String workspace, String patientLocalName) {
        // Unlike camWorkSpace, no updentalOrder segment sits between the workspace and the patient
        // folder.
        return PathUtil.getPath(workspace) + "/" + patientLocalName + "/DentureCAD/";
    }


    public static String dentureOrderWork(String workspace, String patientLocalName) {
        return dentureWorkSpace(workspace, patientLocalName) + "UP_OutputFile/";
    }

    public static String dentureTempPath(String workspace, String patientLocalName) {
        return dentureWorkSpace(workspace, patientLocalName) + "UP_Temp/";
    }

    public static String dentureSourcePath(String workspace, String patientLocalName) {
        return dentureWorkSpace(workspace, patientLocalName) + "UP_SourceFile/";
    }

    public static String dentureCallBackJson(String workspace, String patientLocalName, Integer startVersion) {
        return PathUtil.dentureOrderWork(workspace, patientLocalName) + "callBack_" + startVersion + ".json";
    }

    public static String dentureWritePathLocator(String workspace, String patientLocalName) {
        return PathUtil.dentureWorkSpace(workspace, patientLocalName) + "PathLocator.json";
    }


    public static String dentureWritePath(String softPath, String name) {
        // softPath is not normalised, so it must already end in a separator or the folder name
        // runs onto its last segment.
        return softPath + "sorealStartUp/" + name;
    }

    public static String camWritePath(String softPath, String name) {
        return softPath + "UPlinkStartUp/" + name;
    }

    public static String getPath(String path) {
        return path.replaceAll("\\\\", "/").replaceAll("//", "/");
    }

    public static String getLocalPath(String path) {
        if (path == null) {
            return null;
        }
        return PathUtil.getPath(path).replace("/", "\\");
    }


    public static String getUploadOssPath(Long orderId, Long modelId, String modelStlName, Long sourceVersion) {
        // Builds a relative key with forward slashes and no leading slash, one folder level per id
        // and per source version.
        return "up3dlink/localnet/" + orderId + "/" + modelId + "/" + sourceVersion + "/" + modelStlName;
    }

    public static String getFilename(String path) {
        String rePath = PathUtil.getPath(path);

        int index = rePath.lastIndexOf("/");
        // With no separator the input is returned as is; a path ending in a separator yields an
        // empty name.
        if (index < 0) {
            return path;
        }
        return rePath.substring(index + 1);
    }


}
