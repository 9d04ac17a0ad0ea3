/*
 * OSS client built from a temporary signature. The signature's endpoint, access key id, secret and
 * security token configure the base client, and the stored signature also supplies the bucket for
 * uploads.
 */
package com.prinono.updentalpro.frame.oss;

import com.aliyun.oss.OSSClient;
import com.aliyun.oss.common.auth.DefaultCredentialProvider;
import com.aliyun.oss.model.PutObjectRequest;
import com.prinono.updentalpro.pojo.dto.ali.TempSignature;

import java.io.InputStream;

public class OssClient extends OSSClient {
    private TempSignature tempSignature;

    public OssClient(TempSignature tempSignature) {
        super(tempSignature.getEndpoint(), new DefaultCredentialProvider(tempSignature.getAccessKeyId(),
                tempSignature.getAccessKeySecret(), tempSignature.getSecurityToken()));
        this.tempSignature = tempSignature;
    }

    public void uploadFile(String url, InputStream inputStream) {
        // The url argument becomes the object key inside the signature's bucket.
        PutObjectRequest putObjectRequest = new PutObjectRequest(this.tempSignature.getBucket(), url, inputStream);
        this.putObject(putObjectRequest);
    }
}
