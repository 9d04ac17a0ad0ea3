/*
 * Reads one object from the configured MinIO bucket and parses it as a JSON object. Each call
 * builds a client from the endpoint, keys and bucket in the injected config, opens the object
 * named by the given key, and reads the whole stream as UTF-8 text before parsing. Any of the
 * caught MinIO, I/O or key errors is logged at info level and yields an empty JSONObject instead
 * of an exception, so callers get the same result for a failed read as for an empty JSON document.
 */
package com.prinono.updentalpro.frame.reader;

import com.alibaba.fastjson.JSONObject;
import com.prinono.updentalpro.config.MinIOConfig;

import io.minio.GetObjectArgs;
import io.minio.MinioClient;
import io.minio.errors.ErrorResponseException;
import io.minio.errors.InsufficientDataException;
import io.minio.errors.InternalException;
import io.minio.errors.InvalidResponseException;
import io.minio.errors.ServerException;
import io.minio.errors.XmlParserException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Scanner;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 基于MinIO存储桶构建的文件读取组件
 */
@Service
public class MinioFileReader {

    private static final Logger log = LoggerFactory.getLogger(MinioFileReader.class);

    @Autowired
    private MinIOConfig minIOConfig;

    public JSONObject readJsonFromMinioUrl(String uri) {
        // A new client is built on every call, so changes to the config values take effect on the
        // next read.
        MinioClient minioClient = MinioClient.builder()
                .endpoint(minIOConfig.getEndpoint())
                .credentials(minIOConfig.getAccessKey(), minIOConfig.getSecretKey())
                .build();

        try (InputStream objectInputStream = minioClient.getObject(
                GetObjectArgs.builder()
                        .bucket(minIOConfig.getBucket())
                        .object(uri)
                        .build())) {

            // 将InputStream转换为String并解析为JSONObject
            Scanner s = new Scanner(objectInputStream, String.valueOf(StandardCharsets.UTF_8)).useDelimiter("\\A");
            // The scanner's delimiter is \A, which matches only at the start of input, so next()
            // returns the whole stream as one token.
            String result = s.next();
            JSONObject res =JSONObject.parseObject(result);
            return res;
        } catch (ServerException e) {
            log.info("无法连接minio服务器");
        } catch (InsufficientDataException e) {
            log.info("数据不完整,文件大小异常");
        } catch (ErrorResponseException e) {
            log.info("响应错误");
        } catch (IOException e) {
            log.info("文件io错误");
        } catch (NoSuchAlgorithmException e) {
            log.info("加密算法异常");
        } catch (InvalidKeyException e) {
            log.info("key不合法异常");
        } catch (InvalidResponseException e) {
            log.info("响应非法异常");
        } catch (XmlParserException e) {
            log.info("xml解析失败异常");
        } catch (InternalException e) {
            log.info("网络异常");
        }
        // Reached only after one of the caught exceptions; callers always get a non-null object.
        return new JSONObject();
    }
}
