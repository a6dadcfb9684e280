package com.chinamobile.cmccwifi.manager;

/**
 * Something that holds the current connection state (the manager, a state-change tool).
 */
public interface CmccStateHolder {
	CMCCState getCmccState();
}
