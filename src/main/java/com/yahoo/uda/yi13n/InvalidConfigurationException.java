package com.yahoo.uda.yi13n;

/**
 * Thrown by YI13N.start for a configuration it cannot run with.
 */
public class InvalidConfigurationException extends Exception {

    public InvalidConfigurationException(String message) {
        super(message);
    }
}
