/*
 * Adds an open overload that, besides opening the location, restores a cached breadcrumb for a
 * given update context and offset and asks the language-server breadcrumb manager to refresh for
 * that document. It falls back to the inherited open when there is no project or no breadcrumb
 * element, and to a plain file report when the path does not resolve in the workspace.
 */
package ro.evvono.dvt.model.reflection;

import java.io.File;
import java.util.Arrays;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbContext;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbParams;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;

public class GoToInfoWithBreadcrumbElement extends GoToInfoWithBreadcrumbElementCommon {
	
	/*package*/ GoToInfoWithBreadcrumbElement(String filePath, int offset, int virtualOffset, int line, int endLine, String text, LanguageKind languageKind,
			IRfBreadcrumbElement breadcrumbElement, boolean hasElementPath) {
		super(filePath, offset, virtualOffset, line, endLine, text, languageKind, breadcrumbElement, hasElementPath);
	}

	/**
	 * The offset parameter hides the offset field; the parameter goes to the breadcrumb cache
	 * while the field is not read here.
	 */
	public void open(IProject dvtProject, boolean setFocus, UpdateBreadcrumbContext context, int offset) {
		if (filePath == null) {
			return;
		}
		if (dvtProject == null || element == null) {
			super.open(dvtProject, setFocus);
			return;
		}
		
		IFile file = DVTFileUtils.getInstance().resolveAbsoluteFile(dvtProject, filePath);
		if (file == null) {
			DVTFileUtils.getInstance().reportFileProblem(new File(filePath), line, text, languageKind != null ? languageKind.EDITOR_ID : "", setFocus);
			return;
		}
		
		// An ElementPath is rebuilt under $ROOT_NAME_PATH from its segments; any other breadcrumb
		// element is used as is.
		IRfBreadcrumbElement tmpElement = element instanceof ElementPath ? ElementPath.join(ElementPath.$ROOT_NAME_PATH, Arrays.asList(((ElementPath) element).getSegments())) :  element;
		
		BreadcrumbInput breadcrumbInput = Utils.loadCachedBreadcrumb(file, tmpElement, hasBreadcrumb, context, offset);
		DVTFileUtils.getInstance().reportProblemWithFix(file, line, text, setFocus,null);
		
		String absoluteLocation = file.getLocation().toOSString();
		TextDocumentPositionParams tdpp = new TextDocumentPositionParams();
		tdpp.setTextDocument(new TextDocumentIdentifier(LSUtils.INSTANCE.convertFilePathToFileURI(absoluteLocation)));
		// The refresh is requested for the document's file URI even when no cached breadcrumb
		// input was found.
		BreadcrumbManager.INSTANCE.updateBreadcrumb(new UpdateBreadcrumbParams(tdpp, context));
		DVTEditor dvtEditor = LSEditorsManager.INSTANCE.getEditor(absoluteLocation);

		// Without a cached breadcrumb input there is no element path to show, so the design path
		// is left unchanged.
		if (breadcrumbInput == null) {
			return;
		}
		DesignPathManager.getInstance().updatePath(dvtEditor, breadcrumbInput.getElementPath());
	}
}
