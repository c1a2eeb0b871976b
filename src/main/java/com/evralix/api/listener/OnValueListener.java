/*
 * Generic single-method callback that receives each updated value of type V.
 */
package com.evralix.api.listener;

public interface OnValueListener<V> {
    void onValueUpdate(V value);
}
