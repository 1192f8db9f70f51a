/*
 * Holds the features for one browser host: the host, a product name, lists of MAC and IMEI values,
 * and user rules. Unlike Application, host and product are single strings that start as null,
 * while the lists start empty and are shared by reference through getters and setters.
 */
package com.selririo;

import java.util.ArrayList;
import java.util.List;

/**
 * 浏览器产品型号识别特征
 */
public class Browser {

	private String host = null;
	private String product = null;
	private List<String> mac = new ArrayList<String>();
	private List<String> imei = new ArrayList<String>();
	private List<User> user = new ArrayList<User>();

	public Browser() {
		super();
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public List<String> getMac() {
		return mac;
	}

	public void setMac(List<String> macList) {
		// Stores the given list itself, so later changes by the caller show here too.
		this.mac = macList;
	}

	public List<String> getImei() {
		return imei;
	}

	public void setImei(List<String> imeiList) {
		this.imei = imeiList;
	}

	public List<User> getUser() {
		return user;
	}

	public void setUser(List<User> userList) {
		this.user = userList;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Browser [host=");
		builder.append(host);
		builder.append(", product=");
		builder.append(product);
		builder.append(", mac=");
		builder.append(mac);
		builder.append(", imei=");
		builder.append(imei);
		builder.append(", user=");
		builder.append(user);
		builder.append("]");
		return builder.toString();
	}

}
