/*
 * Exposes test HTTP endpoints under localNet/test that drive other services with fixed inputs.
 * Each equipment endpoint holds a JSON array of machine records and passes it through
 * buildReqDate, which wraps it as an encrypted, signed EncryptBaseInput. The result goes to
 * CncMessageDispatcher.saveEquipmentInfo. The upload endpoints move bytes into object storage:
 * either Base64 images posted by the client, or a fixed object copied between storage paths
 * through OSSService and an OssClient from PrivateOssClientFactory. testEncrypt checks a requested
 * library path against an install directory read from the registry before calling
 * EncryptConvertUtil, and deleteToken removes one registry value.
 */
package com.prinono.updentalpro.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.prinono.cnc.networkhandler.dispatcher.CncMessageDispatcher;
import com.prinono.cnc.networkhandler.model.request.SaveEquipmentInfoReq;
import com.prinono.cnc.networkhandler.utils.AesUtil;
import com.prinono.cnc.networkhandler.utils.DateUtil;
import com.prinono.cnc.networkhandler.utils.EncryptBaseInput;
import com.prinono.cnc.networkhandler.utils.Md5Util;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.R;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.frame.helper.EncryptConvertUtil;
import com.prinono.updentalpro.frame.helper.TransPlyDto;
import com.prinono.updentalpro.frame.oss.OssClient;
import com.prinono.updentalpro.frame.oss.PrivateOssClientFactory;
import com.prinono.updentalpro.pojo.request.EncryptTestReq;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.service.OemService;
import com.prinono.updentalpro.util.RegistryPath;
import com.prinono.updentalpro.util.RegistryUtil2;

import io.minio.errors.ErrorResponseException;
import io.minio.errors.InsufficientDataException;
import io.minio.errors.InternalException;
import io.minio.errors.InvalidResponseException;
import io.minio.errors.ServerException;
import io.minio.errors.XmlParserException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("localNet/test")
@Slf4j
public class TestController {

    /**
     * Used only by buildReqDate to turn the Gson-built JSON back into the generic EncryptBaseInput
     * type.
     */
    @Autowired
    private ObjectMapper objectMapper;

    /**
     * Receives every equipment payload built in this controller; the endpoints return success only
     * if saveEquipmentInfo returns without throwing.
     */
    @Autowired
    private CncMessageDispatcher cncMessageDispatcher;

    @Autowired
    private OSSService ossService;

    /**
     * Supplies the OssClient used by upload1, fetched per call through getObject rather than held
     * as a field.
     */
    @Autowired
    private PrivateOssClientFactory privateOssClientFactory;

    /**
     * Its oemMark, upper-cased, selects the RegistryPath entry that testEncrypt uses to locate the
     * install directory.
     */
    @Autowired
    private OemService oemService;

    /**
     * Sends a single equipment record through the same encrypt-and-sign path that a real device
     * request would take.
     */
    @GetMapping("saveC42")
    public R saveC42() throws JsonProcessingException {
        String data6 = "[\n" +
                "    {\n" +
                "        \"axes\": 5,\n" +
                "        \"cncMark\": \"1c1e03e998d247668e9bec3fd6b67163\",\n" +
                "        \"cncVersion\": \"2024.0229.1833.0\",\n" +
                "        \"companyInfoId\": 0,\n" +
                "        \"hardwareCode\": \"C4201_1\",\n" +
                "        \"jig\": 6,\n" +
                "        \"latitude\": 200,\n" +
                "        \"longitude\": 200,\n" +
                "        \"manufacturer\": \"UP3D\",\n" +
                "        \"model\": \"UPMILL C420\",\n" +
                "        \"subModel\": \"1-9-6\",\n" +
                "        \"type\": 1\n" +
                "    }\n" +
                "]";
        // buildReqDate can throw JsonProcessingException, which propagates out of the endpoint
        // instead of returning an R.
        cncMessageDispatcher.saveEquipmentInfo(buildReqDate(data6));
        return R.success();
    }

    @GetMapping("saveD500")
    public R saveD500() throws JsonProcessingException {
        String data6 = "[\n" +
                "    {\n" +
                "        \"axes\": 5,\n" +
                "        \"cncMark\": \"1c1e03e998d247668e9bec3fd6b67163\",\n" +
                "        \"cncVersion\": \"2024.0229.1833.0\",\n" +
                "        \"companyInfoId\": 0,\n" +
                "        \"hardwareCode\": \"D500\",\n" +
                "        \"jig\": 6,\n" +
                "        \"latitude\": 200,\n" +
                "        \"longitude\": 200,\n" +
                "        \"manufacturer\": \"UP3D\",\n" +
                "        \"model\": \"D500\",\n" +
                "        \"subModel\": \"2-17\",\n" +
                "        \"type\": 1\n" +
                "    }\n" +
                "]";
        cncMessageDispatcher.saveEquipmentInfo(buildReqDate(data6));
        return R.success();
    }

