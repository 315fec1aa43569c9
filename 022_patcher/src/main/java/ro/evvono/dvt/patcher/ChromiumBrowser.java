/*
 * Prepares system properties for the embedded Chromium browser before it is created. When enabled,
 * it picks a remote debugging port and appends it to the browser argument list. On Linux it also
 * runs early thread initialization if the chromium.init_threads property is true. Every failure is
 * logged and swallowed so startup continues.
 */
package ro.evvono.dvt.patcher;

import java.net.Socket;
import java.util.Random;

public enum ChromiumBrowser
	{
	INSTANCE;

	public void init(boolean enabled)
		{
		try
			{
			if (enabled)
				{
				Patcher.INSTANCE.logInfo("chromium browser is enabled", null);
				
				// Null means no usable port was configured, so no debugging argument is added.
				Integer debuggingPort = getDebuggingPort();
				if (debuggingPort != null)
					{
					System.setProperty("dvt.chromium.remote-debugging-port.value", debuggingPort.toString());
					// The semicolons keep any existing arguments separate.
					System.setProperty("chromium.args",
							System.getProperty("chromium.args", "") + ";--remote-debugging-port=" + debuggingPort + ";");					
					Patcher.INSTANCE.logInfo("chromium browser remote debugging port is " + debuggingPort, null);
					}
				
				if (Patcher.INSTANCE.getOS().equals("linux"))
					{
					if (System.getProperty("chromium.init_threads", "false").equals("true"))
						{
						try
							{
							com.equo.chromium.ChromiumBrowser.earlyInit();
							Patcher.INSTANCE.logInfo("chromium browser early init", null);
							}
						catch (Throwable t)
							{
							Patcher.INSTANCE.logError("chromium browser early init failed", t);
							}
						}
					}
				}
			else
				{
				Patcher.INSTANCE.logInfo("chromium browser is disabled", null);
				}
			}
		catch (Throwable t)
			{
			Patcher.INSTANCE.logError(null, t);
			}
		}

	@SuppressWarnings(
		{ "unused", "resource" })
	private static Integer getDebuggingPort()
		{
		try
			{
			// A missing or non-numeric property throws and is caught below, giving null. A value
			// of 0 requests a random free port, and any other value must lie in 1024..65535.
			int debuggingPort = Integer.parseInt(System.getProperty("dvt.chromium.remote-debugging-port"));
			if (debuggingPort == 0)
				{
				return generateRandomPort();
				}
			if (debuggingPort < 1024 || debuggingPort > 65535)
				{
				return null;
				}
			return debuggingPort;
			}
		catch (@SuppressWarnings("squid:S1166") Throwable e)
			{
			return null;
			}
		}
	
	private static Integer generateRandomPort()
		{
		Random random = new Random();
		for (int i = 0; i < 10; i++)
			{
			// nextInt(64511) gives 0..64510, so ports fall in 1024..65534. A successful connect
			// means something listens there; a failed connect is taken as a free port. After ten
			// busy picks the method gives up.
			int randomPort = random.nextInt(65535-1024)+1024;
			try (Socket ignore = new Socket("localhost", randomPort))
				{
				/* port is in use, try another one */
				}
			catch (@SuppressWarnings("squid:S1166") Exception e)
				{
				return randomPort;
				}
			}
			
		return null;
		}
	}
