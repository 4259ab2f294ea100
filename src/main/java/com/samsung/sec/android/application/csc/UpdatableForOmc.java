/*
 * Callback performing an update and reporting its success as a boolean.
 */
package com.samsung.sec.android.application.csc;

public interface UpdatableForOmc {
    boolean updateOmc();
}
