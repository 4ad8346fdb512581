package com.dev.yqx.http;

/**
 * Title : 文件访问类.<BR>
 */
public class FileRequest {

  /** 文件服务器地址: the Java system property "yqx.files", this machine by default */
  private static String REQUEST_IMAGE_DOWNLOAD = System.getProperty("yqx.files", "http://localhost:8180/oss/yqxmidea/");
  private static String REQUEST_IMAGE_DOWNLOAD_PREFIX = "@!style1";



  /**
   * 根据原图的文件路径，解析生成缩略图访问路径
   * @param resId 文件Id
   * @return 缩略图访问URL路径
   */
  public static String parserThumbImageUrl(Object resId)
  {
    return REQUEST_IMAGE_DOWNLOAD + resId + REQUEST_IMAGE_DOWNLOAD_PREFIX;
  }
  /**
   * 根据原图的文件Id，解析生成原图访问路径
   * @param resId 文件Id
   * @return 原图访问URL路径
   */
  public static String parserImageUrl(Object resId)
  {
    return REQUEST_IMAGE_DOWNLOAD + resId;
  }

}
