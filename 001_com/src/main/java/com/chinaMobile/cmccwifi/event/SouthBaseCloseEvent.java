package com.chinamobile.cmccwifi.event;

/**
 * Posted on the event bus when the south-base page is closed.
 */
public class SouthBaseCloseEvent {
}
