/*
 * Checked exception that carries only a message, handed straight to Exception.
 */
package com.chinamobile.cmccwifi.d;

import java.io.Serializable;

/**
 * 
 *         CMCC 异常
 */
public class CmccException extends Exception implements Serializable {
    public CmccException(String msg) {
        super(msg);
    }
}
