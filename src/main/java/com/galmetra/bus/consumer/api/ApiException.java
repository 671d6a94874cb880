/*
 * Checked exception that carries an integer error code along with the usual message and cause. The
 * code starts as ResultCode.ERROR and changes only through the constructors that take one or
 * through setErrorCode. Callers such as ToastResponseHandler use it to tell a generic failure
 * (ERROR) from a specific one.
 */
package com.galmetra.bus.consumer.api;

/**
 * 请求异常
 */

public class ApiException extends Exception {
    private static final long serialVersionUID = 159174837884154179L;

    /**
     * Constructors without an errorCode argument leave this at -1.
     */
    private int errorCode = ResultCode.ERROR;

    public ApiException() {
        super();
    }

    /**
     * Sets only the code; message and cause stay null.
     */
    public ApiException(int errorCode) {
        this.errorCode = errorCode;
    }

    public ApiException(Exception e) {
        super(e);
    }

    public ApiException(String message) {
        super(message);
    }

    public ApiException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public ApiException(String message, Exception e) {
        super(message, e);
    }

    public ApiException(String message, Exception e, int errorCode) {
        super(message, e);
        this.errorCode = errorCode;
    }

    public ApiException(String message, Throwable e) {
        super(message, e);
    }

    public ApiException(Throwable e) {
        super(e);
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
