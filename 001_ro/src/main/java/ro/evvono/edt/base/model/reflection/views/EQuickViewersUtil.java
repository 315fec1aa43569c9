/*
 * Gives quick viewers one shared helper that finds the named element at a document offset in an
 * editor, together with its scope, through the project's reflection model. The lookup runs from
 * the editor's file to its project, then to the reflection project kept by the configuration's
 * manager, then into the offset search. If any link in that chain is missing, the result is null.
 * A subtype element found at the offset is swapped for the element it refers to.
 */
package ro.evvono.edt.base.model.reflection.views;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.reflection.views.DVTQuickViewersUtil;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.semantic.RfSubtypeElement;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;

public class EQuickViewersUtil extends DVTQuickViewersUtil implements EQuickViewersUtilCommon {

	private static EQuickViewersUtil instance;
	private static final Object lock = new Object();

	/**
	 * Built on the first call and returned unchanged on later calls.
	 */
	public static EQuickViewersUtil getInstance() {
		if (instance == null) {
			synchronized(lock) {
				instance = new EQuickViewersUtil();
			}
		}
		return instance;
	}

	/**
	 * Hands off to the inherited overload that takes only the editor.
	 */
	public void scheduleReparseIfNonTop( IEPluginConfig config, DVTEditor editor) {
		scheduleReparseIfNonTop(editor);
	}

	public RfWNamedElementAndScope getNamedElementAndScope
		(IEPluginConfig config, AbstractEEditor editor, int offset, boolean useForPDeclarationPointer,
		 boolean saveAsCurrentPDeclarationPointer)
    {
    	IFile file = editor.getFile2();
    	if (file == null){
    		return null;
    	}
    	IProject project = file.getProject();
    	if (project == null) {
    		return null;
    	}
    	// Null when the configuration's reflection manager holds no model for this project.
    	RfProject rfProject = config.getRfManager().getRfProject(project);
    	if (rfProject == null) {
    		return null;
    	}
	    	
    	// The offset is resolved against the editor's current document for this file.
    	RfWNamedElementAndScope namedElementAndScope = RfUtils.getNamedElementAndScope(
    		rfProject, file, editor.getDocument(), offset);
    	RfNamedElement namedElement = namedElementAndScope.getNamedElement();
    	// A subtype element is resolved to the element it refers to, without a scope
    	if (namedElement instanceof RfSubtypeElement){
    		// The scope is dropped here because it belonged to the subtype, not to the element it
    		// refers to.
    		return new RfWNamedElementAndScope(((RfSubtypeElement)namedElement).getNamedElement(), null);
    	}

    	return namedElementAndScope;
    }

}