    /**
     * Same flow as saveC42, with a different hardware code, model and sub-model in the record.
     */
    @GetMapping("saveDC")
    public R saveDC() throws JsonProcessingException {
        String data6 = "[\n" +
                "    {\n" +
                "        \"axes\": 5,\n" +
                "        \"cncMark\": \"1c1e03e998d247668e9bec3fd6b67163\",\n" +
                "        \"cncVersion\": \"2024.0229.1833.0\",\n" +
                "        \"companyInfoId\": 0,\n" +
                "        \"hardwareCode\": \"P53G10_22_1\",\n" +
                "        \"jig\": 6,\n" +
                "        \"latitude\": 200,\n" +
                "        \"longitude\": 200,\n" +
                "        \"manufacturer\": \"UP3D\",\n" +
                "        \"model\": \"UPMILL P5\",\n" +
                "        \"subModel\": \"2-7-4\",\n" +
                "        \"type\": 1\n" +
                "    },\n" +
                "]";
        cncMessageDispatcher.saveEquipmentInfo(buildReqDate(data6));
        return R.success();
    }

    @GetMapping("saveP55D")
    public R saveP55D() throws JsonProcessingException {
        String data6 = "[\n" +
                "    {\n" +
                "        \"axes\": 5,\n" +
                "        \"cncMark\": \"1c1e03e998d247668e9bec3fd6b67163\",\n" +
                "        \"cncVersion\": \"2024.0229.1833.0\",\n" +
                "        \"companyInfoId\": 0,\n" +
                "        \"hardwareCode\": \"P55D\",\n" +
                "        \"jig\": 6,\n" +
                "        \"latitude\": 200,\n" +
                "        \"longitude\": 200,\n" +
                "        \"manufacturer\": \"UP3D\",\n" +
                "        \"model\": \"UPMILL P5\",\n" +
                "        \"subModel\": \"2-14\",\n" +
                "        \"type\": 1\n" +
                "    },\n" +
                "]";
        cncMessageDispatcher.saveEquipmentInfo(buildReqDate(data6));
        return R.success();
    }

    /**
     * Sends seven records in one array; they do not all share the same cncMark, cncVersion or
     * companyInfoId.
     */
    @GetMapping("saveAllEquipment")
    public R saveAllEquipment() throws JsonProcessingException {
        String data6 = "[{\"axes\":5,\"cncMark\":\"1c1e03e998d247668e9bec3fd6b67163\",\"cncVersion\":\"2024.0229.1833.0\",\"companyInfoId\":0,\"hardwareCode\":\"P53G10_22_1\",\"jig\":6,\"latitude\":200,\"longitude\":200,\"manufacturer\":\"UP3D\",\"model\":\"UPMILL P5\",\"subModel\":\"2-7-4\",\"type\":1},{\"axes\":5,\"cncMark\":\"1c1e03e998d247668e9bec3fd6b67163\",\"cncVersion\":\"2024.0229.1833.0\",\"companyInfoId\":0,\"hardwareCode\":\"C4201_1\",\"jig\":6,\"latitude\":200,\"longitude\":200,\"manufacturer\":\"UP3D\",\"model\":\"UPMILL C420\",\"subModel\":\"1-9-6\",\"type\":1},{\"axes\":5,\"cncMark\":\"1c1e03e998d247668e9bec3fd6b67163\",\"cncVersion\":\"2024.0229.1833.0\",\"companyInfoId\":0,\"hardwareCode\":\"G10-1-1\",\"jig\":6,\"latitude\":200,\"longitude\":200,\"manufacturer\":\"UP3D\",\"model\":\"UPMILL P5\",\"subModel\":\"2-4-4\",\"type\":1},{\"axes\":5,\"cncMark\":\"2ca4553725f2456a9564303f61a44ce4\",\"cncVersion\":\"2024.0918.0637.0\",\"companyInfoId\":-1,\"hardwareCode\":\"P54D001\",\"jig\":6,\"latitude\":200,\"longitude\":200,\"manufacturer\":\"UP3D\",\"model\":\"UPMILL P5\",\"subModel\":\"2-11-4\",\"type\":1},{\"axes\":5,\"cncMark\":\"2ca4553725f2456a9564303f61a44ce4\",\"cncVersion\":\"2024.0918.0637.0\",\"companyInfoId\":-1,\"hardwareCode\":\"P55D001\",\"jig\":6,\"latitude\":200,\"longitude\":200,\"manufacturer\":\"UP3D\",\"model\":\"UPMILL P5\",\"subModel\":\"2-14\",\"type\":1},{\"axes\":5,\"cncMark\":\"1c1e03e998d247668e9bec3fd6b67163\",\"cncVersion\":\"2024.0229.1833.0\",\"companyInfoId\":0,\"hardwareCode\":\"P55W\",\"jig\":6,\"latitude\":200,\"longitude\":200,\"manufacturer\":\"UP3D\",\"model\":\"UPMILL P5\",\"subModel\":\"2-15\",\"type\":1},{\"axes\":5,\"cncMark\":\"1c1e03e998d247668e9bec3fd6b67163\",\"cncVersion\":\"2024.0229.1833.0\",\"companyInfoId\":0,\"hardwareCode\":\"D500\",\"jig\":6,\"latitude\":200,\"longitude\":200,\"manufacturer\":\"UP3D\",\"model\":\"UPMILL P5\",\"subModel\":\"2-17\",\"type\":1}]";
        cncMessageDispatcher.saveEquipmentInfo(buildReqDate(data6));
        return R.success();
    }




