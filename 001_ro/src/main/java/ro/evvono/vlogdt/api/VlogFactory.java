/*
 * Creates a VlogEditor on an empty document, but only when the plugin enables a given feature for
 * the project.
 */
package ro.evvono.vlogdt.api;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.Document;
import org.eclipse.ui.editors.text.TextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.vlogdt.ui.editor.VlogEditor;

public class VlogFactory {
	
	public static TextEditor makeEditor(IProject project){
		// Callers get null, not an exception, when the feature is off.
		if(!DVTPlugin.getInstance().collect().isFeatureEnabled(project,"F7376"))
			return null;
		return new VlogEditor(new Document());
	}

}
