package com.chinamobile.cmccwifi.event;

/**
 * Posted on the event bus to show the south-base dialog.
 */
public class SouthBaseEvent {
}
