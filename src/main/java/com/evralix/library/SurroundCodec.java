/*
 * Declares one native method that takes two int arrays and returns a byte; its body is not written
 * in Java.
 */
package com.evralix.library;

public class SurroundCodec {

    public native byte a(int[] intArr2D, int[] intArrResult);

}
