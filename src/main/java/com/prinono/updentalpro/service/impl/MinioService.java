/*
 * Moves files between a MinIO store and Alibaba Cloud OSS, and reads JSON and raw bytes from them,
 * implementing OSSService. Each OSS access builds a client from a temporary signature fetched from
 * AliossService: private or public, a second private/public pair, or by region. Each OSS client is
 * shut down in a finally block. MinIO access uses three kinds of client: the injected lazy client
 * for plain uploads and reads, fresh clients built from MinIOConfig in the OSS transfer methods,
 * and clients built from STS credentials for the cloud MinIO copy and removal. MinIO object keys
 * are derived from paths by dropping the first occurrence of the configured bucket name and then
 * any leading slashes. Most transfer methods report failure as false, while the upload, read and
 * cloud-copy helpers throw RuntimeException.
 */
package com.prinono.updentalpro.service.impl;

import com.aliyun.oss.ClientException;
import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.OSSException;
import com.aliyun.oss.common.auth.DefaultCredentialProvider;
import com.aliyun.oss.model.GetObjectRequest;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.prinono.updentalpro.config.MinIOConfig;
import com.prinono.updentalpro.enums.StateCodeEnum;
import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.prinono.updentalpro.pojo.dto.ali.AliossService;
import com.prinono.updentalpro.pojo.dto.ali.TempSignature;
import com.prinono.updentalpro.pojo.dto.backup.MinioSts;
import com.prinono.updentalpro.service.HttpRemoteUrlService;
import com.prinono.updentalpro.service.OSSService;
import com.prinono.updentalpro.util.FileUtil;

import io.minio.BucketExistsArgs;
import io.minio.GetObjectArgs;
import io.minio.GetObjectResponse;
import io.minio.MinioClient;
import io.minio.PutObjectArgs;
import io.minio.RemoveObjectArgs;
import io.minio.UploadObjectArgs;
import io.minio.credentials.StaticProvider;
import io.minio.errors.ErrorResponseException;
import io.minio.errors.InsufficientDataException;
import io.minio.errors.InternalException;
import io.minio.errors.InvalidResponseException;
import io.minio.errors.MinioException;
import io.minio.errors.ServerException;
import io.minio.errors.XmlParserException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;

@Service
public class MinioService implements OSSService {
	// 日志
	private final static Logger log = LoggerFactory.getLogger(MinioService.class);

	// 注入MinIO配置对象
	@Autowired
	private MinIOConfig minIOConfig;

	// 注入MinIO客户端
	@Autowired
	@Lazy
	private MinioClient minioClient;

	// 注入阿里Oss服务
	@Autowired
	private AliossService aliossService;
	/**
	 * Supplies the STS credentials and bucket of the cloud MinIO used by transferMinioToCloudMinio
	 * and removeMinio.
	 */
	@Resource
	private HttpRemoteUrlService httpRemoteUrlService;

	/*
	 * 方法描述：这个方法主要用来把图片流从阿里OSS备份到Minio
	 */
	@Override
	public Boolean transferAliossToMinio(String aliossPath, String minioPath, Boolean isPrivate) {
		// Downloads the OSS object into a fresh temp file, then streams it into the configured
		// MinIO bucket through upload(File, ...), which first checks that the bucket exists; the
		// temp file is deleted after the upload returns.
		try {
			// 创建临时文件对象
			File tempFile = Files.createTempFile("temp", "tmp").toFile();
			// 从阿里云Oss下载文件到临时文件
			downloadOss(aliossPath, tempFile, isPrivate);
			// 将临时文件上传到Minio
			this.upload(tempFile, minioPath);
			// 删除临时文件
			FileUtil.deleteSneakyThrow(tempFile);
		} catch (Exception e) {
			// Any failure ends here and becomes false instead of an exception: temp file creation,
			// the OSS download, a missing bucket or the put.
			log.error("transferAliossToMinio error : ", e);
			// 返回失败
			return false;
		}
		// 返回成功
		return true;
	}

