/*
 * Turns the raw OSS response body into a map held by an OSSResponse, and the annotation names the
 * class as its own parser. For a null or empty body, parse builds a status map itself, which the
 * upload helper's status switch reads as failure (1) or success (0).
 */
package com.dev.ali.oss.http;

import com.dev.libs.utils.JsonUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.pridetra.common.utils.ToastUtil;
import org.pridetra.http.annotation.HttpResponse;
import org.pridetra.http.app.ResponseParser;
import org.pridetra.http.request.UriRequest;

/**
 * API返回值类
 */
@HttpResponse(parser = OSSResponse.class)
public class OSSResponse implements ResponseParser {

    /**
     * 数据返回
     */
    private Map<String, Object> result;

    public Map<String, Object> getResult() {
        return result;
    }

    public void setResult(Map<String, Object> result) {
        this.result = result;
    }

    /**
     * No check is made on the request before parsing.
     */
    @Override
    public void checkResponse(UriRequest request) throws Throwable {
        //NO-OP
    }

    /**
     * 空响应视为成功, null 响应视为请求过于频繁
     */
    @SuppressWarnings("unused")
    @Override
    public Object parse(Type resultType, Class<?> resultClass,
                        String result) throws Throwable {
        // Each call returns a new instance, so the result field of the parser instance itself is
        // never filled.
        OSSResponse resultJson = new OSSResponse();
        Map<String, Object> map = new HashMap<String, Object>();
        // A null body shows a centred toast and reports status 1 and errorCode 1, with the same
        // message as errorMsg.
        if(result == null){
            ToastUtil.showMessageForCenterShort("请求过于频繁,请稍后");
            map = new HashMap();
            map.put("status", 1);
            map.put("errorCode", 1);
            map.put("errorMsg", "请求过于频繁,请稍后");

        }else if(result != null && "".equals(result)){
            // An empty body counts as success and carries only status 0, with no other keys.
            map = new HashMap();
            map.put("status",0);
        }else{
            // Any other body is handed to JsonUtil, so status, errorCode and errorMsg come from
            // the server JSON as they are.
            map = JsonUtil.jsonToMap(result);//json处理
        }
        resultJson.setResult(map);
        return resultJson;
    }
}
