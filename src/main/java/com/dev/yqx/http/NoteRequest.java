/*
 * Requests for notes. Nine static factories each return a new instance whose URL is
 * AppConstant.REQUEST_SERVER_URL plus one path: detail, getTags and findNote use paths without
 * "/a", and the six others use paths under "/a/note". All sixteen fields are strings set through
 * setters. The path constants are public and not final, and each factory reads its constant on
 * every call, so assigning to one changes the URL of all later requests.
 */
package com.dev.yqx.http;

import com.dev.yqx.common.AppConstant;

import org.pridetra.http.RequestParams;
import org.pridetra.http.annotation.HttpRequest;
import org.pridetra.http.app.DefaultParamsBuilder;

@HttpRequest(builder = DefaultParamsBuilder.class)
public class NoteRequest extends RequestParams{
  /**
   * Each field stays null until its setter is called.
   */
  private String userId; //用户Id
  private String authorId; //作者Id
  /**
   * operaterId and priserId are ids kept separate from userId and authorId.
   */
  private String operaterId;
  private String priserId;
  private String noteId; //文章Id
  private String noteDesc;
  private String noteType;
  private String noteFlag;
  private String topicId;
  private String tagId;
  private String atUserId;
  /**
   * resources is one string field, however many items it stands for.
   */
  private String resources;
  /**
   * The three video fields sit beside the note fields; nothing here ties them to sendVideoNote.
   */
  private String videoType;
  private String videoSubType;
  private String videoId;
  private String keyWord;
  /**
   * These two paths and REQUEST_FIND_NOTE have no "/a" prefix.
   */
  public static String REQUEST_NOTE_GETTAGS = "/note/getTags";
  public static String REQUEST_NOTE_DETAIL = "/note/detail";

  /**
   * Every path that starts with "/a/note" is used by exactly one factory below.
   */
  public static String REQUEST_A_NOTE_SENDNOTE = "/a/note/sendNote";
  public static String REQUEST_A_NOTE_SENDVIDEONOTE = "/a/note/sendVideoNote";
  public static String REQUEST_A_NOTE_PRISNOTE = "/a/note/prisNote";
  public static String REQUEST_A_NOTE_SAVENOTE = "/a/note/saveNote";
  public static String REQUEST_A_NOTE_REPORTNOTE = "/a/note/reportNote";
  /**
   * 删除文章
   */
  public static String REQUEST_A_NOTE_DELNOTE = "/a/note/delNote";

  /**
   * 查询文章
   */
  public static String REQUEST_FIND_NOTE = "/note/findNote";



  /**
   * Private, so each request comes from one of the nine factories.
   */
  private NoteRequest(String uri) {
    super(uri);
  }
  /**
   * For example, detail() builds REQUEST_SERVER_URL followed by "/note/detail".
   */
  public static NoteRequest detail(){
    return new NoteRequest(AppConstant.REQUEST_SERVER_URL+ REQUEST_NOTE_DETAIL);
  }
  public static NoteRequest getTags(){
    return new NoteRequest(AppConstant.REQUEST_SERVER_URL+ REQUEST_NOTE_GETTAGS);
  }

  public static NoteRequest findNote(){
    return new NoteRequest(AppConstant.REQUEST_SERVER_URL+ REQUEST_FIND_NOTE);
  }

  /**
   * sendNote and sendVideoNote differ only in their path constant; both return the same class with
   * the same fields.
   */
  public static NoteRequest sendNote(){
    return new NoteRequest(AppConstant.REQUEST_SERVER_URL+ REQUEST_A_NOTE_SENDNOTE);
  }
  public static NoteRequest sendVideoNote(){
    return new NoteRequest(AppConstant.REQUEST_SERVER_URL+ REQUEST_A_NOTE_SENDVIDEONOTE);
  }
  /**
   * Uses REQUEST_A_NOTE_PRISNOTE, "/a/note/prisNote".
   */
  public static NoteRequest prisNote(){
    return new NoteRequest(AppConstant.REQUEST_SERVER_URL+ REQUEST_A_NOTE_PRISNOTE);
  }

  public static NoteRequest saveNote(){
    return new NoteRequest(AppConstant.REQUEST_SERVER_URL+ REQUEST_A_NOTE_SAVENOTE);
  }

  /**
   * Builds its URL from REQUEST_A_NOTE_DELNOTE, which is declared apart from the other "/a/note"
   * constants.
   */
  public static NoteRequest delNote(){
    return new NoteRequest(AppConstant.REQUEST_SERVER_URL+ REQUEST_A_NOTE_DELNOTE);
  }

  /**
   * The last factory; its path is "/a/note/reportNote".
   */
  public static NoteRequest reportNote(){
    return new NoteRequest(AppConstant.REQUEST_SERVER_URL+ REQUEST_A_NOTE_REPORTNOTE);
  }

  public String getUserId() {
    return userId;
  }

  public void setUserId(String userId) {
    this.userId = userId;
  }

  public String getAuthorId() {
    return authorId;
  }

  public void setAuthorId(String authorId) {
    this.authorId = authorId;
  }

  public String getOperaterId() {
    return operaterId;
  }

  public void setOperaterId(String operaterId) {
    this.operaterId = operaterId;
  }

  public String getPriserId() {
    return priserId;
  }

  public void setPriserId(String priserId) {
    this.priserId = priserId;
  }

  public String getNoteId() {
    return noteId;
  }

  /**
   * noteId is stored exactly as given, with no trimming or check for null.
   */
  public void setNoteId(String noteId) {
    this.noteId = noteId;
  }

  public String getNoteDesc() {
    return noteDesc;
  }

  public void setNoteDesc(String noteDesc) {
    this.noteDesc = noteDesc;
  }

  public String getNoteType() {
    return noteType;
  }

  public void setNoteType(String noteType) {
    this.noteType = noteType;
  }

  public String getNoteFlag() {
    return noteFlag;
  }

  public void setNoteFlag(String noteFlag) {
    this.noteFlag = noteFlag;
  }

  public String getTopicId() {
    return topicId;
  }

  public void setTopicId(String topicId) {
    this.topicId = topicId;
  }

  public String getTagId() {
    return tagId;
  }

  public void setTagId(String tagId) {
    this.tagId = tagId;
  }

  public String getAtUserId() {
    return atUserId;
  }

  public void setAtUserId(String atUserId) {
    this.atUserId = atUserId;
  }

  public String getResources() {
    return resources;
  }

  public void setResources(String resources) {
    this.resources = resources;
  }

  public String getVideoType() {
    return videoType;
  }

  public void setVideoType(String videoType) {
    this.videoType = videoType;
  }

  public String getVideoSubType() {
    return videoSubType;
  }

  public void setVideoSubType(String videoSubType) {
    this.videoSubType = videoSubType;
  }

  public String getVideoId() {
    return videoId;
  }

  /**
   * videoId is a string, like every other id field in this class.
   */
  public void setVideoId(String videoId) {
    this.videoId = videoId;
  }

  public String getKeyWord() {
    return keyWord;
  }

  /**
   * keyWord is stored exactly as given; null and empty strings are accepted.
   */
  public void setKeyWord(String keyWord) {
    this.keyWord = keyWord;
  }
}