	/**
	 * @Description 从阿里Oss推送文件到Minio文件中
	 *
	 * @param aliOssPath
	 * @param minioPath
	 * @return Boolean
	 */
	@Override
	public Boolean transferAliOssToMinioV2(String aliOssPath, String minioPath, Boolean isPrivate) {
		// Builds its own client from MinIOConfig instead of the injected one; isPrivate is never
		// read, and aliOssPath must be a full URL fetched with a plain GET.
		MinioClient minioClient = MinioClient.builder()
			.endpoint(minIOConfig.getEndpoint())
			.credentials(minIOConfig.getAccessKey(), minIOConfig.getSecretKey())
			.build();
		try {
			// A bare object key has no protocol, so new URL throws MalformedURLException and the
			// catch turns it into false.
			URL url = new URL(aliOssPath);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// GET 请求
			conn.setRequestMethod("GET");
			// 连接超时 5秒
			conn.setConnectTimeout(5 * 1000);
			// 读取超时 10秒
			conn.setReadTimeout(10 * 1000);

			// getResponseCode sends the request; any status other than 200 (for example 404 or
			// 206) returns false before anything is written to MinIO.
			int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				log.error("[AI冠回调]下载失败，HTTP 响应码：{}", responseCode);
				return false;
			}

			// Size -1 means the length is unknown, so the SDK needs the explicit part size of
			// 10485760 bytes (10 MiB) to split the stream into parts.
			minioClient.putObject(PutObjectArgs.builder()
				// Bucket 名称
				.bucket(minIOConfig.getBucket())
				// 上传到 Minio 的文件路径
				.object(minioPath)
				// streaming data 是 InputStream
				.stream(conn.getInputStream(), -1, 10485760)
				// 可根据文件类型设置 image/jpeg、image/png等
				.contentType("application/octet-stream")
				.build());
		} catch (Exception e) {
			log.error("transferAliOssToMinioV2 error : ", e);
			return false;
		}
		return true;
	}


	/**
	 * @Description 据OSS路径返回对应json文件
	 *
	 * @param ossFileUrl : OSS文件路径
	 * @return JsonNode : json文件
	 */
	@Override
	public JsonNode getJsonNodeByPath(String ossFileUrl) {
		// 创建OkHttpClient实例  
		OkHttpClient client = new OkHttpClient.Builder()
				.connectTimeout(10, TimeUnit.SECONDS) // 设置连接超时时间
				.readTimeout(30, TimeUnit.SECONDS) // 设置读取超时时间
				.build();

		// Single attempt with no retry; getJsonNodeByPathV2 is the retrying variant.
		Request request = new Request.Builder()
				.url(ossFileUrl)
				.build();

		// 发送请求并获取响应
		try (Response response = client.newCall(request).execute()) {
			// 检查响应是否成功
			if (response.isSuccessful() && response.body() != null) {
				// 将响应体转换为字符串
				ObjectMapper objectMapper = new ObjectMapper();
				String jsonString = response.body().string();
				// JsonProcessingException extends IOException, so malformed JSON is handled by the
				// catch below like a network error.
				return objectMapper.readTree(jsonString);
			}else{
				//失败
				throw new BusinessRuntimeException(StateCodeEnum.OSS_FILE_DOWNLOAD_FAILED);
			}
		} catch (IOException e) {
			// 处理IO异常
			log.error("OSS 文件下载失败：{},{}", e.getMessage(), ossFileUrl);
		}
		// Reached only after an IOException, so callers get null for network or parse errors but a
		// BusinessRuntimeException for a non-success status, which the IOException catch does not
		// handle.
		return null;
	}

    /**
     * Same download and parse as getJsonNodeByPath, but it never returns null: it returns the
     * parsed tree or throws BusinessRuntimeException.
     */
    @Override
    public JsonNode getJsonNodeByPathV2(String ossFileUrl) {
        // 创建OkHttpClient实例
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS) // 设置连接超时时间
                .readTimeout(30, TimeUnit.SECONDS) // 设置读取超时时间
                .build();

        // 创建请求
        Request request = new Request.Builder()
            .url(ossFileUrl)
                .build();

        // 重试机制参数
        int retryCount = 0;
        // Three attempts in total, made at retryCount 0, 1 and 2, with one-second sleeps after the
        // first and second failures only.
        int maxRetryCount = 3; // 最大重试次数
        IOException lastException = null;

        // 最多重试3次
        while (retryCount < maxRetryCount) {
            try (Response response = client.newCall(request).execute()) {
                // 检查响应是否成功
                if (response.isSuccessful() && response.body() != null) {
                    // 将响应体转换为字符串
                    ObjectMapper objectMapper = new ObjectMapper();
                    String jsonString = response.body().string();
                    return objectMapper.readTree(jsonString);
                } else {
                    // Turning a bad status (for example 503) into IOException sends it down the
                    // same retry path as network errors and malformed JSON.
                    throw new IOException("OSS响应失败，状态码: " + response.code());
                }
            } catch (IOException e) {
                // Keeps the cause for the final log; it is set on every failure, and the loop ends
                // only by return, throw, or after a failure.
                lastException = e;
                retryCount++;
                // 仅在IO异常时重试
                log.error("OSS文件下载失败：{},{},开始重试，第：{}次", e.getMessage(), ossFileUrl, retryCount);

                // 如果已达到最大重试次数，则结束重试
                if (retryCount >= maxRetryCount) {
                    break;
                }

                // 等待一秒钟后重试
                try {
                    // Blocks the calling thread, so the worst case is three timed-out attempts
                    // plus two seconds of sleep.
                    Thread.sleep(1000);
                } catch (InterruptedException ie) {
                    // Restoring the interrupt flag lets callers further up still see the
                    // interruption after the business exception replaces it.
                    Thread.currentThread().interrupt(); // 重置中断标志
                    throw new BusinessRuntimeException(StateCodeEnum.OSS_FILE_DOWNLOAD_FAILED, "OSS文件下载被中断", ie);
                }
            }
        }

        // 如果所有重试都失败，抛出异常
        log.error("OSS 文件下载失败，已达到最大重试次数 {}: {}, URL: {}", maxRetryCount, lastException.getMessage(), ossFileUrl);
        throw new BusinessRuntimeException(StateCodeEnum.OSS_FILE_DOWNLOAD_FAILED);
    }

	/**
	 * @Description 推送文件到OSS文件中
	 *
	 * @param aliOssPath 推送到OSS文件，路径
	 * @param inputStream 图片消息流
	 * @return Boolean
	 */
	@Override
	public Boolean uploadOss(String aliOssPath, InputStream inputStream, Boolean isPrivate) {
		// isPrivate picks the temporary signature and with it the bucket and endpoint; a null
		// isPrivate throws NullPointerException on unboxing before any client exists.
		TempSignature tempSignature = null;
		// 获取私有或公有临时签名
		if (isPrivate) {
			tempSignature = aliossService.getTempSignaturePrivate();
		} else {
			tempSignature = aliossService.getTempSignaturePublic();
		}
		// 初始化OSS客户端
	    DefaultCredentialProvider credentialsProvider = new DefaultCredentialProvider(
	            tempSignature.getAccessKeyId(),
	            tempSignature.getAccessKeySecret(),
	            tempSignature.getSecurityToken());
	    // A new OSS client per call, owned by this method and shut down in finally whether or not
	    // the put succeeds.
	    OSS ossClient = new OSSClientBuilder().build(
	            tempSignature.getEndpoint(),
	            credentialsProvider);
	    
		try {
			// 上传文件到 OSS
			ossClient.putObject(tempSignature.getBucket(), aliOssPath, inputStream);
			// The caller's stream is closed here after the put, so callers must not reuse it.
			inputStream.close();
			log.info("Minio文件转存Oss文件】成功：{}", aliOssPath);
		} catch (Exception e) {
			log.error("Minio文件转存Oss文件】错误:{}", e.getMessage());
			// Only the message is logged and false is returned.
			return false;
		} finally {
			// 关闭OSS客户端
		    ossClient.shutdown();
		}
		return true;
	}
	/**
	 * @Description 将MinIO的文件上传到OSS中
	 *
	 * @param aliOssPath OSS指定上传的路径
	 * @param minioPath MinIO上的文件路径
	 * @return Boolean
	 */
	@Override
	public Boolean transferMinioToAliOss(String aliOssPath, String minioPath, Boolean isPrivate) {
		// A fresh MinIO client from MinIOConfig is built per call instead of using the injected
		// lazy one.
		MinioClient minioClient = MinioClient.builder()
			.endpoint(minIOConfig.getEndpoint())
			.credentials(minIOConfig.getAccessKey(), minIOConfig.getSecretKey())
			.build();
        TempSignature tempSignature = null;
        // 获取私有或公有临时签名
        if (isPrivate) {
        	tempSignature = aliossService.getTempSignaturePrivate();
        } else {
        	tempSignature = aliossService.getTempSignaturePublic();
        }
        // 初始化OSS客户端
        DefaultCredentialProvider credentialsProvider = new DefaultCredentialProvider(
                tempSignature.getAccessKeyId(),
                tempSignature.getAccessKeySecret(),
                tempSignature.getSecurityToken());
        OSS ossClient = new OSSClientBuilder().build(
                tempSignature.getEndpoint(),
                credentialsProvider);

		// Key derivation example: with bucket "dental" and minioPath "dental/scan/a.stl",
		// replaceFirst gives "/scan/a.stl" and stripStart gives "scan/a.stl"; a path without the
		// bucket name only loses its leading slashes.
		try {
			// 从 MinIO 获取文件流
			InputStream inputStream = minioClient.getObject(
				GetObjectArgs.builder()
					.bucket(minIOConfig.getBucket())
					.object(StringUtils.stripStart(minioPath.replaceFirst(minIOConfig.getBucket(), ""), "/"))
					.build());

			// 上传文件到 OSS
			ossClient.putObject(tempSignature.getBucket(), aliOssPath, inputStream);
			// putObject has consumed the MinIO stream by now; closing it releases the connection.
			inputStream.close();
			log.info("Minio文件转存Oss文件】成功：{}", aliOssPath);
		} catch (Exception e) {
			log.error("Minio文件转存Oss文件】错误:{}", e.getMessage());
			return false;
		} finally {
			// 关闭OSS客户端
			ossClient.shutdown();
		}
		return true;
	}

	/**
	 * 带重试功能的MinIO转阿里云OSS文件传输方法
	 *
	 * @param aliOssPath 阿里云OSS存储路径
	 * @param minioPath minio存储路径
	 * @param region 区域信息
	 * @return 传输结果
	 */
	@Override
	public Boolean transferMinioToAliOssByRegion(String aliOssPath, String minioPath, String region) {
		// 最大重试次数
		final int maxRetryCount = 3;
		// 重试间隔时间(毫秒)
		final long retryIntervalMillis = 1000;
		// 当前重试次数
		int retryCount = 0;
		// 标记是否成功
		boolean success = false;
		// 最后一次异常
		Exception lastException = null;
		// 预处理minioPath
		String minioObjectPath = StringUtils.stripStart(minioPath.replaceFirst(minIOConfig.getBucket(), ""), "/");
		
		// 循环重试直到成功或达到最大重试次数
		while (!success && retryCount < maxRetryCount) {
			// Reset on each attempt, so the finally block shuts down only the client created in
			// that attempt.
			OSS ossClient = null;
			try {
				// Incremented before any work, so the logs number the attempts 1 to 3.
				retryCount++;

				// The clients and the regional signature are rebuilt on every attempt, so a failed
				// signature fetch is retried as well.
				MinioClient minioClient = MinioClient.builder()
					.endpoint(minIOConfig.getEndpoint())
					.credentials(minIOConfig.getAccessKey(), minIOConfig.getSecretKey())
					.build();
				
				// 获取临时签名
				TempSignature tempSignature = aliossService.getTempSignatureByRegion(region);
				
				// 初始化OSS客户端
				DefaultCredentialProvider credentialsProvider = new DefaultCredentialProvider(
						tempSignature.getAccessKeyId(),
						tempSignature.getAccessKeySecret(),
						tempSignature.getSecurityToken());
				// The endpoint and bucket come from the region's signature, so the same minioPath
				// can be sent to different regional buckets.
				ossClient = new OSSClientBuilder().build(
						tempSignature.getEndpoint(),
						credentialsProvider);
				
				// 从MinIO获取文件流，使用try-with-resources确保InputStream正确关闭
				try (InputStream inputStream = minioClient.getObject(
					GetObjectArgs.builder()
						.bucket(minIOConfig.getBucket())
						.object(minioObjectPath)
						.build())) {

					// 上传文件到OSS
					ossClient.putObject(tempSignature.getBucket(), aliOssPath, inputStream);
				}
				// 标记为成功
				success = true;
				// 记录成功日志
				log.info("Minio文件转存Oss文件成功，aliOssPath:{}, minioPath:{}, region:{}, retryCount:{}", aliOssPath, minioPath, region, retryCount);
			} catch (Exception e) {
				// 记录最后一次异常
				lastException = e;
				// 记录错误日志
				log.error("Minio文件转存Oss文件失败，aliOssPath:{}, minioPath:{}, region:{}, retryCount:{}/{}", 
						aliOssPath, minioPath, region, retryCount, maxRetryCount, e);
				
				// 如果还有重试机会，则等待后重试
				if (retryCount < maxRetryCount) {
					// No sleep follows the third failure; the loop then ends with success still
					// false.
					try {
						// 等待一段时间后重试
						Thread.sleep(retryIntervalMillis);
					} catch (InterruptedException ie) {
						// 重试等待被中断，恢复中断状态并退出
						Thread.currentThread().interrupt();
						log.error("Minio文件转存Oss文件重试等待被中断，aliOssPath:{}, minioPath:{}", aliOssPath, minioPath, ie);
						// An interrupt during the wait abandons the remaining attempts and reports
						// failure.
						return false;
					}
				}
			} finally {
				// 确保OSS客户端正确关闭
				if (ossClient != null) {
					ossClient.shutdown();
				}
			}
		}

		// 如果所有重试都失败，则记录错误日志并返回失败
		if (!success) {
			// lastException is the extra argument without a placeholder, so SLF4J logs it with its
			// stack trace.
			log.error("Minio文件转存Oss文件失败，已达到最大重试次数，aliOssPath:{}, minioPath:{}, region:{}", aliOssPath, minioPath, region, lastException);
		}

		return success;
	}

	/**
	 * @Description 将MinIO的文件上传到OSS中
	 *
	 * @param aliOssPath OSS指定上传的路径
	 * @param minioPath MinIO上的文件路径
	 * @return Boolean
	 */
	@Override
	public Boolean transferMinioToAliOssNoAcc(String aliOssPath, String minioPath, Boolean isPrivate) {
		// Same flow as transferMinioToAliOss; only the signature source differs, using
		// getTempSignaturePrivate2 or getTempSignaturePublic2.
		MinioClient minioClient = MinioClient.builder()
			.endpoint(minIOConfig.getEndpoint())
			.credentials(minIOConfig.getAccessKey(), minIOConfig.getSecretKey())
			.build();
		TempSignature tempSignature = null;
		// 获取私有或公有临时签名
		if (isPrivate) {
			tempSignature = aliossService.getTempSignaturePrivate2();
		} else {
			tempSignature = aliossService.getTempSignaturePublic2();
		}
		// 初始化OSS客户端
		DefaultCredentialProvider credentialsProvider = new DefaultCredentialProvider(
				tempSignature.getAccessKeyId(),
				tempSignature.getAccessKeySecret(),
				tempSignature.getSecurityToken());
		OSS ossClient = new OSSClientBuilder().build(
				tempSignature.getEndpoint(),
				credentialsProvider);

		try {
			// 从 MinIO 获取文件流
			InputStream inputStream = minioClient.getObject(
					GetObjectArgs.builder()
							.bucket(minIOConfig.getBucket())
							.object(StringUtils.stripStart(minioPath.replaceFirst(minIOConfig.getBucket(), ""), "/"))
							.build());

			// 上传文件到 OSS
			ossClient.putObject(tempSignature.getBucket(), aliOssPath, inputStream);
			inputStream.close();
			log.info("Minio文件转存Oss文件】成功：{}", aliOssPath);
		} catch (Exception e) {
			log.error("Minio文件转存Oss文件】错误:{}", e.getMessage());
			return false;
		} finally {
			// 关闭OSS客户端
			ossClient.shutdown();
		}
		return true;
	}

	/**
	 * @Description 将文件上传到 minio中
	 *
	 * @param file 待上传的文件
	 * @param minioPath 上传到minio中指定上传的路径
	 */
	@Override
	public void upload(File file, String minioPath){
		// Passes the exact file length with part -1, which lets the MinIO SDK choose the part
		// size; try-with-resources closes the stream after the put.
		try (FileInputStream fis = new FileInputStream(file)) {
			upload(fis, file.length(), -1, minIOConfig.getBucket(), minioPath);
		} catch (IOException e) {
			// Only an IOException from opening or closing the file is wrapped here; the private
			// upload already throws RuntimeException, which passes through unchanged.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void uploadFile(File file, String ossPath){
		try {
			// Uploads by file name through the injected client, so the SDK reads the size from the
			// file; unlike upload, it skips the bucket existence check.
			minioClient.uploadObject(UploadObjectArgs.builder()
					.bucket(minIOConfig.getBucket())
					.object(ossPath)
					.filename(file.getAbsolutePath())
					.build());
		}catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Returns nothing: an IOException from the file is only logged, while the OSS SDK's runtime
	 * exceptions from putObject propagate after the finally block shuts down the client.
	 */
	public void uploadOss(File file, String aliOssPath, Boolean isPrivate){
		TempSignature tempSignature = null;
		// 获取私有或公有临时签名
		if (isPrivate) {
			tempSignature = aliossService.getTempSignaturePrivate();
		} else {
			tempSignature = aliossService.getTempSignaturePublic();
		}
		// 初始化OSS客户端
		DefaultCredentialProvider credentialsProvider = new DefaultCredentialProvider(
				tempSignature.getAccessKeyId(),
				tempSignature.getAccessKeySecret(),
				tempSignature.getSecurityToken());
		OSS ossClient = new OSSClientBuilder().build(
				tempSignature.getEndpoint(),
				credentialsProvider);
		try (InputStream inputStream = new FileInputStream(file)) {
			// 上传文件到 OSS
			ossClient.putObject(tempSignature.getBucket(), aliOssPath, inputStream);
			log.info("文件上传成功：{}", aliOssPath);
		} catch (IOException e) {
			log.error("文件上传失败：{}", e.getMessage());
		} finally {
			// 关闭OSS客户端
			ossClient.shutdown();
		}
	}

	/**
	 * @Description 将文件上传到 minio中
	 *
	 * @param inputStream 输入文件流
	 * @param minioPath 上传到minio中指定上传的路径
	 */
	@Override
	public void upload(InputStream inputStream, String minioPath) {
		// An unknown size (-1) needs an explicit part size; 10485760 bytes is 10 MiB, the size the
		// SDK uses to buffer and split the stream.
		upload(inputStream, -1, 10485760, minIOConfig.getBucket(), minioPath);
	}

	/**
	 * 通过文件路径，获取对应的字节数组
	 *
	 * @param path
	 * @return
	 */
	@Override
	public byte[] getByte(String path) {
		// Loads the whole object into memory; the key is derived as in the transfer methods, so
		// "bucket/a/b.json" becomes "a/b.json".
		try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
			GetObjectResponse object = minioClient.getObject(
					GetObjectArgs.builder()
							.bucket(minIOConfig.getBucket())
							.object(StringUtils.stripStart(path.replaceFirst(minIOConfig.getBucket(), ""), "/"))
							.build());
			byte[] buffer = new byte[1024];
			int len;
			// read returns -1 at the end of the stream, which stops the loop through the > 0 test.
			while ((len = object.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			return out.toByteArray();
		} catch (Exception e) {
			// Every failure, including a missing object, surfaces as RuntimeException with the
			// original cause.
			throw new RuntimeException(e);
		}
	}

	/**
	 * @Description 将文件上传到 minio中
	 *
	 * @param is 输入文件流
	 * @param size 输入文件流大小,输入为-1 表示读取并缓冲 content 以确定其大小 输入为 0 报错 size错误
	 * @param part 输入值大于或等于 0 表示段大小，或者 -1 表示程序在最后决定优化的段大小
	 * @param bucket 指定bucket
	 * @param minioPath 指定上传路径
	 */
	private void upload(InputStream is, long size, int part, String bucket, String minioPath) {
		// The check targets the configured bucket, not the bucket argument; both callers in this
		// class pass the configured bucket, and it costs one extra request per upload.
		checkBucket(minIOConfig.getBucket());
		try {

			PutObjectArgs objectArgs = PutObjectArgs.builder()
					.stream(is, size, part)
					.object(minioPath)
					.bucket(bucket)
					.build();
			// The put runs only after checkBucket returns, so a missing bucket stops the upload
			// before any data is read from the stream.
			minioClient.putObject(objectArgs);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 检查桶是否存在
	 *
	 * @param bucket
	 */
	private void checkBucket(String bucket) {
		// The missing-bucket exception is thrown inside the try, so the catch wraps it again;
		// callers see a RuntimeException whose cause carries the bucket name.
		try {
			boolean b = minioClient.bucketExists(BucketExistsArgs.builder().bucket(bucket).build());
			if (!b) {
				throw new RuntimeException("bucket不存在：" + bucket);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void downloadOss(String ossPath, File file, Boolean isPrivate) {
		// Writes the OSS object into the given file; transferAliossToMinio calls this with a fresh
		// temp file.
		TempSignature tempSignature = null;
		// 获取私有或公有临时签名
		if (isPrivate) {
			tempSignature = aliossService.getTempSignaturePrivate();
		} else {
			tempSignature = aliossService.getTempSignaturePublic();
		}
		// 初始化OSS客户端
		DefaultCredentialProvider credentialsProvider = new DefaultCredentialProvider(
				tempSignature.getAccessKeyId(),
				tempSignature.getAccessKeySecret(),
				tempSignature.getSecurityToken());
		OSS ossClient = new OSSClientBuilder().build(
				tempSignature.getEndpoint(),
				credentialsProvider);
		try {
			ossClient.getObject(new GetObjectRequest(tempSignature.getBucket(), ossPath), file);
		} catch (OSSException | ClientException e) {
			// OSS SDK exceptions are wrapped, and the client is still shut down in finally.
			throw new RuntimeException(e);
		}finally {
			if (ossClient != null){
				ossClient.shutdown();
			}
		}

	}

	@Override
       public Boolean transferMinioToCloudMinio(String minioPath, String cloudMinioPath,String extension) {
		// 初始化一个变量用于存储临时文件
		File tempFile = null;
		// Flow: read the object fully through getByte, write it to a temp file whose suffix is "."
		// plus extension (for example "stl" gives a name ending ".stl"), then upload it to the
		// cloud bucket with STS credentials.
		try {
			// 尝试创建一个临时文件
			tempFile = Files.createTempFile("temp", "."+extension).toFile();
			// 从Minio获取字节
			byte[] marginLine = getByte(minioPath);
			// 将字节写入临时文件
			try (FileOutputStream fos = new FileOutputStream(tempFile.getPath())) {
				// getByte holds the whole object in memory before it is written here.
				fos.write(marginLine);
			}

			// 获取Minio的STS信息
			MinioSts sts = httpRemoteUrlService.minioPrivateSts();
			// 构建上传对象参数
			UploadObjectArgs args = UploadObjectArgs.builder()
					.bucket(sts.getBucket()) // 设置上传的bucket
					.object(cloudMinioPath) // 设置云端Minio上的对象名
					.filename(tempFile.getAbsolutePath()) // 设置文件路径
					.build();

			// 上传文件到云端Minio
			getBySts(sts).uploadObject(args);
		} catch (Exception e) {
			// 如果发生异常，抛出运行时异常
			throw new RuntimeException(e);
		}finally {
			// 删除临时文件
			FileUtil.deleteSneakyThrow(tempFile);
		}
		// 如果所有操作都成功，返回true
		return true;
	}


	/**
	 * Fetches STS once for the whole list but builds a client per path; an empty list deletes
	 * nothing, and the first failed removal throws, so later paths are not attempted.
	 */
	@Override
	public void removeMinio(List<String> cloudMinioPath) {
		MinioSts sts = httpRemoteUrlService.minioPrivateSts();
		log.info("备份发生错误，开始删除上传数据，数量：{}",cloudMinioPath.size());
		for (String path : cloudMinioPath) {
			log.info("==============remove  cloudPath=========:{}",path);
			RemoveObjectArgs removeArgs = RemoveObjectArgs.builder()
					.bucket(sts.getBucket())
					.object(path)
					.build();
			try {
				getBySts(sts).removeObject(removeArgs);
				log.info("删除上传数据完成");
			} catch (Exception e) {
				throw new RuntimeException("删除文件失败");
			}
		}


	}


	/**
	 * Static because it uses only the STS values: the temporary access key, secret and session
	 * token, plus the endpoint.
	 */
	public static MinioClient getBySts(MinioSts sts){
		StaticProvider staticProvider = new StaticProvider(sts.getAccessKey(), sts.getSecretKey(), sts.getSessionToken());
		// Initialize minio client object.
		return MinioClient.builder().endpoint(sts.getEndpoint()).credentialsProvider(staticProvider).build();
	}

	/**
	 * 从Minio下载文件到指定目标
	 * @param minioPath Minio上的文件路径
	 * @param file 本地保存的文件路径
	 */
	private void downloadMinio(String minioPath,File file) {

		// Errors are logged and not thrown, so a caller cannot tell from the return whether the
		// file was written.
		try {
			// 使用minIOConfig中的配置信息创建MinioClient对象
			MinioClient minioClient = MinioClient.builder().endpoint(minIOConfig.getEndpoint()).credentials(minIOConfig.getAccessKey(), minIOConfig.getSecretKey()).build();
			// 使用try-with-resources语句，确保资源在使用完毕后会被关闭
			try (InputStream stream = minioClient.getObject(GetObjectArgs.builder().object(StringUtils.stripStart(minioPath.replaceFirst(minIOConfig.getBucket(), ""), "/")).build())){
				// 将stream保存到本地文件中
				try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
					// 将输入流中的数据复制到输出流中
					Files.copy(stream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
				}
			}
			// 打印文件保存成功的消息
			log.info("文件下载成功：{}", file.getAbsolutePath());

		} catch (MinioException e) {
			// 捕获Minio操作相关的异常
			log.error("文件下载失败：{}", e.getMessage());
		} catch (Exception e) {
			// 捕获其他可能发生的异常
			log.error("下载文件时发生错误：{}", e.getMessage());
		}
    }

	@Override
	public InputStream getInputStream(String path) throws ServerException, InsufficientDataException, ErrorResponseException, IOException, NoSuchAlgorithmException, InvalidKeyException, InvalidResponseException, XmlParserException, InternalException {
		// Returns the open object stream from the injected client; the caller owns it and must
		// close it to release the HTTP connection.
		InputStream inputStream = minioClient.getObject(
				GetObjectArgs.builder()
						.bucket(minIOConfig.getBucket())
						.object(StringUtils.stripStart(path.replaceFirst(minIOConfig.getBucket(), ""), "/"))
						.build());
		return inputStream;
	}

}
