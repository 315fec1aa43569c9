/*
 * Adapts the common rename refactoring action to e-Language elements by overriding its hooks: the
 * two error messages, how refactor info is built, which delegate performs the rename, and an
 * integer for each element kind. getRefactorinfo resolves the editor's resource, its project and
 * the RfProject from the plug-in configuration's RfManager, then passes them to the inherited
 * innerGetRefactorinfo. getRefactorDelegate wraps the resulting info in an ERenameDelegate built
 * with the same configuration.
 */
package ro.evvono.edt.base.ui.editor.actions;

import java.util.ResourceBundle;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfArg;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.ui.refactor.rename.ERenameDelegate;

/**
 * Class for the e rename refactor implementation.
 * 
 */
public class ERenameRefactorAction extends ERenameRefactorActionCommon {

	/**
	 * Shared by getRefactorinfo and getRefactorDelegate, so the lookup and the rename use the same
	 * configuration.
	 */
	private IEPluginConfig fPluginConfig;

	public ERenameRefactorAction(ResourceBundle aBundle, String aPrefix, DVTEditor anEditor, IEPluginConfig pluginConfig) {
		super(aBundle, aPrefix, anEditor);
		fPluginConfig = pluginConfig;
	}

	@Override
	protected String getUnsupportedElementMessage() {
		return "The operation is unavailable on the current selection (the scope could not be determined). Please " +
				"select another e-Language element name or the same element from another location.";
	}

	@Override
	protected String getPredefinedElementMessage() {
		return "The operation is not allowed on the current selection (the selected element is predefined). " +
				"Please select another e-Language element.";
	}

	@Override
	protected DVTRenameRefactorInfo getRefactorinfo(ITextEditor textEditor, IDocument document, int offset) {
		try{
			// A lookup that resolves nothing returns null, and any exception is logged and also
			// gives null, so callers see a single failure value.
			IResource resouce = ((IResource) textEditor.getAdapter(IResource.class));
			if(resouce == null) 
				return null;
			
			IProject project = resouce.getProject();
			if (project == null)
				return null;

			RfProject rfProject = fPluginConfig.getRfManager().getRfProject(project);
			if (rfProject == null)
				return null;
			
			return innerGetRefactorinfo(textEditor, document, offset, project, rfProject);
		}
		catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return null;
	}
	
	@Override
	protected DVTRenameDelegate getRefactorDelegate(DVTRenameRefactorInfo refactorInfo) {
		return new ERenameDelegate(fPluginConfig, refactorInfo, true);
	}
	
	@Override
	protected int getSearchTypeConstant(RfNamedElement rfNamedElement) {
		// The first matching instanceof wins, so if one of these element classes extends another,
		// the order of the checks decides the number; an element matching none of them gets 9.
		if(rfNamedElement instanceof RfType)
			return 0;
		else if(rfNamedElement instanceof RfEvent)
			return 3;
		else if(rfNamedElement instanceof RfMacro)
			return 5;
		else if(rfNamedElement instanceof RfField)
			return 2;
		else if(rfNamedElement instanceof RfMethod)
			return 1;
		else if(rfNamedElement instanceof RfArg)
			return 11;
		else if(rfNamedElement instanceof RfVar)
			return 10;
		else
			return 9;
	}

}
