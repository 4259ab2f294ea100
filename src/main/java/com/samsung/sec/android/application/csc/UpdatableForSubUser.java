/*
 * Defines a callback that runs an update for a secondary user.
 */
package com.samsung.sec.android.application.csc;

public interface UpdatableForSubUser {
    void updateForSubUser();
}
