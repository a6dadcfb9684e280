package com.evledex.scanlib.net.http;

import java.util.LinkedHashMap;

/**
 * Query parameters of a scan request, kept in the order they are put.
 */
public class BaseNetHelper extends LinkedHashMap<String, String> {
}
