package ro.evvono.vlogdt.linter.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;

/**
 * This class detects the Site set in the environment (or in the JVM).
 * 
 */
public final class ActivatedSite {
	/**
	 * MD5 of the site name.
	 */
	private static final byte[] QCOM_SITE = { 50, 38, -103, -41, -96, -45, 26,
			-77, 33, 23, 118, -90, 63, 88, -104, 69 };

	/**
	 * MD5 of the site name.
	 */
	private static final byte[] CDN_SITE = { -115, -79, -107, -88, -49, 21,
			58, 124, -25, -77, 121, -84, 80, 117, -43, 79 };

	/**
	 * we compute an md5 on the configured site, to know which site we are on.
	 */
	private static final byte[] getSite() {
		try {
			final String envSite = System.getenv("DVT_SITE");
			final String propertySite = System.getProperty("ro.evvono.dvt.site");

			// With neither source set there is nothing to hash, and the empty array never equals a
			// 16-byte digest, so no site matches.
			if ((envSite == null) && (propertySite == null)) {
				return new byte[0];
			}

			// When both sources are set but disagree, no site is chosen, so every site test
			// returns false.
			if ((envSite != null) && (propertySite != null)
					&& (!(envSite.equals(propertySite)))) {
				return new byte[0];
			}

			String site = "";
			if (envSite != null) {
				site = envSite;
			} else {
				// OK, we know by now for sure: (propertySite != null)
				site = propertySite;
			}
			final byte[] bytesOfMessage = site.getBytes(StandardCharsets.UTF_8);

			final MessageDigest md = MessageDigest.getInstance("MD5");
			return md.digest(bytesOfMessage);
		} catch (Exception e) {
			return new byte[0];
		}
	}

	public final static boolean isQCOM() {
		// The digest is recomputed on every call, so a change to the environment or the property
		// shows up the next time this is asked.
		return Arrays.equals(QCOM_SITE, getSite());
	}

	public final static boolean isCDN() {
		return Arrays.equals(CDN_SITE, getSite());
	}
}
