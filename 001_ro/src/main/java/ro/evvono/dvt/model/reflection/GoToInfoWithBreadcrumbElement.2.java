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

/**
 * Breadcrumb-aware target that also pushes the breadcrumb to the language-server side.
 */
public class GoToInfoWithBreadcrumbElement extends GoToInfoWithBreadcrumbElementCommon {
	GoToInfoWithBreadcrumbElement(String filePath, int offset, int virtualOffset, int line, int endLine, String text, LanguageKind languageKind, IRfBreadcrumbElement element, boolean explicitElement) {
		super(filePath, offset, virtualOffset, line, endLine, text, languageKind, element, explicitElement);
	}
	
	public void open(IProject project, boolean activate, UpdateBreadcrumbContext ctx, int direction) {
		if (this.filePath == null) {
			return;
		}

		// Without a project or element this falls back to plain opening.
		if (project != null && this.element != null) {
			IFile file = DVTFileUtils.getInstance().findFile(project, this.filePath);
			if (file != null) {
				// An ElementPath is rebuilt under the root name path before the breadcrumb input
				// is built.
				BreadcrumbInput input = Utils.buildBreadcrumbInputWithContext(
						file,
						(this.element instanceof ElementPath?
								ElementPath.join(
												ElementPath.$ROOT_NAME_PATH,
												Arrays.asList(((ElementPath)this.element).getSegments())) :
								this.element),
						explicitElement,
						ctx,
						direction
				);

				// The file is opened before the breadcrumb update and editor lookup, so the editor
				// for the URI exists when it is fetched.
				DVTFileUtils.getInstance().openFile(file, this.line, this.text, activate, null);
				String textDocumentUri = file.getLocation().toOSString();
				TextDocumentPositionParams tdpp = new TextDocumentPositionParams();
				tdpp.setTextDocument(new TextDocumentIdentifier(LSUtils.INSTANCE.convertFilePathToFileURI(textDocumentUri)));
				BreadcrumbManager.INSTANCE.updateBreadcrumb(new UpdateBreadcrumbParams(tdpp, ctx));

				DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(textDocumentUri);
				
				// The breadcrumb update is still sent when input is null; only the design path
				// update is skipped.
				if(input == null) {
					return;
				}
				
				DesignPathManager.getInstance().updatePath(editor, input.getPath());
				
				return;
			} else {
				// A file outside the project opens externally with no breadcrumb.
				DVTFileUtils.getInstance().openExternalFile(new File(this.filePath), this.line, this.text, (this.languageKind != null) ? this.languageKind.EDITOR_ID : "", activate);
			}
		} else {
			super.open(project, activate);
		}
	}
}
