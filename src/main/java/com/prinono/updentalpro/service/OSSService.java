/*
 * Declares object storage work: transfers between AliOss and MinIO in both directions and to a
 * cloud MinIO bucket, plus uploads, downloads, deletions and JSON reads by path. Transfer methods
 * report a Boolean and take a directory flag, region or bucket name.
 */
package com.prinono.updentalpro.service;

import com.fasterxml.jackson.databind.JsonNode;

import io.minio.errors.ErrorResponseException;
import io.minio.errors.InsufficientDataException;
import io.minio.errors.InternalException;
import io.minio.errors.InvalidResponseException;
import io.minio.errors.ServerException;
import io.minio.errors.XmlParserException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * <p>
 *  服务类
 * </p>
 *
 */
public interface OSSService{

    Boolean transferAliossToMinio(String bucketName, String source, Boolean directory);

    Boolean transferAliOssToMinioV2(String bucketName, String source, Boolean directory);

    Boolean transferMinioToAliOss(String localPath, String objectPrefix, Boolean directory);

    Boolean transferMinioToAliOssByRegion(String localPath, String objectPrefix, String region);

    Boolean transferMinioToAliOssNoAcc(String localPath, String objectPrefix, Boolean directory);

    /**
     * getJsonNodeByPathV2 below has the same path input and JsonNode output as this method.
     */
    JsonNode getJsonNodeByPath(String path);

    /**
     * upload is overloaded on File and InputStream sources; uploadFile has the same parameters as
     * the File form but is a distinct method.
     */
    void upload(File source, String path);

    void uploadFile(File source, String path);

    void upload(InputStream source, String path);

    byte[] getByte(String path);

    /**
     * Unlike the other readers, it passes the MinIO client's checked exceptions straight through,
     * so callers must handle each one.
     */
    InputStream getInputStream(String path) throws ServerException, InsufficientDataException, ErrorResponseException, IOException, NoSuchAlgorithmException, InvalidKeyException, InvalidResponseException, XmlParserException, InternalException;

    JsonNode getJsonNodeByPathV2(String path);

    /**
     * autoClose is a boxed Boolean, so null is a possible value alongside true and false.
     */
    Boolean uploadOss(String path, InputStream source, Boolean autoClose);

    void downloadOss(String source, File localPath, Boolean noAcc);

    Boolean transferMinioToCloudMinio(String localPath, String objectPrefix, String bucketName);

    void removeMinio(List<String> deleteList);
}
