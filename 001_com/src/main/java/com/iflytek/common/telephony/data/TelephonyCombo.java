package com.iflytek.common.telephony.data;

import com.iflytek.common.telephony.impl.TelephonyData;

import java.io.Serializable;


/**
 * Cell phone bundle information class Package, the user can view the phone set all the information. 
 */
public final class TelephonyCombo extends TelephonyData implements TelephonyEntity, Serializable {

	/**
	 * Keep this value stable so serialized instances stay compatible.
	 */
	private static final long serialVersionUID = -6451935324310858046L;
	
	/**
	 * Users located within the network of all the phone package information. 
	 */
	private ComboResource[] mCombos; 
	
	public ComboResource[] getCombos() {
		return mCombos;
	}

	/**
	 * The array is stored by reference, not copied, so callers share it.
	 */
	public void setCombos(ComboResource[] combos) {
		this.mCombos = combos;
	}

}
