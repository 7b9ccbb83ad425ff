/** Stand-in for OkGo 3.0.4 OkGoException (not served here): a download/request failure with a message. */
package com.lzy.okgo.exception;

public class OkGoException extends Exception {
    public OkGoException(String message) {
        super(message);
    }
}
