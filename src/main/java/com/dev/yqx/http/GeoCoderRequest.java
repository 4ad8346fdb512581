/*
 * Request object that adds no fields; unlike its siblings, it takes the full URL through its
 * public constructor.
 */
package com.dev.yqx.http;

import org.pridetra.http.RequestParams;
import org.pridetra.http.annotation.HttpRequest;
import org.pridetra.http.app.DefaultParamsBuilder;

/**
 * Title : 解析坐标请求类.<BR>
 */
@HttpRequest(builder = DefaultParamsBuilder.class)
public class GeoCoderRequest extends RequestParams {
  public GeoCoderRequest(String uri) {
    super(uri);
  }
}
