package com.prinono.updentalpro.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.service.OSSService;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import lombok.SneakyThrows;

public class FileUtil {

    public static void writeToFile(String content, File file) throws IOException {
        if (file.getParentFile() != null) {
            Files.createDirectories(file.getParentFile().toPath());
        }
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * 扩展名(不含点)
     */
    public static String getExtensionByName(String fileName) {
        int index = fileName.lastIndexOf('.');
        return index < 0 ? "" : fileName.substring(index + 1);
    }

    public static String getFileExtensionByUrl(String url) {
        if (url == null) {
            return null;
        }
        int query = url.indexOf('?');
        return getExtensionByName(AliFileUtil.getFileNameByPath(query < 0 ? url : url.substring(0, query)));
    }

    public static String getFileNameByPath(String path) {
        return AliFileUtil.getFileNameByPath(path);
    }

    /**
     * 边缘线 xyz(首行牙位, 其余每行 x y z) 转为 json: {"teethId":[牙位], "牙位":[[x,y,z],...]}
     */
    public static String convertToJson(String xyz) {
        JSONObject json = new JSONObject(true);
        json.put("teethId", new JSONArray());
        addTooth(json, xyz);
        return json.toJSONString();
    }

    /**
     * 多个 xyz 文件(minio 路径)合并为一个边缘线 json
     */
    public static String convertToJson(List<String> xyzPaths) {
        OSSService ossService = SpringContextHolder.getBean(OSSService.class);
        JSONObject json = new JSONObject(true);
        json.put("teethId", new JSONArray());
        for (String path : xyzPaths) {
            addTooth(json, new String(ossService.getByte(path), StandardCharsets.UTF_8));
        }
        return json.toJSONString();
    }

    private static void addTooth(JSONObject json, String xyz) {
        String[] lines = xyz.trim().split("\\r?\\n");
        Integer toothId = Integer.valueOf(lines[0].trim());
        JSONArray points = new JSONArray();
        for (int i = 1; i < lines.length; i++) {
            String[] values = lines[i].trim().split("\\s+");
            if (values.length < 3) {
                continue;
            }
            JSONArray point = new JSONArray();
            for (int j = 0; j < 3; j++) {
                point.add(new BigDecimal(values[j]));
            }
            points.add(point);
        }
        json.getJSONArray("teethId").add(toothId);
        json.put(String.valueOf(toothId), points);
    }

    /**
     * 压缩目录, 返回压缩包路径
     */
    public static String zipDirectory(String sourceDir, String zipPath) {
        Path source = Paths.get(sourceDir);
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(Paths.get(zipPath)));
             Stream<Path> paths = Files.walk(source)) {
            for (Path path : (Iterable<Path>) paths.filter(Files::isRegularFile)::iterator) {
                zos.putNextEntry(new ZipEntry(source.relativize(path).toString().replace('\\', '/')));
                Files.copy(path, zos);
                zos.closeEntry();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return zipPath;
    }

    public static void unzipFile(File zipFile, File destDir) throws IOException {
        Path dest = destDir.toPath().toAbsolutePath().normalize();
        try (ZipInputStream zis = new ZipInputStream(Files.newInputStream(zipFile.toPath()))) {
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                Path target = dest.resolve(entry.getName()).normalize();
                if (!target.startsWith(dest)) {
                    throw new IOException("非法的压缩包路径: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    Files.createDirectories(target);
                    continue;
                }
                Files.createDirectories(target.getParent());
                Files.copy(zis, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /**
     * 删除文件或目录(递归)
     */
    @SneakyThrows
    public static void deleteSneakyThrow(File... files) {
        for (File file : files) {
            if (file == null || !file.exists()) {
                continue;
            }
            try (Stream<Path> paths = Files.walk(file.toPath())) {
                for (Path path : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                    Files.deleteIfExists(path);
                }
            }
        }
    }
}
