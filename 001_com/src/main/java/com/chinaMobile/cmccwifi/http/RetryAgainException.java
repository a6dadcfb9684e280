/*
 * Checked exception that carries only a message and adds no state of its own.
 */
package com.chinamobile.cmccwifi.http;

import java.io.Serializable;

public class RetryAgainException extends Exception implements Serializable {
	private static final long serialVersionUID = 6263123897641003268L;

	public RetryAgainException(String message) {
		super(message);
	}
}
