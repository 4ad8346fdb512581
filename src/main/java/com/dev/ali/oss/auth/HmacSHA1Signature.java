package com.dev.ali.oss.auth;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * HMAC-SHA1 签名: the Base64 of the MAC of the data under the key.
 */
public class HmacSHA1Signature {

    private static final String ALGORITHM = "HmacSHA1";

    public String computeSignature(String key, String data) throws Exception {
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(new SecretKeySpec(key.getBytes("UTF-8"), ALGORITHM));
        return Base64.encodeToString(mac.doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
