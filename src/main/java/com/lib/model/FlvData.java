/*
 * Plain holder pairing an integer type tag with a byte array.
 */
package com.lib.model;

public class FlvData {

    public int type;

    public byte[] data;
}
