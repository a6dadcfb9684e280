package com.chinamobile.cmccwifi.event;

/**
 * Posted on the event bus when the WLAN tab group is shown.
 */
public class WlanGroupShownEvent {
}