    /**
     * Builds the encrypted request envelope from plain JSON text. It takes a timestamp,
     * AES-encrypts the text, and signs both values with MD5. It then round-trips the three fields
     * through JSON so that Jackson produces a typed EncryptBaseInput.
     */
    public EncryptBaseInput<List<SaveEquipmentInfoReq>> buildReqDate(String data) throws JsonProcessingException {
        // The same t value goes into both the signature string and the envelope, so it is read
        // once.
        int t =  DateUtil.nowByStamp();
        Map<String, Object> map = new HashMap<>();
        String eData = AesUtil.encrypt(data);
        StringBuffer md5Sb = new StringBuffer();
        // The signed text has no separator between the timestamp and the next label; for t =
        // 1700000000 it reads t:1700000000eData: followed by the ciphertext. Any verifier must
        // rebuild exactly this string.
        md5Sb.append("t:").append(t).append("eData:").append(eData);
        String sing = Md5Util.md5Nokey(md5Sb.toString());

        map.put("eData", eData);
        // The map key is sig, matching the field name that EncryptBaseInput is deserialized from.
        map.put("sig", sing);
        map.put("t", t);
        // Gson serializes the map, and Jackson then reads it back with a TypeReference so the
        // generic List<SaveEquipmentInfoReq> parameter survives erasure.
        Gson gson = new Gson();
        String jsonString = gson.toJson(map);
        return objectMapper.readValue(jsonString,
                new TypeReference<EncryptBaseInput<List<SaveEquipmentInfoReq>>>() {});
    }

    /**
     * Decodes each posted Base64 image and uploads it as its own object; an empty images list
     * uploads nothing and still returns success.
     */
    @PostMapping("uploadImage")
    public R uploadImage(@RequestBody ImageReq images) {

        for (Image image : images.getImages()) {
            // A fresh UUID directory per image keeps objects from overwriting each other, even
            // though every file is named image.jpg.
            String path = "chairNcImage/" + UUID.randomUUID() + "/" + "image.jpg";
            // Base64.getDecoder uses the basic alphabet and throws IllegalArgumentException on
            // characters outside it, which aborts the remaining images.
            byte[] imageBytes = Base64.getDecoder().decode(image.getImage());
            ossService.upload(new ByteArrayInputStream(imageBytes), path);
        }
        return R.success();
    }


    /**
     * Reads one fixed object from the MinIO path through OSSService, then writes it to the target
     * path through OSSService and again through the private OssClient.
     */
    @GetMapping("/testUpload1")
    public R<Void> upload1() throws ServerException, InsufficientDataException,
            ErrorResponseException, IOException, NoSuchAlgorithmException,
            InvalidKeyException, InvalidResponseException, XmlParserException,
            InternalException {
        // Minio上传
        String minioPath = "up3d-local-bucket/updental/7/67d0c330-46f4-4193-b22c-48050bfc7b68/未知患者2.zip";
        String ossPath = "up3dlink/localnet/7/46/1748327623/未知患者2.zip";
        // The stream is closed explicitly at the end of the method, since it is not opened in a
        // try-with-resources block.
        InputStream inputStream = ossService.getInputStream(minioPath);
        ossService.upload(inputStream, ossPath);
        // ali上传
        OssClient ossClient = privateOssClientFactory.getObject();
        ossClient.uploadFile(ossPath, inputStream);
        // 关闭流
        inputStream.close();
        return R.success();
    }

