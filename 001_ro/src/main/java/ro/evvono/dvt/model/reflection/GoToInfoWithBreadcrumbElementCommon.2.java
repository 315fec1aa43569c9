package ro.evvono.dvt.model.reflection;

import java.io.File;
import java.util.Arrays;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.Utils;

/**
 * Target that carries a breadcrumb element; explicitElement records whether the caller supplied it
 * or it defaulted to the named element.
 */
public abstract class GoToInfoWithBreadcrumbElementCommon extends GoToInfo {
	protected boolean explicitElement;
	public IRfBreadcrumbElement element;
	
	protected GoToInfoWithBreadcrumbElementCommon(
			String filePath,
			int offset,
			int virtualOffset,
			int line,
			int endLine,
			String text,
			LanguageKind languageKind,
			IRfBreadcrumbElement element,
			boolean explicitElement
			) {
		super(
			filePath,
			offset,
			virtualOffset,
			line,
			endLine,
			text,
			languageKind
		);
		
		this.element = element;
		this.explicitElement = explicitElement;
	}

	public static GoToInfo sourceOf(
			IRfNamedElement elem,
			IRfBreadcrumbElement breadcrumbElement
	) {
		// No element is built when the basic target cannot be resolved, e.g. an encrypted or dummy
		// element.
		GoToInfo goToInfo = GoToInfo.sourceOf(elem);
		if(goToInfo == null) {
			return null;
		}
		
		// With no breadcrumb element given, the named element itself is used and explicitElement
		// becomes false.
		IRfBreadcrumbElement effectiveElement = (breadcrumbElement == null) ? elem : breadcrumbElement;
		
		return new GoToInfoWithBreadcrumbElement(
				goToInfo.filePath,
				goToInfo.offset,
				goToInfo.virtualOffset,
				goToInfo.line,
				goToInfo.endLine,
				goToInfo.text,
				goToInfo.languageKind,
				effectiveElement,
				(breadcrumbElement != null)
		);
	}
	
	@Override
	public void open(IProject project, boolean activate) {
		if(this.filePath == null) {
			return;
		}
		
		if(project != null && this.element != null) {
			IFile file = DVTFileUtils.getInstance().findFile(project, this.filePath);
			if (file != null) {
				BreadcrumbInput input = Utils.buildBreadcrumbInput(
						file,
						(this.element instanceof ElementPath?
						ElementPath.join(
										ElementPath.$ROOT_NAME_PATH,
										Arrays.asList(((ElementPath)this.element).getSegments())) :
						this.element),
						explicitElement
				);
				DVTFileUtils.getInstance().openFile(file, this.line, this.text ,activate, null);
				// Relies on the file just opened being the active editor; the instanceof check
				// also rejects null.
				DVTEditor editor = DVTFileUtils.getInstance().getActiveEditor();
			
				if((editor instanceof DVTEditor) && (input != null)) {
					DesignPathManager.getInstance().updatePath(
							(DVTEditor)editor,
							input.getPath()
					);
				}
				return;
			} else {
				DVTFileUtils.getInstance().openExternalFile(new File(this.filePath), this.line, this.text, (this.languageKind != null) ? this.languageKind.EDITOR_ID : "", activate);
			}
		} else {
			// Without a project or element, only plain opening happens.
			super.open(project, activate);
		}
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = super.hashCode();
		// element is mixed in so hashCode stays consistent with equals.
		result = (prime * result) + Objects.hash(element);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// super.equals already checks the exact class, so the cast below cannot fail.
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		GoToInfoWithBreadcrumbElementCommon other = (GoToInfoWithBreadcrumbElementCommon) obj;
		return Objects.equals(element, other.element);
	}
}
