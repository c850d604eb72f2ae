package com.lannelor.lavella.common;

import com.lannelor.lavella.ui.MessageScreen;

/**
 * Abstract parent class for a secondary threads, such as reading streams, etc ...
 * Common functions: Stop and Start thread, report error.
 *
 */
public abstract class CommonThread implements Runnable {

    /**
     * Cleared by start() and set by stop(); read through getStop().
     */
    public boolean stopped;
    /**
     * true - there was an error
     */
    public boolean error;

    /**
     * Thread
     */
    public Thread thread;
    /**
     * Thread prefix
     */
    public String prefix = "";

    /**
     * Constructor
     */
    public CommonThread() {
        // The thread is created only here, so start() can run once per instance and not after
        // stop(), which sets thread to null.
        this.thread = new Thread(this);
    }

    /**
     * Return stopped status
     */
    public boolean getStop() {
        return stopped;
    }

    /**
     * Stop a secondary thread
     */
    public void stop() {
        stopped = true;
        prefix = null;
        thread = null;
    }

    /**
     * Start a secondary thread
     */
    public void start() {
        stopped = false;
        error = false;
        thread.start();
    }

    /**
     * Return error status
     */
    public boolean getError() {
        return error;
    }

    /**
     * Abnormal finishing of the secondary thread, displays an error message
     *
     * @param errMsg error message
     */
    public void reportError(String errMsg) {
        error = true;
        // The error flag is set first, so getError() is true even when the thread was already
        // stopped.
        if (!stopped) {
            this.stop();
        }
        // stop() drops the prefix, so a thread stopped before its error shows the message alone.
        MessageScreen.showError((prefix == null ? "" : prefix) + errMsg);
    }

    /**
     * The run method
     */
    public abstract void run();

}
