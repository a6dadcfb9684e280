/*
 * Abstract base for parsed platform responses: each subclass exposes a root object that carries a
 * common response header and a paging block. The inner classes are non-static, so creating one
 * needs an enclosing BaseModule instance. The toString methods on the header and page list every
 * field for logging.
 */
package com.chinamobile.cmccwifi.datamodule;

/**
 * @description 解析移动平台公共数据
 * 
 */

public abstract class BaseModule {

	public class BaseRoot {
		public responseHeader responseHeader;
		public responsePage responsePage;
	}

	public class responseHeader {
		public String errorMessage;
		public String timestamp;
		public String returnCode;
		public String sequence;
		public String version;

		@Override
		public String toString() {
			return "responseHeader [errorMessage=" + errorMessage + ", timestamp=" + timestamp + ", returnCode=" + returnCode + ", sequence=" + sequence + ", version=" + version + "]";
		}
	}

	public class responsePage {
		public boolean hasNextPage;
		public int firstResult;
		public int thisPageNumber;
		public int totalCount;
		public int previousPageNumber;
		public int pageSize;
		public int lastPageNumber;
		public boolean hasPreviousPage;
		public int nextPageNumber;
		public int thisPageLastElementNumber;
		public int thisPageFirstElementNumber;

		@Override
		public String toString() {
			return "responsePage [hasNextPage=" + hasNextPage + ", firstResult=" + firstResult + ", thisPageNumber=" + thisPageNumber + ", totalCount=" + totalCount + ", previousPageNumber=" + previousPageNumber + ", pageSize=" + pageSize + ", lastPageNumber=" + lastPageNumber
					+ ", hasPreviousPage=" + hasPreviousPage + ", nextPageNumber=" + nextPageNumber + ", thisPageLastElementNumber=" + thisPageLastElementNumber + ", thisPageFirstElementNumber=" + thisPageFirstElementNumber + "]";
		}

	}

	/**
	 * Subclasses return their own root subtype. CheckLoginModule returns its root field, which
	 * stays null until assigned.
	 */
	abstract public BaseRoot getRoot();

}
