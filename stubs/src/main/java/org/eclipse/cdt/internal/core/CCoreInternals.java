package org.eclipse.cdt.internal.core;

import org.eclipse.cdt.internal.core.pdom.PDOMManager;

/**
 * Stand-in for Eclipse CDT's CCoreInternals (org.eclipse.cdt.core, not on Maven Central).
 */
public class CCoreInternals {

	private static final PDOMManager PDOM_MANAGER = new PDOMManager();

	public static PDOMManager getPDOMManager() {
		return PDOM_MANAGER;
	}
}
