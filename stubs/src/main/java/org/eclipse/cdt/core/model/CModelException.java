package org.eclipse.cdt.core.model;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;

/**
 * Stand-in for Eclipse CDT's CModelException (org.eclipse.cdt.core, not on Maven Central).
 */
public class CModelException extends CoreException {

	private static final long serialVersionUID = 1L;

	public CModelException(IStatus status) {
		super(status);
	}
}
