package org.eclipse.cdt.internal.core.pdom;

import org.eclipse.cdt.internal.core.pdom.dom.PDOMLinkage;

/**
 * Stand-in for Eclipse CDT's IPDOM (org.eclipse.cdt.core, not on Maven Central): the database of a
 * project's C index, read under a read lock.
 */
public interface IPDOM {

	void acquireReadLock() throws InterruptedException;

	void releaseReadLock();

	/**
	 * @return the C and C++ linkages that hold bindings
	 */
	PDOMLinkage[] getLinkageImpls();
}
