/*
 * Holds the endpoint paths and form values for user account actions such as verification codes,
 * registration, login, password changes and profile edits. Every static factory concatenates
 * AppConstant.REQUEST_SERVER_URL with one path constant and hands the result to the private
 * constructor. A caller therefore picks the endpoint first by choosing a factory, then sets only
 * the fields that endpoint needs. All fields exist on every instance whichever factory built it,
 * so anything left unset stays null, or 0 for the two int fields.
 */
package com.dev.yqx.http;

import com.dev.yqx.common.AppConstant;

import org.pridetra.http.RequestParams;
import org.pridetra.http.annotation.HttpRequest;
import org.pridetra.http.app.DefaultParamsBuilder;

/**
 * 注册用户需要的参数
 *
 */
@HttpRequest(builder = DefaultParamsBuilder.class)
public class UserRequest extends RequestParams{

	/**
	 * Every path is relative and carries no host; the host comes only from
	 * AppConstant.REQUEST_SERVER_URL when a factory runs. Some paths begin with "/a/" and some do
	 * not, and each factory appends the text unchanged, so the exact strings matter.
	 */
	private static final String REQUEST_SYS_HOBBIESTYPE = "/sys/hobbiesType";
	private static final String REQUEST_A_USER_EDITSTUDENTHOBBY = "/a/user/editStudentHobby";
	private static final String REQUEST_A_USER_EDITMOBILENO = "/a/user/editMobileNo";
	private static final String REQUEST_A_USER_EDITTITLE = "/a/user/editTitle";
	private static final String REQUEST_A_USER_EDITSEX = "/a/user/editSex";
	private static final String REQUEST_A_USER_MYSELFINFO = "/a/user/myselfInfo";
	private static final String REQUEST_USER_USERINFO = "/user/userInfo";
	private static final String REQUEST_A_USER_UPDTNAME = "/a/user/updtname";
	private static final String REQUEST_A_USER_EDITAREA = "/a/user/editArea";
	/**
	 * Unlike its private final neighbours, this path is public and mutable. Other code can read or
	 * replace it, and getNotes uses whatever value it holds at call time.
	 */
	public static String REQUEST_USER_GETNOTES = "/user/getNotes";
	private static final String REQUEST_USER_GETAREAINFO = "/user/getAreaInfo";
	private static final String REQUEST_A_USER_EDITLOCAL = "/a/user/editLocal";
	private static final String REQUEST_A_USER_CHANGEAVATAR = "/a/user/changeAvatar";

