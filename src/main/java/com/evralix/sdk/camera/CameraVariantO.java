/*
 * A GDUCamera subclass that adds nothing and takes all of its behaviour from the parent.
 */
package com.evralix.sdk.camera;

public class CameraVariantO extends GDUCamera {
}
