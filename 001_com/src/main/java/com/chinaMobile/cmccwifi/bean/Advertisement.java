package com.chinamobile.cmccwifi.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Ad request sent as JSON to the ad service: protocol version, device, app, user and the
 * impressions (ad places) asked for.
 */
public class Advertisement implements Serializable {

	private int version;
	private DeviceBean device;
	/**
	 * app has no declared type, so any object can be passed here.
	 */
	private Object app;
	private UserBean user;
	private List<ImpBean> imp;

	/**
	 * Every part is stored as passed. Null beans and the list itself are kept, not copied.
	 */
	public Advertisement(int version, DeviceBean device, Object app, UserBean user, List<ImpBean> imp) {
		this.version = version;
		this.device = device;
		this.app = app;
		this.user = user;
		this.imp = imp;
	}

	public int getVersion() {
		return version;
	}

	public DeviceBean getDevice() {
		return device;
	}

	public UserBean getUser() {
		return user;
	}

	public List<ImpBean> getImp() {
		return imp;
	}

	/**
	 * DeviceBean, ImpBean and UserBean have setters but no getters, so their fields are read only
	 * by serialization.
	 */
	public static class DeviceBean implements Serializable {
		private String ip;
		private String imei;
		private String osv;
		/**
		 * An int, so it stays 0 when never set.
		 */
		private int deviceType;
		private String make;
		private String model;

		public void setIp(String ip) {
			this.ip = ip;
		}

		public void setImei(String imei) {
			this.imei = imei;
		}

		public void setOsv(String osv) {
			this.osv = osv;
		}

		public void setDeviceType(int deviceType) {
			this.deviceType = deviceType;
		}

		public void setMake(String make) {
			this.make = make;
		}

		public void setModel(String model) {
			this.model = model;
		}
	}

	public static class ImpBean implements Serializable {
		private String id;
		private String medId;
		private String tagId;
		private String buyerid;

		public void setId(String id) {
			this.id = id;
		}

		public void setMedId(String medId) {
			this.medId = medId;
		}

		public void setTagId(String tagId) {
			this.tagId = tagId;
		}

		public void setBuyerid(String buyerid) {
			this.buyerid = buyerid;
		}
	}

	public static class UserBean implements Serializable {
		private String id;

		public void setId(String id) {
			this.id = id;
		}
	}
}
