package com.equo.chromium;

/**
 * Stand-in for the entry class of the outside Chromium browser library (com.equo.chromium, not
 * served). Its early init readies the library's threads on Linux before the first display is made;
 * the stand-in has no native part, so it only records, once, that the early set-up was done.
 */
public class ChromiumBrowser
	{
	private static boolean fEarlyInitDone;

	public static synchronized void earlyInit()
		{
		if (fEarlyInitDone)
			{
			return;
			}
		fEarlyInitDone = true;
		}
	}
