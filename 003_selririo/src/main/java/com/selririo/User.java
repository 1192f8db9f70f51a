/*
 * Holds one matching rule read from a feature entry: an integer type, a list of values, an
 * optional separator and a position. The no-argument constructor starts with type 1, an empty
 * value list, a null split and position 0. ReadXml's feature readers fill it through the setters
 * and leave these defaults in place when split or position attributes are missing.
 */
package com.selririo;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户键值对整合
 * 
 */
public class User {
	private int type = 1;
	private List<String> value;
	private String split = null;
	private int position = 0;

	public User() {
		value = new ArrayList<String>();
	}

	/**
	 * Stores the given list reference as it is, with no copy and no null check, unlike the
	 * no-argument constructor.
	 */
	public User(int type, List<String> value, String split, int position) {
		super();
		this.type = type;
		this.value = value;
		this.split = split;
		this.position = position;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public List<String> getValue() {
		return value;
	}

	/**
	 * ReadXml passes a fixed-size list from Arrays.asList here, so calling add or remove on
	 * getValue() then throws.
	 */
	public void setValue(List<String> valueList) {
		this.value = valueList;
	}

	public String getSplit() {
		return split;
	}

	public void setSplit(String split) {
		this.split = split;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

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
