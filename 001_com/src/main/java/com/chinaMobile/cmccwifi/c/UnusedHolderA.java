/*
 * Declares an empty public class with only Java's implicit default constructor.
 */
package com.chinamobile.cmccwifi.c;

public class UnusedHolderA {
}
