/*
 * Pairs a field name with its type string; both are set once in the constructor and have no
 * setters.
 */
package com.selririo.datarelationvo;

public class FieldVO {

	private String field;
	private String type;
	
	public FieldVO(String field, String type) {
		this.field = field;
		this.type = type;
	}
	
	public String getField() {
		return field;
	}
	
	public String getType() {
		return type;
	}

	@Override
	public String toString() {
		return "FieldVO [field=" + field + ", type=" + type + "]";
	}
}
