/*
 * Log-message request sent to AppConstant.REQUEST_SERVER_LOG_URL, not the main server URL.
 * loggerNote is the only way to create one, and callers fill the public fields directly because
 * there are no setters.
 */
package com.dev.yqx.http;

import com.dev.yqx.common.AppConstant;

import org.pridetra.http.RequestParams;
import org.pridetra.http.annotation.HttpRequest;
import org.pridetra.http.app.DefaultParamsBuilder;

/**
 * Title : 日志记录请求消息类.<BR>
 * Description : 向服务器传递日志消息. <BR>
 */
@HttpRequest(builder = DefaultParamsBuilder.class)
public class LoggerParams extends RequestParams{
  public String appName;
  public String appVersion;
  public String devType;
  public String devId;
  public String logLv;
  public String logCause;
  public String logMsg;

  /**发送日志信息**/
  public static String REQUEST_SEND_LOG = "/sys/sendLog";
  /**
   * Reads REQUEST_SEND_LOG on each construction; because that field is public and not final,
   * assigning to it changes the path of every later instance.
   */
  private LoggerParams() {
    super(AppConstant.REQUEST_SERVER_LOG_URL + REQUEST_SEND_LOG );
  }
  public static LoggerParams loggerNote(){
    return new LoggerParams();
  }
}
