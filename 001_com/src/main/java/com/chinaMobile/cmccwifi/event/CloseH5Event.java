package com.chinamobile.cmccwifi.event;

/**
 * Posted on the event bus to close the open H5 (web) page.
 */
public class CloseH5Event {
}
