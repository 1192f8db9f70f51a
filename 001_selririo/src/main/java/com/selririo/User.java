/*
 * Holds one matching rule: a type code, a list of values, and optional split and position strings.
 * The no-argument constructor gives type "1", an empty value list, and null split and position.
 * ReadXml then sets type and value and sets split and position only when present.
 */
package com.selririo;

import java.util.ArrayList;
import java.util.List;

public class User {

	private String type = "1";
	private List<String> value = new ArrayList<String>();
	private String split = null;
	private String position = null;

	public User() {
		super();
	}

	public User(String type, List<String> value, String split, String position) {
		super();
		this.type = type;
		// Stores the given list reference as is, so later changes to that list show here.
		this.value = value;
		this.split = split;
		this.position = position;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<String> getValue() {
		return value;
	}

	public void setValue(List<String> valueList) {
		this.value = valueList;
	}

	public String getSplit() {
		return split;
	}

	public void setSplit(String split) {
		this.split = split;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	/**
	 * Builds a string like "User [type=2, value=[a, b], split=null, position=null]", with the list
	 * printed through its own toString.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("User [type=");
		builder.append(type);
		builder.append(", value=");
		builder.append(value);
		builder.append(", split=");
		builder.append(split);
		builder.append(", position=");
		builder.append(position);
		builder.append("]");
		return builder.toString();
	}

}
