/*
 * Read-only outcome of an update check, passed to UpdateResultCallback.
 */
package com.sap.wilyread.updates;

public interface UpdateCheckResult {

	public boolean isUpdateCheckSuccessful();
	public boolean isNewVersionAvailable();
	public String getLatestVersion();
	public String getMessage();
}
