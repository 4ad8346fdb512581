/*
 * Requests for friends, follows and user info. Eight static factories each return a new instance
 * whose URL is AppConstant.REQUEST_SERVER_URL plus one path constant. Seven of the paths start
 * with "/a/user"; findUserFocus uses "/user" instead. Every field is a String that callers fill
 * through setters before use.
 */
package com.dev.yqx.http;

import com.dev.yqx.common.AppConstant;

import org.pridetra.http.RequestParams;
import org.pridetra.http.annotation.HttpRequest;
import org.pridetra.http.app.DefaultParamsBuilder;

/**
 * Names DefaultParamsBuilder as the builder for this request type, as every request class here
 * does.
 */
@HttpRequest(builder = DefaultParamsBuilder.class)
public class MyContactRequest extends RequestParams {

  private String userId;
  private String flag;
  /**
   * friendId, onUserId and applyUserId each hold the id of another user, kept separate from
   * userId.
   */
  private String friendId;  //好友ID
  private String onUserId;  //被关注用户
  private String applyUserId;
  /**
   * pageNo and pageSize are strings here, so callers pass text such as "1" rather than ints,
   * unlike MainRequest.
   */
  private String pageNo;
  private String pageSize;
  /**
   * Several ids share this one string field; how they are joined is left to the caller.
   */
  private String userIds;

  /**
   * 获取好友列表
   */
  private final static String REQUEST_A_USER_GETFRIENDS = "/a/user/getFriends";
  /**
   * 删除好友
   */
  private final static String REQUEST_A_USER_DELFRIEND = "/a/user/delFriend";
  /**
   * 添加好友
   */
  private final static String REQUEST_A_USER_ADDFRIEND = "/a/user/addFriend";
  /**
   * 关注
   */
  private final static String REQUEST_A_USER_FOCUSON = "/a/user/focuson";
  /**
   * 新朋友
   */
  private final static String REQUEST_A_USER_GETNOTIC = "/a/user/getNotic";
  /**
   * 确定好友
   */
  private final static String REQUEST_A_USER_CONFIRMFRIEND = "/a/user/confirmFriend";
  /**
   * 查询用户关注
   */
  private final static String REQUEST_USER_FINDUSERFOCUSON = "/user/findUserFocuson";
  /**
   * 获取用户信息
   */
  private final static String REQUEST_A_USER_GETUSERSINFO = "/a/user/getChatUsersInfo";



  /**
   * Private, so callers must go through one of the eight factories.
   */
  private MyContactRequest(String uri) {
    super(uri);
  }

  public static MyContactRequest getFriend() {
    return new MyContactRequest(AppConstant.REQUEST_SERVER_URL+ REQUEST_A_USER_GETFRIENDS);
  }

  public static MyContactRequest deleteFriend() {
    return new MyContactRequest(AppConstant.REQUEST_SERVER_URL+ REQUEST_A_USER_DELFRIEND);
  }

  public static MyContactRequest addFriend() {
    return new MyContactRequest(AppConstant.REQUEST_SERVER_URL+ REQUEST_A_USER_ADDFRIEND);
  }

  public static MyContactRequest attentionFriend() {
    return new MyContactRequest(AppConstant.REQUEST_SERVER_URL+ REQUEST_A_USER_FOCUSON);
  }

  public static MyContactRequest getNotic() {
    return new MyContactRequest(AppConstant.REQUEST_SERVER_URL+ REQUEST_A_USER_GETNOTIC);
  }

  public static MyContactRequest confirmFriend() {
    return new MyContactRequest(AppConstant.REQUEST_SERVER_URL+ REQUEST_A_USER_CONFIRMFRIEND);
  }

  /**
   * This path has no "/a" prefix, unlike the other seven.
   */
  public static MyContactRequest findUserFocus() {
    return new MyContactRequest(AppConstant.REQUEST_SERVER_URL+ REQUEST_USER_FINDUSERFOCUSON);
  }

  /**
   * The constant is named for users info, but the path it holds is "/a/user/getChatUsersInfo".
   */
  public static MyContactRequest getUsersInfo() {
    return new MyContactRequest(AppConstant.REQUEST_SERVER_URL+ REQUEST_A_USER_GETUSERSINFO);
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getFlag() {
    return flag;
  }

  public void setFlag(String flag) {
    this.flag = flag;
  }

  public String getFriendId() {
    return friendId;
  }

  public void setFriendId(String friendId) {
    this.friendId = friendId;
  }

  public String getOnUserId() {
    return onUserId;
  }

  public void setOnUserId(String onUserId) {
    this.onUserId = onUserId;
  }

  public String getPageNo() {
    return pageNo;
  }

  public void setPageNo(String pageNo) {
    this.pageNo = pageNo;
  }

  public String getPageSize() {
    return pageSize;
  }

  public void setPageSize(String pageSize) {
    this.pageSize = pageSize;
  }

  public String getApplyUserId() {
    return applyUserId;
  }

  public void setApplyUserId(String applyUserId) {
    this.applyUserId = applyUserId;
  }

  public String getUserIds() {
    return userIds;
  }

  /**
   * Stored exactly as given, with no splitting or checking.
   */
  public void setUserIds(String userIds) {
    this.userIds = userIds;
  }
}
