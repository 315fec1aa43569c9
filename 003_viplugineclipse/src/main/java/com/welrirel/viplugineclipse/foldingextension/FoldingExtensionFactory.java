package com.welrirel.viplugineclipse.foldingextension;

import com.welrirel.viplugineclipse.Activator;
import com.welrirel.viplugineclipse.viimplementation.util.VersionUtils;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Returns a new FoldingExtension if its supported by the VersionNumber (3.0).
 */
public class FoldingExtensionFactory {

	/**
	 * Returns a FoldingExtension if the version >= 3.0.
	 * 
	 * @param editor
	 *            Current ITextEditor
	 * @param viewer
	 *            Current ITextViewer
	 * @return the IFoldingExtension
	 */
	public static IFoldingExtension getFoldingExtension(ITextEditor editor, ITextViewer viewer) {
		IFoldingExtension extension = null;
		// Below 3.0, or if the constructor throws, the pass-through NullFoldingExtension is
		// returned, so callers never get null.
		if (VersionUtils.isVersionHigherOrEqual("3.0.0")) {
			try {
				Activator.getDefault().debug("FoldingExtension activated (since 3.0)");
				extension = new FoldingExtension(editor, viewer);
				// Returns straight away so the fallback debug message is only logged when no
				// FoldingExtension was built.
				return extension;
			} catch (Exception e) {
				// do nothing, we will create the NullFoldingExtension
			}
		}
		Activator.getDefault().debug("No FoldingExtension activated!");
		return new NullFoldingExtension();
	}

}
