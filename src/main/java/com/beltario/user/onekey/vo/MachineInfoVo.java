/*
 * Data object for one machine, stored by xUtils DbUtils in the machine_info table and keyed by the
 * string column _id. Besides name, number, type and password, it carries the community, partition
 * and building of the machine as name and code pairs, plus box, sub-machine name and num text
 * values. Every field is a String except the list of SubMachineInfoVo items. Each public field can
 * be set directly or through its setter with the same effect.
 */
package com.beltario.user.onekey.vo;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.util.List;

/**
 * 信息体
 */
@Table(name = "machine_info")
public class MachineInfoVo {
	
	/**
	 * The key column holds text, so a record is matched by the exact string, and two objects with
	 * equal id name the same row.
	 */
	@Id(column = "_id")
	public String id;
	public String name;
	public String no;
	public String type;
	public String machinePassword;
	public String smallCommunityName;
	public String partitionName;
	public String buildingName;
	public String smallCommunityCode;
	public String partitionCode;
	public String buildingCode;
	public String box;
	public String subMachineName;
	public String num;
	/**
	 * Package-private, unlike the other fields, so code outside this package reaches the
	 * sub-machine list only through its getter and setter.
	 */
	List<SubMachineInfoVo> subMachinInfo;
	
	public List<SubMachineInfoVo> getSubMachinInfo() {
		return subMachinInfo;
	}

	public void setSubMachinInfo(List<SubMachineInfoVo> subMachinInfo) {
		this.subMachinInfo = subMachinInfo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMachinePassword() {
		return machinePassword;
	}

	public void setMachinePassword(String machinePassword) {
		this.machinePassword = machinePassword;
	}

	public String getNo() {
		return no;
	}

	public void setNo(String no) {
		this.no = no;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSmallCommunityName() {
		return smallCommunityName;
	}

	public void setSmallCommunityName(String smallCommunityName) {
		this.smallCommunityName = smallCommunityName;
	}

	public String getPartitionName() {
		return partitionName;
	}

	public void setPartitionName(String partitionName) {
		this.partitionName = partitionName;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public void setBuildingName(String buildingName) {
		this.buildingName = buildingName;
	}

	public String getSmallCommunityCode() {
		return smallCommunityCode;
	}

	public void setSmallCommunityCode(String smallCommunityCode) {
		this.smallCommunityCode = smallCommunityCode;
	}

	
	public String getPartitionCode() {
		return partitionCode;
	}

	public void setPartitionCode(String partitionCode) {
		this.partitionCode = partitionCode;
	}

	public String getBuildingCode() {
		return buildingCode;
	}

	public void setBuildingCode(String buildingCode) {
		this.buildingCode = buildingCode;
	}

	public String getBox() {
		return box;
	}

	public void setBox(String box) {
		this.box = box;
	}

	public String getSubMachineName() {
		return subMachineName;
	}

	public void setSubMachineName(String subMachineName) {
		this.subMachineName = subMachineName;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}
}
