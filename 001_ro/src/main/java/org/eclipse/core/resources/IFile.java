package org.eclipse.core.resources;

import java.io.InputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.content.IContentDescription;

public interface IFile extends IResource {

	public String getPath();

	/**
	 * Default bodies do nothing, so an implementation that only supplies getPath, isReadOnly and
	 * getContents still compiles and its writes are silently dropped; File writes its file.
	 */
	default void create(InputStream source, boolean force, IProgressMonitor monitor) throws CoreException {};
	
	default void create(InputStream contents, int updateFlags, IProgressMonitor monitor) throws CoreException {}

	default void setContents(InputStream content, boolean force, boolean keepHistory, IProgressMonitor monitor) throws CoreException {};

	default void setContents(InputStream content, int updateFlags, IProgressMonitor monitor) throws CoreException {
		setContents(content, (updateFlags & FORCE) != 0, (updateFlags & KEEP_HISTORY) != 0, monitor);
	}

	/**
	 * Returns null unless overridden, so callers must allow for a missing charset and content
	 * description.
	 */
	default String getCharset() throws CoreException { return null; };
	
	default IContentDescription getContentDescription() throws CoreException { return null; };

	/**
	 * Opens the file for reading; the caller closes the stream.
	 */
	InputStream getContents() throws CoreException;

	public boolean isReadOnly();
}
