/*
 * Checks a remote info file for a newer release and reports the outcome through a callback.
 * checkForUpdates opens a splash screen and starts the download only once the splash reports it is
 * open. downloadLatestVersionInfo reads the body and takes the first LatestVersion line.
 * processUpdateData then wraps that value, a success flag and a message into an UpdateCheckResult.
 */
package com.sap.wilyread.updates;

import com.sap.wilyread.data.SplashOpenedCallback;
import com.sap.wilyread.main.Main;
import com.sap.wilyread.main.WilyReader;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

public class UpdateManager 
{
	private void downloadLatestVersionInfo(UpdateResultCallback callback)
	{
		try
		{
			final URL downloadURL = new URL("http://sourceforge.net/projects/traceinspector/files/OWTI_INFO.TXT/download");
			URLConnection connection = null;
			
			// Lets the connection use the operating system's proxy settings; it is set before
			// openConnection.
			System.setProperty("java.net.useSystemProxies", "true");						
			connection = downloadURL.openConnection();
								
			Object content = connection.getContent();
			// Any other content falls through to the final call below, which gives an unsuccessful
			// result with a null message.
			if (content != null && content instanceof InputStream)
			{
				BufferedInputStream bis = new BufferedInputStream((InputStream)content);				
				// Read to the end, since the length may be unknown and the body may come in parts.
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int bytesRead;
				while ((bytesRead = bis.read(buffer)) > 0)
				{
					body.write(buffer, 0, bytesRead);
				}
				bis.close();
		
				if (body.size() > 0)
				{
					String fileContent = new String(body.toByteArray(), "UTF-8");
					String []lines = fileContent.split("\n");
					
					for(String currentLine : lines)
					{
						if (currentLine.contains("LatestVersion:"))
						{
							currentLine = currentLine.replace("LatestVersion:","").trim();
							processUpdateData(callback, currentLine, "");
							// The finally block still runs, but the callback has already run while
							// the splash was showing.
							return;
						}
					}
				}
			}
			
		}catch(Exception e)
		{
			// A failure reports the exception text as the message with a null version, so the
			// result is unsuccessful.
			Main.gMainFrame.showErrorDialog(null, e);
			processUpdateData(callback, null, e.getMessage());
			return;
		}finally
		{
			Main.splashScreenManager.removeAllSplashScreens();			
		}
		
		processUpdateData(callback, null, null);
	}
	
	public void checkForUpdates(final UpdateResultCallback updateResultCallback)
	{		
		Main.splashScreenManager.showNewSplashScreen(null, "Connecting to SourceForge.net...",new SplashOpenedCallback(){
			@Override
			public void splashOpened(WilyReader wilyReader) 
			{
				downloadLatestVersionInfo(updateResultCallback);				
			}
		});
		
	}
	
	private void processUpdateData(UpdateResultCallback callback, final String latestVersionOnServer, final String message)
	{
		if (callback != null)
		{
			final boolean newVersionAvailable = lastestVersionIsNewerThanCurrent(latestVersionOnServer);
			// Success means only that a version string was found. The message is empty on success,
			// the exception text on failure, and null when no marker line was found.
			final boolean updateSuccessful = (latestVersionOnServer != null);
			
			callback.onUpdateCheckFinished(
					new UpdateCheckResult(){

						@Override
						public String getLatestVersion() {
							return latestVersionOnServer;
						}

						@Override
						public boolean isNewVersionAvailable() {
							return newVersionAvailable;
						}

						@Override
						public boolean isUpdateCheckSuccessful() {
							return updateSuccessful;
						}

						@Override
						public String getMessage() {
							return message;
						}
				
			});
			
		}
	}
	
	private boolean lastestVersionIsNewerThanCurrent(String latestVersionOnServer)
	{	
		if (latestVersionOnServer != null)
		{
			final String currentVersion = "0.14.7.1";
			final String currentVersion_split[] = currentVersion.split("\\.");
			final String latestVersionOnServer_split[] = latestVersionOnServer.split("\\.");
		
			int currentVersionNumber = 0, latestVersionNumber = 0;
			
			for(int i = 0; i < 4; i++)
			{
				currentVersionNumber = Integer.valueOf(currentVersion_split[i]);
				latestVersionNumber = Integer.valueOf(latestVersionOnServer_split[i]);
			
				if (latestVersionNumber < currentVersionNumber)
					return false;
				else
				if (latestVersionNumber > currentVersionNumber)
					return true;
			}
		}
				
		return false;
	}
}
