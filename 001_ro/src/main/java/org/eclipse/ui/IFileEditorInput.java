/*
 * Editor input backed by a workspace file, which getFile returns.
 */
package org.eclipse.ui;

import org.eclipse.core.resources.IFile;

public interface IFileEditorInput {
	IFile getFile();
}
