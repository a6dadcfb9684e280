package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * One lottery draw outcome: the prize's name, detail and type, the draw's result code and tips,
 * its time and an error message. Strings stay null and both ints 0 until set.
 */
public class LotteryResultModule implements Serializable {

	public LotteryResultModule() {
	}

	/** A draw that gave no prize: its error code (5201 too few coins), read by the result dialog as the award type. */
	public LotteryResultModule(int result) {
		// The code goes into awardType and result stays 0. LotteryResutlModule's int constructor
		// does the opposite.
		this.awardType = result;
	}

	private String errorMessage;
	private String awardDetail;
	private String awardName;
	private int awardType;
	private String createTime;
	private String desc;
	private int result;
	private String resultTips;

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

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

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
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

}
