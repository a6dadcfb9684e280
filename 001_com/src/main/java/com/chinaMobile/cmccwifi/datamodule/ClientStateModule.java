/*
 * Mutable snapshot of client state built from four enums: run state, current page, update progress
 * and package-fetch progress. They default to notRun, login, notCheck and notGet. The setters
 * accept any value, null included, and enforce no order of transitions.
 */
package com.chinamobile.cmccwifi.datamodule;

public class ClientStateModule {
	// 程序的运行状态 未运行 后台运行 前台运行
	private RunState runState = RunState.notRun;

	public RunState getRunState() {
		return runState;
	}

	public void setRunState(RunState runState) {
		this.runState = runState;
	}

	// 客户端界面 框架界面 登录页面
	private Page page = Page.login;

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	// 获取更新状态
	private UpdateState updateState = UpdateState.notCheck;

	public UpdateState getUpdateState() {
		return updateState;
	}

	public void setUpdateState(UpdateState updateState) {
		this.updateState = updateState;
	}

	// 设置获取完成状态
	private GetPackageState getPackageState = GetPackageState.notGet;

	public GetPackageState getGetPackageState() {
		return getPackageState;
	}

	public void setGetPackageState(GetPackageState getPackageState) {
		this.getPackageState = getPackageState;
	}

	/**
	 * 程序的运行状态 未运行 后台运行 前台运行
	 */
	public enum RunState {
		notRun, runInBackground, runInForeground
	}

	public enum Page {
		login, connection
	}

	/**
	 * The update flow has seven stages, but this class does not enforce any order among them.
	 */
	public enum UpdateState {
		notCheck, checking, needDownload, downloading, downloadFailed, needInstall, ignoreUpdate
	}

	public enum GetPackageState {
		notGet, getting, endGet
	}
}
