/*
 * Unchecked exception that carries the reflected Field whose validation failed, so a catcher can
 * tell which field broke; getMessage prefixes "Validation failed: " to the message.
 */
package com.ralbetor.rdchat.util;

import java.lang.reflect.Field;

public class ValidatorException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    public final Field field;

    public ValidatorException(String message, Throwable throwable, Field field) {
        super(message, throwable);
        this.field = field;
    }

    public ValidatorException(String message, Field field) {
        super(message);
        this.field = field;
    }

    @Override
    public String getMessage() {
        return "Validation failed: " + super.getMessage();
    }

}
