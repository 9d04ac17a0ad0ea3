package com.prinono.updentalpro.frame.helper;

import com.prinono.updentalpro.pojo.dto.MeshIOResult;
import com.sun.jna.Library;
import com.sun.jna.Native;
import com.sun.jna.NativeLibrary;
import com.sun.jna.Pointer;
import com.sun.jna.Structure;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 调用扫描软件安装目录下的 MeshIO 库解密 usmg 模型, 转为 ply 文件及纹理图片
 */
public class EncryptConvertUtil {

    private static final Logger log = LoggerFactory.getLogger(EncryptConvertUtil.class);

    private static final String LIBRARY = "MeshIO";

    public interface MeshIO extends Library {

        /**
         * 解密 usmg, 网格写入 buffer, 纹理图片写入 outDir
         *
         * @param auth   解密授权码
         * @param matrix 4x4 变换矩阵(列主序), 为空不变换
         */
        MeshIOResult ReadUsmg(String usmgPath, String auth, double[] matrix, String outDir, MeshBuffer buffer);

        void FreeMeshBuffer(MeshBuffer buffer);
    }

    public static class MeshBuffer extends Structure {
        public Pointer positions;
        public int vertexCount;
        public Pointer normals;
        public Pointer colors;
        public Pointer texCoords;
        public int texCoordCount;
        public Pointer indices;
        public int faceCount;

        @Override
        protected List<String> getFieldOrder() {
            return Arrays.asList("positions", "vertexCount", "normals", "colors", "texCoords", "texCoordCount", "indices", "faceCount");
        }

        private MeshData toMeshData() {
            MeshData mesh = new MeshData();
            mesh.setPositions(positions.getFloatArray(0, vertexCount * 3));
            mesh.setIndices(indices.getIntArray(0, faceCount * 3));
            mesh.setNormals(normals == null ? null : normals.getFloatArray(0, vertexCount * 3));
            mesh.setColors(colors == null ? null : colors.getFloatArray(0, vertexCount * 3));
            mesh.setTexCoords(texCoords == null ? null : texCoords.getFloatArray(0, texCoordCount * 2));
            return mesh;
        }
    }

    public static TransPlyDto encryptAndTransfer(byte[] usmgBytes, String fileName, String dllPath, String auth) throws IOException {
        return encryptAndTransferV2(usmgBytes, fileName, dllPath, auth, null);
    }

    public static TransPlyDto encryptAndTransferV2(byte[] usmgBytes, String fileName, String dllPath, String auth, double[] matrix) throws IOException {
        Path outDir = Files.createTempDirectory("usmg");
        Path usmg = outDir.resolve(fileName);
        Files.write(usmg, usmgBytes);
        return transfer(usmg.toString(), fileName, outDir, dllPath, auth, matrix);
    }

    public static TransPlyDto encryptAndTransfer(String usmgPath, String fileName, String dllPath, String auth) throws IOException {
        return transfer(usmgPath, fileName, Files.createTempDirectory("usmg"), dllPath, auth, null);
    }

    /**
     * @return 转换结果, 库返回失败时为 null
     */
    private static TransPlyDto transfer(String usmgPath, String fileName, Path outDir, String dllPath, String auth, double[] matrix) throws IOException {
        MeshIO meshIO;
        MeshIOResult result;
        MeshBuffer buffer = new MeshBuffer();
        try {
            NativeLibrary.addSearchPath(LIBRARY, dllPath);
            meshIO = Native.load(LIBRARY, MeshIO.class);
            result = meshIO.ReadUsmg(usmgPath, auth, matrix, outDir.toString(), buffer);
        } catch (UnsatisfiedLinkError e) {
            throw new IOException("调用MeshIO库失败, 目录: " + dllPath, e);
        }
        try {
            if (!result.isSuccess()) {
                log.error("usmg解密失败: {}", usmgPath);
                return null;
            }
            MeshData mesh = buffer.toMeshData();
            mesh.setTextureName(result.textureName == null ? null : result.textureName.getString(0, "UTF-8"));
            File ply = outDir.resolve(fileName.split("\\.")[0] + ".ply").toFile();
            PLYWriter.writeBinary(ply, mesh);
            TransPlyDto transPlyDto = new TransPlyDto();
            transPlyDto.setPlyLocalPath(ply.getAbsolutePath());
            if (mesh.getTextureName() != null) {
                transPlyDto.setImgLocalPath(outDir.resolve(mesh.getTextureName()).toString());
            }
            return transPlyDto;
        } finally {
            meshIO.FreeMeshBuffer(buffer);
        }
    }
}
