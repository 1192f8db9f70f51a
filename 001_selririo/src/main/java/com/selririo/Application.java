/*
 * Holds the features recorded for one app: a name plus lists of hosts, MAC values, IMEI values,
 * versions, OS names and user rules. Getters hand out the stored lists themselves, setters replace
 * them by reference, and toString prints every field for logging.
 */
package com.selririo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用特征
 */
public class Application {

	private String name = null;
	/**
	 * Each list starts empty, so a getter returns null only after a setter was passed null.
	 */
	private List<String> host = new ArrayList<String>();
	private List<String> mac = new ArrayList<String>();
	private List<String> imei = new ArrayList<String>();
	private List<String> version = new ArrayList<String>();
	private List<String> os = new ArrayList<String>();
	private List<User> user = new ArrayList<User>();

	public Application() {
		super();
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<String> getHost() {
		// Returns the stored list, not a copy, so adding to it changes this object.
		return host;
	}

	public void setHost(List<String> hostList) {
		// Stores the caller's list itself, so later changes made through either reference show in
		// both.
		this.host = hostList;
	}

	public List<String> getMac() {
		return mac;
	}

	public void setMac(List<String> macList) {
		this.mac = macList;
	}

	public List<String> getImei() {
		return imei;
	}

	public void setImei(List<String> imeiList) {
		this.imei = imeiList;
	}

	public List<String> getVersion() {
		return version;
	}

	public void setVersion(List<String> versionList) {
		this.version = versionList;
	}

	public List<String> getOs() {
		return os;
	}

	public void setOs(List<String> osList) {
		this.os = osList;
	}

	public List<User> getUser() {
		return user;
	}

	public void setUser(List<User> userList) {
		this.user = userList;
	}

	@Override
	public String toString() {
		// List fields print through their own toString, e.g. host=[a, b].
		StringBuilder builder = new StringBuilder();
		builder.append("Application [name=");
		builder.append(name);
		builder.append(", host=");
		builder.append(host);
		builder.append(", mac=");
		builder.append(mac);
		builder.append(", imei=");
		builder.append(imei);
		builder.append(", version=");
		builder.append(version);
		builder.append(", os=");
		builder.append(os);
		builder.append(", user=");
		builder.append(user);
		builder.append("]");
		return builder.toString();
	}

}
