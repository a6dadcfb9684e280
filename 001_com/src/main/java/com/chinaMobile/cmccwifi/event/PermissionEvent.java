package com.chinamobile.cmccwifi.event;

/**
 * Posted on the event bus to make the main screen request its runtime permissions.
 */
public class PermissionEvent {
}
