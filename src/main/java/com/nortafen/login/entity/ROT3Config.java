/*
 * Holds login SDK settings as a mutable bean: an app ID, a review flag, a device ID, an instance
 * hash and a nested per-instance configuration object. Getters and setters only read and write
 * fields, with no checks or defaults, so unset strings and lists stay null and reviewStatus stays
 * false. InstanceConf is a non-static inner class, so creating one needs an enclosing ROT3Config
 * instance.
 */
package com.nortafen.login.entity;

import java.util.List;

/**
 * ROT3 SDK配置文件
 * 
 */
public class ROT3Config {

	/**
	 *  平台在 RoBox 注册的应用 ID
	 */
	private String appId;
	
	/**
	 *  SDK 实例的配置对象
	 */
	private InstanceConf instanceConf;
	
	/**
	 *  用户所在实例的实例标识
	 */
	private String instanceHash;
	
    /**
     * 该属性标识应用是否在审核状态，true 为审核状态，false 为非审核状态。
     */
	private boolean reviewStatus;
	
    /**
     * sdk设备ID
     */
	private String sdkDeviceId;
	
	/**
     * 实例配置
     *
     */
    public class InstanceConf {

    	private String facebook_appId;

        /**
         * Kept apart from the outer instanceHash; neither setter updates the other.
         */
        private String instanceHash;

        private List<String> userTypes;

		public String getFacebook_appId() {
			return facebook_appId;
		}
		
		public String getInstanceHash() {
			return instanceHash;
		}
		
		public List<String> getUserTypes() {
			return userTypes;
		}
		
		public void setFacebook_appId(String facebook_appId) {
			this.facebook_appId = facebook_appId;
		}
		
		public void setInstanceHash(String instanceHash) {
			this.instanceHash = instanceHash;
		}
		
		/**
		 * Stores the given list reference itself, so later changes the caller makes to that list
		 * show through getUserTypes.
		 */
		public void setUserTypes(List<String> userTypes) {
			this.userTypes = userTypes;
		}
    }

	public String getAppId() {
		return appId;
	}

	public InstanceConf getInstanceConf() {
		return instanceConf;
	}

	public String getInstanceHash() {
		return instanceHash;
	}

	public String getSdkDeviceId() {
		return sdkDeviceId;
	}

	public boolean isReviewStatus() {
		return reviewStatus;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setInstanceConf(InstanceConf instanceConf) {
		this.instanceConf = instanceConf;
	}

	public void setInstanceHash(String instanceHash) {
		this.instanceHash = instanceHash;
	}

	public void setReviewStatus(boolean reviewStatus) {
		this.reviewStatus = reviewStatus;
	}

	public void setSdkDeviceId(String sdkDeviceId) {
		this.sdkDeviceId = sdkDeviceId;
	}
}
