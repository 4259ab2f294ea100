/*
 * Declares one compare check that returns a verification result string.
 */
package com.samsung.sec.android.application.csc;

public interface Comparable {
	public String compare();
}
