/*
 * An empty class with no members, superclass or interfaces.
 */
package com.chinamobile.cmccwifi.view;

public class LingXiFrameActivity  {
}
