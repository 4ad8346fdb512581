/*
 * Builds the pieces of an OSS-style Authorization header. genSignature joins the request fields
 * into one newline-separated string, genGMTDate formats a millisecond timestamp as a GMT date
 * string for its date field, and sign turns that string and a key pair into the header value.
 */
package com.dev.ali.oss;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dev.ali.oss.auth.HmacSHA1Signature;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.pridetra.http.HttpMethod;

/**
 * 云存储
 */
public class OSS {

    public static String genSignature(@NonNull HttpMethod method, @Nullable String contentMD5
            , @Nullable String contentType, @NonNull String date, @NonNull String resource){
        // A null MD5 or content type still adds an empty line, so each field keeps its position:
        // PUT, null, "image/jpeg", date D and resource "b/k" give "PUT\n\nimage/jpeg\nD\n/b/k".
        String signature = "";
        signature += method.toString()+"\n";
        signature += contentMD5 != null ? contentMD5+"\n" : "\n";
        signature += contentType != null ? contentType+"\n" : "\n";
        signature += date+"\n" + "/" + resource;
        return signature;
    }
    public static String genGMTDate(long time)
    {
        // Locale.US keeps day and month names in English whatever the device locale is, and the
        // zone is set to GMT so the device's own zone never shifts the hour.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM y HH:mm:ss 'GMT'", Locale.US);
        TimeZone tz = TimeZone.getTimeZone("GMT");
        sdf.setTimeZone(tz);
        return sdf.format(new Date(time));
    }
    public static String sign(@NonNull String accessKey,@NonNull String accessKeySecret,@NonNull String content) {
        try {
            // The computed signature is trimmed and placed after "OSS <accessKey>:"; any exception
            // from the computation is rethrown as IllegalStateException.
            String sig = new HmacSHA1Signature().computeSignature(accessKeySecret,content).trim();
            return "OSS "+accessKey+":"+sig;
        } catch (Exception e) {
            throw new IllegalStateException("Compute signature failed!", e);
        }

    }
}
