package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;
import java.util.List;

/**
 * The coin (score) detail list as the score service returns it in JSON: a response header, the
 * page information and the list of detail records.
 */
public class MiCoinDetailModule implements Serializable {

	private ResponseHeaderBean responseHeader;
	private ResponsePageBean responsePage;
	private DetailListBean detailList;

	public ResponseHeaderBean getResponseHeader() {
		return responseHeader;
	}

	public void setResponseHeader(ResponseHeaderBean responseHeader) {
		this.responseHeader = responseHeader;
	}

	public ResponsePageBean getResponsePage() {
		return responsePage;
	}

	public void setResponsePage(ResponsePageBean responsePage) {
		this.responsePage = responsePage;
	}

	public DetailListBean getDetailList() {
		return detailList;
	}

	public void setDetailList(DetailListBean detailList) {
		this.detailList = detailList;
	}

	/**
	 * Status part of the reply. returnCode is text, so compare it as a string or parse it first.
	 */
	public static class ResponseHeaderBean implements Serializable {
		private String returnCode;
		private String errorMessage;
		private String timestamp;

		public String getReturnCode() {
			return returnCode;
		}

		public void setReturnCode(String returnCode) {
			this.returnCode = returnCode;
		}

		public String getErrorMessage() {
			return errorMessage;
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}

		public String getTimestamp() {
			return timestamp;
		}

		public void setTimestamp(String timestamp) {
			this.timestamp = timestamp;
		}
	}

	/**
	 * Paging of the list: totalCount records in all, pageSize per page, and thisPageNumber for the
	 * page held here. The ints start at 0.
	 */
	public static class ResponsePageBean implements Serializable {
		private int totalCount;
		private int pageSize;
		private int thisPageNumber;

		public int getTotalCount() {
			return totalCount;
		}

		public void setTotalCount(int totalCount) {
			this.totalCount = totalCount;
		}

		public int getPageSize() {
			return pageSize;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public int getThisPageNumber() {
			return thisPageNumber;
		}

		public void setThisPageNumber(int thisPageNumber) {
			this.thisPageNumber = thisPageNumber;
		}
	}

	/**
	 * Mirrors the nesting detailList.detail. detail is null until set, so check it before
	 * iterating.
	 */
	public static class DetailListBean implements Serializable {
		private List<DetailBean> detail;

		public List<DetailBean> getDetail() {
			return detail;
		}

		public void setDetail(List<DetailBean> detail) {
			this.detail = detail;
		}

		/**
		 * One coin change: the activity, its time and the count, all as text. Parse scoreCount
		 * before adding counts up.
		 */
		public static class DetailBean implements Serializable {
			private String activityDesc;
			private String activityTime;
			private String scoreCount;

			public String getActivityDesc() {
				return activityDesc;
			}

			public void setActivityDesc(String activityDesc) {
				this.activityDesc = activityDesc;
			}

			public String getActivityTime() {
				return activityTime;
			}

			public void setActivityTime(String activityTime) {
				this.activityTime = activityTime;
			}

			public String getScoreCount() {
				return scoreCount;
			}

			public void setScoreCount(String scoreCount) {
				this.scoreCount = scoreCount;
			}
		}
	}

	public static class CoinDetail implements Serializable {
	}
}
