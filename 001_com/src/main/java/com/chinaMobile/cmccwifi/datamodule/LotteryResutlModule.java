package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * The same draw outcome as LotteryResultModule, but without errorMessage.
 */
public class LotteryResutlModule implements Serializable {

	public LotteryResutlModule() {
	}

	public LotteryResutlModule(int result) {
		// Here the code goes into result and awardType stays 0, so an instance built from a code
		// differs from a LotteryResultModule built from the same code.
		this.result = result;
	}

	private String awardDetail;
	private String awardName;
	private int awardType;
	private String desc;
	private int result;
	private String resultTips;
	private String createTime;

	public String getAwardDetail() {
		return awardDetail;
	}

	public void setAwardDetail(String awardDetail) {
		this.awardDetail = awardDetail;
	}

	public String getAwardName() {
		return awardName;
	}

	public void setAwardName(String awardName) {
		this.awardName = awardName;
	}

	public int getAwardType() {
		return awardType;
	}

	public void setAwardType(int awardType) {
		this.awardType = awardType;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	public String getResultTips() {
		return resultTips;
	}

	public void setResultTips(String resultTips) {
		this.resultTips = resultTips;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

}
