// Stand-in for the unavailable fasthook thread library (com.ns.greg.library.fasthook),
// written from this project's calls.
package com.ns.greg.library.fasthook.exception;

/**
 * The failure of a task, handed to its RunCallback.
 */
public class EasyException extends Exception {

    private final int code;

    public EasyException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
