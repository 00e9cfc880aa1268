/*
 * Data object for one sub-machine, stored by xUtils DbUtils in the sub_machine_info table with
 * subMachineId as its text key in column _id; machineId holds a machine id as text, and name and
 * num are free strings.
 */
package com.beltario.user.onekey.vo;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * 信息体
 *
 * @ClassName:SubMachineInfoVo
 */
@Table(name = "sub_machine_info")
public class SubMachineInfoVo {
	
	@Id(column = "_id")
	public String subMachineId;
	public String subMachineName;
	public String num;
	public String machineId;
	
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
	public String getSubMachineId() {
		return subMachineId;
	}
	public void setSubMachineId(String subMachineId) {
		this.subMachineId = subMachineId;
	}
	public String getMachineId() {
		return machineId;
	}
	public void setMachineId(String machineId) {
		this.machineId = machineId;
	}
}
