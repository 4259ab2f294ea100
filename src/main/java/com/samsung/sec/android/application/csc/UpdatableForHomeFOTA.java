/*
 * Callback receiving a home FOTA status code and a success flag.
 */
package com.samsung.sec.android.application.csc;

public interface UpdatableForHomeFOTA {
    void updateForHomeFOTA(int status, boolean result);
}
