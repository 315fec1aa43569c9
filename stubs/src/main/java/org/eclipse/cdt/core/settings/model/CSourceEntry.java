package org.eclipse.cdt.core.settings.model;

import org.eclipse.core.runtime.IPath;

/**
 * Stand-in for Eclipse CDT's CSourceEntry (org.eclipse.cdt.core, not on Maven Central).
 */
public final class CSourceEntry implements ICSourceEntry {

	private final String fName;
	private final IPath[] fExclusions;
	private final int fFlags;

	public CSourceEntry(String value, IPath[] exclusionPatterns, int flags) {
		fName = value;
		fExclusions = exclusionPatterns == null ? new IPath[0] : exclusionPatterns.clone();
		fFlags = flags;
	}

	@Override
	public String getName() {
		return fName;
	}

	@Override
	public IPath[] getExclusionPatterns() {
		return fExclusions.clone();
	}

	@Override
	public int getFlags() {
		return fFlags;
	}
}
