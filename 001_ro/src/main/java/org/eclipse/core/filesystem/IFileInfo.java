/*
 * Declares queries on a file's existence, kind, length and integer-keyed attributes.
 */
package org.eclipse.core.filesystem;

public interface IFileInfo {


	public boolean exists();

	public boolean isDirectory();

	public String getStringAttribute(int attribute);

	public boolean getAttribute(int attribute);

	public long getLength();
}
