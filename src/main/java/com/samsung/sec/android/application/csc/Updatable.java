/*
 * Defines a callback for a component that performs a settings update.
 */
package com.samsung.sec.android.application.csc;

public interface Updatable {
    void update();
}
