package com.dev.ali.oss.http;

import org.pridetra.http.RequestParams;

/**
 * 云存储请求参数. The bucket's address is a setting: the Java system property "yqx.oss", this
 * machine by default.
 */
public class OSSParams extends RequestParams {

    /** 存储空间(yqxmidea)地址 */
    public static String OSS_BUCKET_URL = System.getProperty("yqx.oss", "http://localhost:8180/oss/yqxmidea");

    private OSSParams(String uri) {
        super(uri);
    }

    /**
     * 上传文件 to the object path, which starts with "/".
     */
    public static OSSParams putObject(String objectPath) {
        return new OSSParams(OSS_BUCKET_URL + objectPath);
    }
}
