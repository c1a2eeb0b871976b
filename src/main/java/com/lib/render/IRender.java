/*
 * Interface for a renderer bound to a SurfaceTexture and camera setup that takes frame bytes and
 * is later released.
 */
package com.lib.render;

import android.graphics.SurfaceTexture;

public interface IRender {

    void create(SurfaceTexture texture, int cameraId, int width, int height, int previewOrientation, int orientation);

    void update(int previewWidth, int previewHeight);

    void rendering(byte[] rotatedBytes);

    void destroy(boolean shouldReleaseTexId);
}
