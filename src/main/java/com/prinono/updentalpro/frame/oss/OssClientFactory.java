/*
 * FactoryBean that builds a new OssClient on every lookup, because isSingleton returns false. Each
 * client uses a fresh signature from the subclass, and getObject2 does the same from a second
 * signature source outside the FactoryBean contract.
 */
package com.prinono.updentalpro.frame.oss;

import com.prinono.updentalpro.pojo.dto.ali.TempSignature;

import org.springframework.beans.factory.FactoryBean;

public abstract class OssClientFactory implements FactoryBean<OssClient> {
    public OssClientFactory() {
    }

    @Override
    public OssClient getObject() {
        return new OssClient(this.getOssTempSignature());
    }

    public Class<?> getObjectType() {
        return OssClient.class;
    }

    public boolean isSingleton() {
        return false;
    }

    public OssClient getObject2() {
        return new OssClient(this.getOssTempSignature2());
    }

    protected abstract TempSignature getOssTempSignature();

    protected abstract TempSignature getOssTempSignature2();
}
