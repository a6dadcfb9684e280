package com.chinamobile.cmccwifi.datamodule;

import java.io.Serializable;

/**
 * Adds two flags, header and middle, to MScanResultModule. Both start false.
 */
public class NullScanResultModule extends MScanResultModule implements Serializable {

	private boolean header;
	private boolean middle;

	public boolean isHeader() {
		return header;
	}

	public void setHeader(boolean header) {
		this.header = header;
	}

	/**
	 * Named getMiddle rather than isMiddle, unlike isHeader.
	 */
	public boolean getMiddle() {
		return middle;
	}

	public void setMiddle(boolean middle) {
		this.middle = middle;
	}

}
