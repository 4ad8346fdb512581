/*
 * Request object whose URL is always AppConstant.REQUEST_SERVER_URL plus REQUEST_UUID_GETUUID. The
 * private constructor means getUuid is the only way to create one.
 */
package com.dev.yqx.http;

import com.dev.yqx.common.AppConstant;

import org.pridetra.http.RequestParams;
import org.pridetra.http.annotation.HttpRequest;
import org.pridetra.http.app.DefaultParamsBuilder;

/**
 * Title : 文件唯一Id请求类.<BR>
 */
@HttpRequest(builder = DefaultParamsBuilder.class)
public class FileUuidParams extends RequestParams{
  /**
   * Stays 0 until setNumber is called.
   */
  private int number;


  private FileUuidParams(String uri) {
    super(uri);
  }
  public static FileUuidParams getUuid() {
    return new FileUuidParams(
        AppConstant.REQUEST_SERVER_URL
        + AppConstant.REQUEST_UUID_GETUUID);
  }


  public int getNumber() {
    return number;
  }

  public void setNumber(int number) {
    this.number = number;
  }

}
