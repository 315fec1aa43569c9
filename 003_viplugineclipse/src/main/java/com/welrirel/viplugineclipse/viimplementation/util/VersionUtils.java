/*
 * Checks whether the running Eclipse platform version is at least a needed version, comparing
 * major and then minor parts only.
 */
package com.welrirel.viplugineclipse.viimplementation.util;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Constants;
import org.osgi.framework.Version;

public class VersionUtils
{
    public static boolean isVersionHigherOrEqual(String neededVersion)
    {
       // Reads the Bundle-Version header of the org.eclipse.platform bundle, and uses the
       // osgi.framework.version system property when that header is missing or shorter than five
       // characters.
       String version = Platform.getBundle("org.eclipse.platform").getHeaders().get(Constants.BUNDLE_VERSION);
        if (version == null || version.length() < 5)
        {
            version = System.getProperty("osgi.framework.version");
        }

        // With no version found at all the answer is false.
        if (version != null)
        {
            Version parsedVersion = Version.parseVersion(version);
            Version parsedNeededVersion = Version.parseVersion(neededVersion);

            // Micro and qualifier parts are ignored, so a need of "4.6.3" is met by a running
            // "4.6.0".
            if (parsedVersion.getMajor() > parsedNeededVersion.getMajor())
            {
                return true;
            }
            else if (parsedVersion.getMajor() == parsedNeededVersion.getMajor())
            {
                if (parsedVersion.getMinor() >= parsedNeededVersion.getMinor())
                {
                    return true;
                }
            }
            else
            {
                return false;
            }
        }

        return false;
    }
}
