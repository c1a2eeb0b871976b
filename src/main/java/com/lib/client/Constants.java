/*
 * Holds the library version string in a public, non-final static field.
 */
package com.lib.client;

public class Constants {
    public static String VERSION = "0.1.0";
}
