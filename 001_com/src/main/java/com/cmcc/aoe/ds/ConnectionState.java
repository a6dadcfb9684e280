package com.cmcc.aoe.ds;

/**
 * State of the connection to the push gateway.
 */
public enum ConnectionState {
    /**
     * Order matters for ordinal use. Only BindAoeService sets the two NETWORK states.
     */
    NETWORK_NOT_AVAILABLE, NETWORK_AVAILABLE, AOI_GW_CONNECTING, AOI_GW_DATA_CONNECTION_OPEN
}
