package com.iflytek.base.speech.impl;

/**
 * An engine that is set up once before use.
 */
public interface Initializable {

    void initialize();
}
