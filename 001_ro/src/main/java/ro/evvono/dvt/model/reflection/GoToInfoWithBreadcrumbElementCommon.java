/*
 * Extends GoToInfo with a breadcrumb element, so opening a location can also update the editor's
 * design path. The static sourceOf builds the concrete GoToInfoWithBreadcrumbElement from a named
 * element's source location and records whether an explicit element path was given. open resolves
 * the file, computes the breadcrumb input before revealing the line, then passes that input's
 * element path to the design path manager for the active editor. Equality and hashing add the
 * element to the inherited fields.
 */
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

public abstract class GoToInfoWithBreadcrumbElementCommon extends GoToInfo {
	/**
	 * Null makes open behave like the plain GoToInfo.open.
	 */
	public IRfBreadcrumbElement element;
	/**
	 * True only when the factory received a non-null element path rather than defaulting to the
	 * element itself.
	 */
	protected boolean hasBreadcrumb;
	
	protected GoToInfoWithBreadcrumbElementCommon(String filePath, int offset, int virtualOffset, int line, int endLine, String text, LanguageKind languageKind,
			IRfBreadcrumbElement breadcrumbElement, boolean hasElementPath) {
		super(filePath, offset, virtualOffset, line, endLine, text, languageKind);
		this.element = breadcrumbElement;
		this.hasBreadcrumb = hasElementPath;
	}

	public static GoToInfo sourceOf(IRfNamedElement element, IRfBreadcrumbElement elementPath) {
		GoToInfo sti = sourceOf(element);
		if (sti == null) {
			return null;
		}
		// With no explicit path the element itself serves as breadcrumb, e.g. sourceOf(e, null)
		// stores e with hasBreadcrumb false.
		IRfBreadcrumbElement usedElementPath = elementPath == null ? element : elementPath;
		return new GoToInfoWithBreadcrumbElement(sti.filePath, sti.offset, sti.virtualOffset, sti.line, sti.endLine, sti.text, sti.languageKind, usedElementPath, elementPath != null);
	}
	
	@Override
	public void open(IProject dvtProject, boolean setFocus) {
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
		IRfBreadcrumbElement tmpElement = element instanceof ElementPath ? ElementPath.join(ElementPath.$ROOT_NAME_PATH, Arrays.asList(((ElementPath) element).getSegments())) :  element;
		// Computes the input directly, unlike the subclass overload that loads a cached one.
		BreadcrumbInput breadcrumbInput = Utils.getBreadcrumbInput(file, tmpElement, hasBreadcrumb);
		DVTFileUtils.getInstance().reportProblemWithFix(file, line, text, setFocus,null);
		// Read after reportProblemWithFix, so it is whatever editor that call leaves active.
		DVTEditor editor = DVTFileUtils.getInstance().getActiveEditor2();
		if (editor instanceof DVTEditor && breadcrumbInput != null) {
			DesignPathManager.getInstance().updatePath(editor, breadcrumbInput.getElementPath());
		}
	}
	
	@Override
	public int hashCode() {
		// Mixes the element's hash into the inherited hash, which already excludes endLine and
		// languageKind.
		return 31 * super.hashCode() + Objects.hash(element);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		// Exact class match, so a GoToInfoWithBreadcrumbElementCommon never equals a plain
		// GoToInfo with the same location.
		if (getClass() != obj.getClass())
			return false;
		GoToInfoWithBreadcrumbElementCommon other = (GoToInfoWithBreadcrumbElementCommon) obj;
		return Objects.equals(element, other.element);
	}

	protected boolean explicitElement;
	
	
}
