package com.iflytek.base.speech.impl;

/**
 * Worker thread of the speech engines: runs threadProc (by default the runLoop) while running is
 * set; stop clears it and wakes the thread.
 */
public abstract class BaseThread extends Thread {

    /**
     * Loops of subclasses check this each round; stop clears it.
     */
    protected volatile boolean running = true;

    @Override
    public final void run() {
        threadProc();
    }

    protected void threadProc() {
        runLoop();
    }

    protected void runLoop() {
    }

    /**
     * Ends the loop and waits at most timeout ms (0: do not wait) for the thread to finish.
     */
    public void stop(int timeout) {
        running = false;
        // The interrupt wakes a thread blocked in sleep or wait so it sees running cleared.
        interrupt();
        // The thread never joins itself, since that would wait out the whole timeout.
        if (timeout > 0 && Thread.currentThread() != this) {
            try {
                join(timeout);
            } catch (InterruptedException e) {
                // Keeps the caller's interrupt flag set.
                Thread.currentThread().interrupt();
            }
        }
    }

    public boolean isBusy() {
        return running && isAlive();
    }
}
