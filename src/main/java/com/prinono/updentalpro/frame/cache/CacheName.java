/*
 * Names the local caches; each constant's name field is the prefix used in cache keys.
 */
package com.prinono.updentalpro.frame.cache;

public enum CacheName {

    blankMap("blankMap");


    public String name;

    CacheName(String name) {
        this.name = name;
    }

}
