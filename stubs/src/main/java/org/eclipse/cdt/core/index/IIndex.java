package org.eclipse.cdt.core.index;

import java.util.regex.Pattern;

import org.eclipse.cdt.core.dom.ast.IBinding;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Stand-in for Eclipse CDT's IIndex (org.eclipse.cdt.core, not on Maven Central): the C index of a
 * project, read under a read lock.
 */
public interface IIndex {

	int FIND_DECLARATIONS = 0x1;
	int FIND_DEFINITIONS = 0x2;
	int FIND_DECLARATIONS_DEFINITIONS = FIND_DECLARATIONS | FIND_DEFINITIONS;

	void acquireReadLock() throws InterruptedException;

	void releaseReadLock();

	/**
	 * @return the global bindings with exactly this name that the filter accepts
	 */
	IIndexBinding[] findBindings(char[] name, IndexFilter filter, IProgressMonitor monitor) throws CoreException;

	/**
	 * @return the macros whose name matches the pattern
	 */
	IIndexBinding[] findMacroContainers(Pattern pattern, IndexFilter filter, IProgressMonitor monitor) throws CoreException;

	/**
	 * @return the declarations and definitions of the binding
	 */
	IIndexName[] findDeclarations(IBinding binding) throws CoreException;

	/**
	 * @return the binding a name declares, or null
	 */
	IIndexBinding findBinding(IIndexName name) throws CoreException;

	/**
	 * @return the indexed files at the location, an empty array when it was not indexed
	 */
	IIndexFile[] getFiles(IIndexFileLocation location) throws CoreException;
}
