/*
 * Holds the fixed list of server host strings, some with an explicit port.
 */
package com.evledex.scanlib.data;

public class ServerConfig {
	
	public static final String[] serverHosts = new String[]{
			"qr.service.example",
			"203.0.113.239:8088",
            "qrtest.example:8088",
            "203.0.113.235:10256"
	};
}
