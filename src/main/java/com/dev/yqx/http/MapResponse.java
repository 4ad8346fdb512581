/*
 * Turns a response body into a Map wrapped in a new MapResponse. An empty or null body becomes a
 * built-in error map with status 1 and errorCode 1; any other body goes through
 * JsonUtil.jsonToMap. The annotation names this class as its own parser, and checkResponse does
 * nothing.
 */
package com.dev.yqx.http;

import android.text.TextUtils;

import com.dev.libs.utils.JsonUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import org.pridetra.http.annotation.HttpResponse;
import org.pridetra.http.app.ResponseParser;
import org.pridetra.http.request.UriRequest;

@HttpResponse(parser = MapResponse.class) public class MapResponse implements ResponseParser {
  private Map<String, Object> result;

  public Map<String, Object> getResult() {
    return result;
  }

  public void setResult(Map<String, Object> result) {
    this.result = result;
  }

  @Override public void checkResponse(UriRequest request) throws Throwable {

  }

  @Override public Object parse(Type resultType, Class<?> resultClass, String result) throws Throwable {
    // parse returns a new object, so the parser's own result field is never changed.
    MapResponse response = new MapResponse();
    Map<String, Object> tmpResult = new HashMap<>();
    if (result == null || TextUtils.isEmpty(result)) {
      // status and errorCode are stored as Integer 1, next to a fixed errorMsg string.
      tmpResult.put("status", 1);
      tmpResult.put("errorCode", 1);
      tmpResult.put("errorMsg", "请求过于频繁,请稍后");
    } else {
      tmpResult = JsonUtil.jsonToMap(result);
    }
    response.setResult(tmpResult);
    return response;
  }
}
