/*
 * Main-screen requests: each static factory returns a new instance whose URL is
 * AppConstant.REQUEST_SERVER_URL plus one fixed path. The private constructor limits creation to
 * those factories, and callers then set the fields through the setters.
 */
package com.dev.yqx.http;

import com.dev.yqx.common.AppConstant;

import org.pridetra.http.RequestParams;
import org.pridetra.http.annotation.HttpRequest;
import org.pridetra.http.app.DefaultParamsBuilder;

/**
 * Title : 主界面相关请求参数类.<BR>
 */
@HttpRequest(builder = DefaultParamsBuilder.class)
public class MainRequest extends RequestParams {
  private String versionNo;//版本号
  private String clientPlatform;//访问终端
  private String userId;//用户标识
  private String sysId;//系统网圈标识
  private String cId;//资源网圈标识
  /**
   * pageNo and pageSize are ints, so both read 0 until set; in MyContactRequest the same names are
   * strings.
   */
  private int pageNo;//页数
  private int pageSize;//每页条数
  private String filters;//过滤器
  private static final String REQUEST_VERCHECK = "/versionCheck";
  private static final String REQUEST_MAIN_GETFILTERS = "/main/getFilters";//初始化过滤器
  private static final String REQUEST_MAIN_GETCIRCLES = "/main/getCircles";//获取自媒体频道列表接口
  private static final String REQUEST_MAIN_GETRECMDINFO = "/main/getRecmdInfo";//获取推荐文章数据列表
  private static final String REQUEST_MAIN_GETCIRCLENOTES = "/main/getCircleNotes";//获取单个频道的文章列表
  /**
   * Private, so every URL comes from one of the five factories below.
   */
  private MainRequest(String uri) {
    super(uri);
  }

  /**
   * 版本检测
   * @return 版本检测信息
   */
  public static MainRequest checkVer(){
    // The version check path sits at the server root, "/versionCheck", while the other four paths
    // are under "/main".
    return new MainRequest(AppConstant.REQUEST_SERVER_URL+REQUEST_VERCHECK);
  }

  /**
   * 初始化过滤器
   * @return 过滤器请求
   */
  public static MainRequest initFilters(){
    return new MainRequest(AppConstant.REQUEST_SERVER_URL+ REQUEST_MAIN_GETFILTERS);
  }

  /**
   * 自媒体频道列表
   * @return 自媒体频道列表
   */
  public static MainRequest getCircles(){
    return new MainRequest(AppConstant.REQUEST_SERVER_URL+ REQUEST_MAIN_GETCIRCLES);
  }

  /**
   * 首页推荐列表
   * @return 首页推荐列表
   */
  public static MainRequest getRecmdInfo(){
    return new MainRequest(AppConstant.REQUEST_SERVER_URL+ REQUEST_MAIN_GETRECMDINFO);
  }

  /**
   * 自媒体频道列表详情
   * @return 自媒体频道列表详情
   */
  public static MainRequest getCircleNotes(){
    // Returns a fresh object on each call, so values set on one request never carry over to the
    // next.
    return new MainRequest(AppConstant.REQUEST_SERVER_URL+ REQUEST_MAIN_GETCIRCLENOTES);
  }

  public String getVersionNo() {
    return versionNo;
  }

  public void setVersionNo(String versionNo) {
    this.versionNo = versionNo;
  }

  public String getClientPlatform() {
    return clientPlatform;
  }

  public void setClientPlatform(String clientPlatform) {
    this.clientPlatform = clientPlatform;
  }

  public String getSysId() {
    return sysId;
  }

  public void setSysId(String sysId) {
    this.sysId = sysId;
  }

  /**
   * Accessors for cId keep the field's spelling, giving getcId and setcId.
   */
  public String getcId() {
    return cId;
  }

  public void setcId(String cId) {
    this.cId = cId;
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public int getPageNo() {
    return pageNo;
  }

  public void setPageNo(int pageNo) {
    this.pageNo = pageNo;
  }

  public int getPageSize() {
    return pageSize;
  }

  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

  public String getFilters() {
    return filters;
  }

  /**
   * The filters value is kept as a single string exactly as given, null included.
   */
  public void setFilters(String filters) {
    this.filters = filters;
  }
}
