/*
 * Three static validation hooks, for a text viewer, a file array with a context object, and one
 * file. Each body is empty, so calls return normally.
 */
package ro.evvono.dvt.ui.editor.textchanges;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.ITextViewer;

public class DVTFileModificationValidator {

	public static void validateEditable(ITextViewer viewer) throws CoreException {
	}

	public static void validateFiles(Object context, IFile[] files) throws CoreException {
	}

	public static void validateFile(IFile file) throws CoreException {
	}

}
