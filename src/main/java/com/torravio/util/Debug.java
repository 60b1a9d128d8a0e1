/*
 * Writes tool messages to the console. Debug lines go to standard output and errors to standard
 * error, the latter optionally followed by the cause's stack trace.
 */
package com.torravio.util;

/**
 * Console log of the tools.
 */
public class Debug {

    public static void debug(String message) {
        System.out.println(message);
    }

    public static void error(String message) {
        System.err.println(message);
    }

    public static void error(String message, Throwable cause) {
        System.err.println(message);
        cause.printStackTrace();
    }
}
