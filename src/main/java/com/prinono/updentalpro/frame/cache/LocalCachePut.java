/*
 * Marks a method whose return value is written to the named local cache after it returns normally.
 */
package com.prinono.updentalpro.frame.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE, ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface LocalCachePut {

    CacheName cacheName();

    // Marks the parameter or argument field that supplies the key.
    @Target({ElementType.PARAMETER, ElementType.FIELD})
    @Retention(RetentionPolicy.RUNTIME)
    @interface Key {
    }
}
