/*
 * Builds each ring-buffer slot by calling the target class's no-argument constructor through
 * reflection. Any failure is rethrown as a BusinessRuntimeException that keeps only the original
 * exception's message.
 */
package com.prinono.updentalpro.frame.queue;

import com.prinono.updentalpro.frame.exception.BusinessRuntimeException;
import com.lmax.disruptor.EventFactory;

/**
 * Disruptor Event 填充工厂
 */
public class MessageEventFactory<T> implements EventFactory<T> {

    private Class<T> targerClass;

    public MessageEventFactory(Class<T> targerClass) {
        this.targerClass = targerClass;
    }

    @Override
    public T newInstance() {
        try {
            return targerClass.getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new BusinessRuntimeException(e.getMessage());
        }
    }
}
