/*
 * Checked exception whose message describes the argument that failed its format check.
 */
package com.CaldeRio.exception;

/**
 * Thrown by NetTran when an argument, such as a date or an amount, is not in its required format.
 */
public class ParamFormatException extends Exception {
    public ParamFormatException(String message) {
        super(message);
    }
}
