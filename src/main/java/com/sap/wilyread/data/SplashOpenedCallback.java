/*
 * Single-method callback that hands a WilyReader instance to its implementer.
 */
package com.sap.wilyread.data;

import com.sap.wilyread.main.WilyReader;

public interface SplashOpenedCallback {
	public void splashOpened(WilyReader w);
}
