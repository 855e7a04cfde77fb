/*
 * A checked error carrying a message and its underlying cause.
 */
package com.quasarix.androidpeiyin.util.network.http;

public class HttpException extends Exception {
    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
