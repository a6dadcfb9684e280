/*
 * Response to a usage-history query: a list of per-session records plus period totals for traffic
 * and online time and a verify code, all kept as unparsed strings beside the base response fields.
 */
package com.chinamobile.cmccwifi.datamodule;

import java.util.List;

public class HistoryRecordRespDataModule extends BaseResponseDataModule{
	/**
	 * Null until set, so callers must check it before iterating.
	 */
	private List<HistoryRecordModule> historyRecordModule;
	private String periodTotalFlow;
	private String periodTotalTime;
	private String verifyCode;
	public List<HistoryRecordModule> getHistoryRecordModule() {
		return historyRecordModule;
	}

	public void setHistoryRecordModule(List<HistoryRecordModule> historyRecordModule) {
		this.historyRecordModule = historyRecordModule;
	}

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public String getPeriodTotalFlow() {
        return periodTotalFlow;
    }

    public void setPeriodTotalFlow(String periodTotalFlow) {
        this.periodTotalFlow = periodTotalFlow;
    }

    public String getPeriodTotalTime() {
        return periodTotalTime;
    }

    public void setPeriodTotalTime(String periodTotalTime) {
        this.periodTotalTime = periodTotalTime;
    }
	
}
