package com.chinamobile.cmccwifi.event;

/**
 * Posted on the event bus to ask the main screen to confirm leaving the client.
 */
public class ExitEvent {
}
