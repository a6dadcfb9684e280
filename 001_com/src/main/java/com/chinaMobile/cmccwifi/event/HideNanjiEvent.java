package com.chinamobile.cmccwifi.event;

/**
 * Posted on the event bus to hide the Nanji service entry.
 */
public class HideNanjiEvent {
}
