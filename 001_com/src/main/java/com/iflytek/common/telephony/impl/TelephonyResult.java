package com.iflytek.common.telephony.impl;

/**
 * Base of the results of the fee and flow queries; carries the return code and description of the
 * answer like every TelephonyData.
 */
public class TelephonyResult extends TelephonyData {

    /**
     * Java serialization compares this value. Changing it rejects instances written before the
     * change.
     */
    private static final long serialVersionUID = 3325097146521487770L;
}
