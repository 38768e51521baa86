/*
 * Callback that receives the raw reply text and the class of the polled command, so one listener
 * can tell several polls apart.
 */
package com.galrifen.thread.scanner;

/**
 * Receives each reply of a TimerUp poll, with the class of the command that was polled.
 */
public interface ScannerListener {
    void onScan(String data, Class command);
}
