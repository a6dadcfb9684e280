/*
 * Declares three callback methods, each receiving one message string.
 */
package com.zentezo.platform.callback;

public interface StringCallback2 {

    public void d(String message);

    public void e(String message);

    public void i(String message);

}