    /**
     * Runs the same fixed transfer twice, once through transferMinioToAliOss and once through
     * transferMinioToAliOssNoAcc, so that the two variants can be compared in the logs.
     */
    @GetMapping("/testUpload2")
    public R<Void> upload2() throws ServerException, InsufficientDataException,
            ErrorResponseException, IOException, NoSuchAlgorithmException,
            InvalidKeyException, InvalidResponseException, XmlParserException,
            InternalException {
        String minioPath = "up3d-local-bucket/updental/1/00c5b43e7f0e418c935a1744739e6272/4.zip";
        String ossPath = "up3dlink/localnet/7/46/1748327623/未知患者2.zip";
        // Each transfer has its own try block, so a failure in the first still lets the second
        // run, and the endpoint returns success either way.
        try {
            ossService.transferMinioToAliOss(ossPath, minioPath,true);
            log.error("minio上传acc");
        } catch (Exception e) {
            log.error("minio上传acc失败: ", e);
        }
        try {
            ossService.transferMinioToAliOssNoAcc(ossPath, minioPath,true);
            log.error("minio上传无acc");
        } catch (Exception e) {
            log.error("minio上传无acc失败: ", e);
        }
        return R.success();

    }


    /**
     * Same flow as saveC42 for another hardware code, model and sub-model.
     */
    @GetMapping("saveC42Plus")
    public R saveC42Plus() throws JsonProcessingException {
        String data6 = "[\n" +
                "    {\n" +
                "        \"axes\": 5,\n" +
                "        \"cncMark\": \"1c1e03e998d247668e9bec3fd6b67163\",\n" +
                "        \"cncVersion\": \"2024.0229.1833.0\",\n" +
                "        \"companyInfoId\": 0,\n" +
                "        \"hardwareCode\": \"P42Plus\",\n" +
                "        \"jig\": 6,\n" +
                "        \"latitude\": 200,\n" +
                "        \"longitude\": 200,\n" +
                "        \"manufacturer\": \"UP3D\",\n" +
                "        \"model\": \"UPMILL P42Plus\",\n" +
                "        \"subModel\": \"1-18\",\n" +
                "        \"type\": 1\n" +
                "    }\n" +
                "]";
        cncMessageDispatcher.saveEquipmentInfo(buildReqDate(data6));
        return R.success();
    }

    @Data
    static class ImageReq {
        private List<Image> images;
    }

    /**
     * One Base64 image string; no data-URI prefix is stripped before decoding.
     */
    @Data
    static class Image {
        private String image;
    }




    /**
     * Converts a file through a native library, but only if that library sits under the scanning
     * software's bin directory, which is found through the registry.
     */
    @PostMapping("testEncrypt")
    public TransPlyDto testEncrypt(@RequestBody EncryptTestReq encryptTestReq) throws IOException, NoSuchFieldException, IllegalAccessException {
        // 只加载扫描软件安装目录下的 MeshIO 库
        RegistryPath registryPath = RegistryPath.getByName(oemService.oemMark().toUpperCase());
        // The install root comes from the registry key for the current OEM, and the fixed subpath
        // is appended with Windows separators. normalize removes any . and .. segments before the
        // comparison.
        Path binPath = Paths.get(RegistryUtil2.readKey(registryPath.getPath(), registryPath.getKey()) + "\\resources\\app\\public\\webToolkit\\bin").normalize();
        // Path.startsWith compares whole name elements rather than characters, so a sibling such
        // as bin2 does not match bin. Because the requested path is normalized first, a path such
        // as bin\..\other.dll becomes webToolkit\other.dll and is rejected.
        if (!Paths.get(encryptTestReq.getDllPath()).normalize().startsWith(binPath)) {
            throw new BusinessRuntimeException(StateCodeEnum.DATA_ERROR);
        }
        // The file name passed to the converter is the last element of usmgPath, taken through
        // File.getName.
        return EncryptConvertUtil.encryptAndTransfer(encryptTestReq.getUsmgPath(), new File(encryptTestReq.getUsmgPath()).getName(), encryptTestReq.getDllPath(), encryptTestReq.getAuth());
    }



    /**
     * Removes the value named T under the fixed registry key, then returns success without
     * checking the result.
     */
    @GetMapping("/deleteToken")
    public R<Void> deleteToken() {
        RegistryUtil2.deleteRegistryValue("Software\\LGINF\\Latest", "T");
        return R.success();
    }



}
