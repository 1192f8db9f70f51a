/*
 * One relation rule: a group name with its key fields and value fields. The setters and the full
 * constructor store the given lists directly, so later changes to those lists show through the
 * getters.
 */
package com.selririo.datarelationvo;

import java.util.ArrayList;

public class RelationVO {

	private String group;
	private ArrayList<FieldVO> keyList;
	private ArrayList<FieldVO> valueList;
	
	public RelationVO() {
		
	}
	
	public RelationVO(String group, ArrayList<FieldVO> keyList, ArrayList<FieldVO> valueList) {
		this.group = group;
		this.keyList = keyList;
		this.valueList = valueList;
	}
	
	public String getGroup() {
		return group;
	}
	
	public void setGroup(String group) {
		this.group = group;
	}
	
	public ArrayList<FieldVO> getKeyList() {
		return keyList;
	}
	
	public void setKeyList(ArrayList<FieldVO> keyList) {
		this.keyList = keyList;
	}
	
	public ArrayList<FieldVO> getValueList() {
		return valueList;
	}
	
	public void setValueList(ArrayList<FieldVO> valueList) {
		this.valueList = valueList;
	}

	@Override
	public String toString() {
		// Ends with a line break, so several relations printed together fall onto separate lines.
		return "RelationVO [group=" + group + ", keyList=" + keyList + ", valueList=" + valueList + "]" + "\n";
	}
}