	private static final String REQUEST_A_USER_UPDTPSWD = "/a/user/updtpswd";
	private static final String REQUEST_USER_RESETPSWD = "/user/resetpswd";
	private static final String REQUEST_USER_REGISTER = "/user/register";
	private static final String REQUEST_USER_VC = "/user/vc";
	private static final String REQUEST_USER_PF = "/user/pf";
	private static final String REQUEST_USER_GETTITLES = "/user/getTitles";
	private static final String REQUEST_A_LOGIN = "/a/login";
	private static final String REQUEST_A_LOGOUT = "/a/logout";
	
	
	/**
	 * 获取短信验证码接口
	 * @return
	 */
	public static UserRequest sendCode(){
		// Each call returns a fresh instance, so values set on one request never carry into the
		// next. For example, sendCode() targets REQUEST_SERVER_URL followed by "/user/vc".
		return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_VC);
	}
	/**
	 * 重置密码(获取临时密码)
	 * @return
	 */
	public static UserRequest getRandomCode(){
		return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_PF);
	}
	/**
	 * 注册接口 
	 * @return
	 */
	public static UserRequest register(){
		return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_REGISTER);
	}
	/**
	 * 重置密码(登陆前)
	 * @return
	 */
	public static UserRequest resetPassword()
	{
		// resetPassword and updatePassword build the same type with the same fields and differ
		// only in path: "/user/resetpswd" here, and "/a/user/updtpswd" for updatePassword.
		return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_RESETPSWD);
	}
	/**
	 * 重置密码(登陆后)
	 * @return
	 */
	public static UserRequest updatePassword(){
		return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_A_USER_UPDTPSWD);
	}
	/**
	 * 修改头像
	 * @return
	 */
	public static UserRequest updateHeadImage(){
		return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_A_USER_CHANGEAVATAR);
	}
	/**
	 * 修改定位
	 * @return
	 */
	public static UserRequest updatePosition(){
		return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_A_USER_EDITLOCAL);
	}
	/**
	 * 获取通知列表
	 * @return
	 */
	public static UserRequest getNotes(){
		// Reads the public, non-final REQUEST_USER_GETNOTES, so a reassignment elsewhere changes
		// the URL this returns.
		return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_GETNOTES);
	}
	/**
	 * 区域列表
	 * @return
	 */
	public static UserRequest getAreaInfo(){
		return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_GETAREAINFO);
	}
	/**
	 * 修改区域
	 * @return
	 */
	public static UserRequest updateAreaInfo(){
		return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_A_USER_EDITAREA);
	}
	/**
	 * 修改昵称
	 * @return
	 */
	public static UserRequest updateUserName(){
		return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_A_USER_UPDTNAME);
	}
	/**
	 * 获取用户信息
	 * @return
	 */
	public static UserRequest getUserInfo(){
		return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_USERINFO);
	}
	/**
	 * 获取自己信息
	 * @return
	 */
	public static UserRequest getMyselfInfo(){
		return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_A_USER_MYSELFINFO);
	}
	/**
	 * 修改性别
	 * @return
	 */
	public static UserRequest updateSex(){
		return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_A_USER_EDITSEX);
	}
	/**
	 * 修改身份编号
	 * @return
	 */
	public static UserRequest updateTitle(){
		return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_A_USER_EDITTITLE);
	}
	/**
	 * 获取身份列表
	 * @return
	 */
	public static UserRequest getTitleList(){
		return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_USER_GETTITLES);
	}
	/**
	 * 切换手机号码
	 * @return
	 */
	public static UserRequest updatePhone(){
		return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_A_USER_EDITMOBILENO);
	}
	/**
	 * 切换兴趣爱好
	 * @return
	 */
	public static UserRequest editStudentHobby(){
		return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_A_USER_EDITSTUDENTHOBBY);
	}
	/**
	 * 获取兴趣列表
	 * @return
	 */
	public static UserRequest hobbyType(){
		return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_SYS_HOBBIESTYPE);
	}
	
	
	
	/**
	 * 登陆
	 * @return
	 */
	public static UserRequest login(){
		// login and logout differ only in the path appended: "/a/login" versus "/a/logout".
		return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_A_LOGIN);
	}
	
	/**
	 * 登出
	 * @return
	 */
	public static UserRequest logout(){
		return new UserRequest(AppConstant.REQUEST_SERVER_URL + REQUEST_A_LOGOUT);
	}
	
	/**
	 * Private, so the factories above are the only way to get an instance, and each of them
	 * supplies a complete URL rather than a bare path.
	 */
	private UserRequest(String url) {
		super(url);
	}
	/**
	 * 系统分配的随机要参数
	 */
	private String flag;
	/**
	 * 手机号
	 */
	private String mobileNo;
	/**
	 * 内定客户端写:I
	 */
	private String clientType;
	
	/**
	 * 用户名
	 */
	private String username;
	/**
	 * 内定业务类型，说明是登录请求调验证码接口
	 */
	private String appFlag;
	/**
	 * 验证码类型
	 */
	private String vcType;
	/**
	 * 用户密码
	 */
	private String password;
	/**
	 * 验证码
	 */
	private String validateCode;
	/**
	 * 用户角色：R，D，T,S
	 */
	private String userType;
	/**
	 * 经度
	 */
	private String locLongitude;
	/**
	 * 纬度
	 */
	private String locLatitude;
	
	/**
	 * userId is kept separate from both name fields, and none of the three is derived from
	 * another.
	 */
	private String userId;
	
	/**
	 * userName is a different field from username above. setUserName and setUsername write
	 * separate values, so setting one leaves the other unchanged, and a caller must use the pair
	 * the target endpoint expects.
	 */
	private String userName;
	
	/**
	 * newPswd is held apart from password, so the same request can carry both values at once.
	 */
	private String newPswd;
	
	/**
	 * Like the other new-prefixed fields below, nothing ties this to a particular factory; the
	 * caller decides which to set.
	 */
	private String newSex;
	
	private String newTitleId;
	
	/**
	 * The two area ids are independent strings, and neither is checked against the other.
	 */
	private String newArea1Id;
	
	private String newArea2Id;
	
	private String newMobileNo;
	
	/**
	 * These are primitive ints, so a request whose paging was never set holds 0 for both rather
	 * than null. No lower bound or maximum is enforced.
	 */
	private int pageNo;
	private int pageSize;
	
	/**
	 * The avatar is held only as a string id; this class uploads nothing itself.
	 */
	private String newAvatarUid;
	
	/**
	 * hobby is a single String. The type does not split or join multiple values.
	 */
	private String hobby;

	/**
	 * @return mobileNo
	 */
	public String getMobileNo() {
		return mobileNo;
	}

	/**
	 * @param mobileNo
	 *            the mobileNo to set
	 */
	public void setMobileNo(String mobileNo) {
		// Stores the number exactly as given, with no format, length or null check.
		this.mobileNo = mobileNo;
	}

	/**
	 * @return clientType
	 */
	public String getClientType() {
		return clientType;
	}

	/**
	 * @param clientType
	 *            the clientType to set
	 */
	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	/**
	 * @return username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param username
	 *            the username to set
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return appFlag
	 */
	public String getAppFlag() {
		return appFlag;
	}

	/**
	 * @param appFlag
	 *            the appFlag to set
	 */
	public void setAppFlag(String appFlag) {
		this.appFlag = appFlag;
	}

	/**
	 * @return vcType
	 */
	public String getVcType() {
		return vcType;
	}

	/**
	 * @param vcType
	 *            the vcType to set
	 */
	public void setVcType(String vcType) {
		this.vcType = vcType;
	}

	/**
	 * @return password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * @param password
	 *            the password to set
	 */
	public void setPassword(String password) {
		// The password is kept as the plain String passed in; this class applies no transformation
		// before it is stored.
		this.password = password;
	}

	/**
	 * @return validateCode
	 */
	public String getValidateCode() {
		return validateCode;
	}

	/**
	 * @param validateCode
	 *            the validateCode to set
	 */
	public void setValidateCode(String validateCode) {
		this.validateCode = validateCode;
	}

	/**
	 * @return userType
	 */
	public String getUserType() {
		return userType;
	}

	/**
	 * @param userType
	 *            the userType to set
	 */
	public void setUserType(String userType) {
		this.userType = userType;
	}

	/**
	 * @return locLongitude
	 */
	public String getLocLongitude() {
		return locLongitude;
	}

	/**
	 * @param locLongitude
	 *            the locLongitude to set
	 */
	public void setLocLongitude(String locLongitude) {
		// Coordinates are strings, not numbers, so a value such as "116.40" is stored verbatim,
		// with no parsing or range check.
		this.locLongitude = locLongitude;
	}

	/**
	 * @return locLatitude
	 */
	public String getLocLatitude() {
		return locLatitude;
	}

	/**
	 * @param locLatitude
	 *            the locLatitude to set
	 */
	public void setLocLatitude(String locLatitude) {
		// Like the longitude, the latitude is stored verbatim with no validation.
		this.locLatitude = locLatitude;
	}


	/**
	 * @return flag
	 */
	public String getFlag() {
		return flag;
	}

	/**
	 * @param flag
	 *            the flag to set
	 */
	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getNewPswd() {
		return newPswd;
	}

	public void setNewPswd(String newPswd) {
		this.newPswd = newPswd;
	}

	public String getNewSex() {
		return newSex;
	}

	public void setNewSex(String newSex) {
		this.newSex = newSex;
	}

	public String getNewTitleId() {
		return newTitleId;
	}

	public void setNewTitleId(String newTitleId) {
		this.newTitleId = newTitleId;
	}

	public String getNewArea1Id() {
		return newArea1Id;
	}

	public void setNewArea1Id(String newArea1Id) {
		this.newArea1Id = newArea1Id;
	}

	public String getNewArea2Id() {
		return newArea2Id;
	}

	public void setNewArea2Id(String newArea2Id) {
		this.newArea2Id = newArea2Id;
	}

	public String getNewMobileNo() {
		return newMobileNo;
	}

	public void setNewMobileNo(String newMobileNo) {
		this.newMobileNo = newMobileNo;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		// Accepts any int, including 0 or negatives, and stores it unchanged.
		this.pageNo = pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		// Accepts any int unchanged; there is no check against pageNo.
		this.pageSize = pageSize;
	}

	public String getNewAvatarUid() {
		return newAvatarUid;
	}

	public void setNewAvatarUid(String newAvatarUid) {
		this.newAvatarUid = newAvatarUid;
	}

	public String getHobby() {
		return hobby;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}
}
