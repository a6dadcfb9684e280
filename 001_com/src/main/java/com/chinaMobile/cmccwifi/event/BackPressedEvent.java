package com.chinamobile.cmccwifi.event;

/**
 * Posted on the event bus when a screen hands the back key on to its hosting page.
 */
public class BackPressedEvent {
}
