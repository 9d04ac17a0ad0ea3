/*
 * Holds fixed service name strings as constants, one per backend server.
 */
package com.prinono.updentalpro.enums;

public class Service {
    public static final String MONGODB = "soreal-db-server";
    public static final String JAVA = "soreal-java-server";
    public static final String MINIO = "soreal-minio-server";

}
