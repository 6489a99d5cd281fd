/*
 * Carries the user data from a login as a mutable bean: identity and display fields, session
 * credentials, an expiry, and several status flags held as ints. Getters and setters copy fields
 * with no checks. Only hasBoundEmail() and isFirstLogin() interpret a flag, turning its int into a
 * boolean.
 */
package com.nortafen.login.entity;

/**
 * rot3用户信息
 * 
 */
public class ROT3UserInfo {

	/**
	 * 用户头像地址
	 */
	private String avatarUrl;
	
    /**
     * 用户名
     */
	private String displayName;
	
    /**
     * token 过期时间（时间戳)
     */
	private long expire;
	
    /**
     * 是否为本次登录操作登录了新的账号（1 为是）
     */
	private int firstLogin;
	
    /**
     * 是否绑定过邮箱（1 为已绑定）
     */
	private int hasBoundEmail;
	
	/**
     * 绑定状态
     */
	private int isBound;
	
    /**
     * 是否为预注册用户
     */
	private int preRegister;
	
    /**
     * 用户绑定验证码
     */
	private String secretCode;
	
    /**
     * 用户会话 ID
     */
	private String sessionId;
	
    /**
     * 用户签名
     */
	private String sign;
	
    /**
     * 用户 token
     */
	private String token;
	
    /**
     * RoBox 用户 uid
     */
	private String uid;
	
    /**
     * 用户账号类型
     */
	private String userType;

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Returned exactly as stored; nothing here compares it with a clock or checks its unit.
	 */
	public long getExpire() {
		return expire;
	}

	public int getFirstLogin() {
		return firstLogin;
	}

	public int getHasBoundEmail() {
		return hasBoundEmail;
	}
	
	/**
	 * isBound and preRegister have no boolean helper, so callers read the raw int and decide what
	 * each value means.
	 */
	public int getIsBound() {
		return isBound;
	}

	public int getPreRegister() {
		return preRegister;
	}

	public String getSecretCode() {
		return secretCode;
	}

	public String getSessionId() {
		return sessionId;
	}

	public String getSign() {
		return sign;
	}

	public String getToken() {
		return token;
	}

	public String getUid() {
		return uid;
	}

	public String getUserType() {
		return userType;
	}

	/**
	 * True only when the stored value is exactly 1; 0, 2, a negative value, or the default 0 of an
	 * unset field all give false.
	 */
	public boolean hasBoundEmail() {
		return hasBoundEmail == 1;
	}
	
	/**
	 * Same rule as hasBoundEmail(): a firstLogin of 1 gives true, and any other int, including the
	 * default 0, gives false.
	 */
	public boolean isFirstLogin() {
		return firstLogin == 1;
	}


	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setExpire(long expire) {
		this.expire = expire;
	}

	public void setFirstLogin(int firstLogin) {
		this.firstLogin = firstLogin;
	}

	public void setHasBoundEmail(int hasBoundEmail) {
		this.hasBoundEmail = hasBoundEmail;
	}

	public void setIsBound(int isBound) {
		this.isBound = isBound;
	}

	public void setPreRegister(int preRegister) {
		this.preRegister = preRegister;
	}

	public void setSecretCode(String secretCode) {
		this.secretCode = secretCode;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setUserType(String userType) {
		this.userType = userType;
	}
}
