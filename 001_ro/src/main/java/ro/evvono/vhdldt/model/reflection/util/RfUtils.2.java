/*
 * Connects editor and file state to the VHDL model. It turns parser paths and editor documents
 * into file handles, finds the model scope at an offset, and builds the hyperlink for the element
 * under the cursor. Only documents of type LSDocument are handled; any other document gives null.
 * getCustomRfNamedElementActionHyperlink resolves the element and builds its hyperlink. It may
 * then swap that hyperlink for the first entity or architecture hyperlink, using the architecture
 * that getCurrentBCArchitecture finds in the design hierarchy breadcrumb. Small helpers format
 * hover text as Markdown or partly escaped HTML.
 */
package ro.evvono.vhdldt.model.reflection.util;

import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.ls.LSDocument;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vhdldt.model.reflection.IRfScope;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfInstance;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.parser.VhdlFileInstance;
import ro.evvono.vhdldt.ui.editor.VhdlWordFinder;
import ro.evvono.vhdldt.ui.editor.hyperlink.RfNamedElementActionHyperlink;

public class RfUtils extends RfUtilsCommon{
	/**
	 * Multiline mode makes ^ match at the start of each line, so this matches any line holding
	 * only whitespace, together with its newline.
	 */
	private static final Pattern blankLinePattern = Pattern.compile("(?m)(^[\\s]*\\n)");

	public static IFile getFile(VhdlFileInstance fileInstance, IProject project){
		// Each link of the chain is checked, so a missing instance, parser path or path gives null
		// rather than an exception.
		if (fileInstance != null && fileInstance.getParserPath() != null && fileInstance.getParserPath().path != null) {
			// The handle is bound to the batch project; creating an Eclipse resource handle does
			// not check that the file exists.
			@SuppressWarnings("restriction")
			IFile file = new org.eclipse.core.internal.resources.File(fileInstance.getParserPath().path, RfMixedLangManager.BATCH_PROJECT);
			return file;
		}
		return null;
	}

	public static IRfScope getRfScope(ITextEditor textEditor, IDocument document, int startOffset) {
		try {
			if (!(document instanceof LSDocument)) {
				return null;
			}

			// The model project comes from the language-server manager, not from the editor.
			RfProject rfProject = RfManager.getInstance().getRfProject(LSManager.INSTANCE.getIProject());
			if (rfProject == null) {
				return null;
			}
			String fileLocation = ((LSDocument)document).getFilePath();
			@SuppressWarnings("restriction")
			IFile file = new org.eclipse.core.internal.resources.File(fileLocation, RfMixedLangManager.BATCH_PROJECT);
			// A file the model project does not know gives null here.
			RfFileDef fileDef = rfProject.getFile(file);
			if (fileDef == null) {
				return null;
			}
			return fileDef.getScope(startOffset);
		} catch (Exception e) {
			// Any failure is logged and turned into a null result.
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	public static IFile getFile(ITextEditor textEditor) {
		if (!(textEditor instanceof DVTEditor))
			return null;
		IDocument document = ((DVTEditor) textEditor).getDocument();
		if (!(document instanceof LSDocument))
			return null;
		@SuppressWarnings("restriction")
		IFile file=new org.eclipse.core.internal.resources.File(((LSDocument)document).getFilePath(), LSManager.INSTANCE.getIProject());
		return file;
	}
	
	/**
	 * Encapsulate given string with MARKDOWN bold tag
	 */
	public static String encloseWithBoldTag(String s){
		// Example: "foo\n   \nbar" loses its whitespace-only line and becomes "**foo\nbar**  \n";
		// the two spaces before the newline are a Markdown line break.
		return "**" + DVTStringUtil.replaceAll(blankLinePattern, (CharSequence) s, "").trim() + "**" +"  \n";
	}
	
	/**
	 * Partially escapes HTML in the given signature string
	 */
	public static String escapeSignature(String signatureString) {
		return LSUtils.INSTANCE.partiallyEscapeHTML(signatureString);
	}
	
	/* 
	 * Creates the action hyperlink for the element at the given offset;
	 * components may get entity and architecture hyperlinks instead
	 */
	public static RfNamedElementActionHyperlink getCustomRfNamedElementActionHyperlink(ITextEditor textEditor, IProject project,
			IDocument document, int startOffset) {
		RfNamedElementActionHyperlink h = null;
		try {
			if (!(textEditor instanceof DVTEditor))
				return null;
			RfWNamedElementAndScope ne = getRfElement(textEditor, document, startOffset); 
	
			// Predefined elements and offsets with no resolved element get no hyperlink.
			if ((ne == null) || (ne.getIRfNamedElement() == null) || ne.getIRfNamedElement().isPredefined())
				return null;

			IRfNamedElement namedElement = ne.getIRfNamedElement();
			// An overloaded name with several functions gets no hyperlink; a single function is
			// linked through the prototype of its last defined function.
			if (namedElement instanceof RfFunctionsHolder) {
				if (((RfFunctionsHolder)namedElement).hasMultipleFunctions())
					return null;
				namedElement = ((RfFunctionsHolder)namedElement).getLastDefinedFunction().getPrototype();
			}

			IRfScope scope = ne.getScope();
			h = getRfNamedElementActionHyperlink(project, namedElement, scope, VhdlWordFinder.getInstance().findWord(document, startOffset));

			if (h == null)
				return null;

			IEditorInput editorInput = textEditor.getEditorInput();
			IPath filePath = null;
			if (editorInput != null) {
				// filePath stays null when there is no editor input or it does not adapt to an
				// IFile.
				IFile file = (IFile) editorInput.getAdapter(IFile.class);
				if (file != null) {
					filePath = file.getLocation();
				} 
			}
			// a component referenced from an instance also gets the entity and architecture hyperlinks
			boolean showHyerarchyHyperlinks = DVTUtilsCommon.INSTANCE.showHyperlinkAction(namedElement.getDeclaration(), namedElement.getName(),  startOffset, filePath);
			// A VHDL component whose scope is an instance always goes on to the entity and
			// architecture lookup, even when showHyperlinkAction is true.
			boolean isInstanceComponent = (namedElement instanceof RfComponent) && 
					((RfComponent)namedElement).getKind() == IRfNamedElement.ElementKind.VHDL_COMPONENT && 
					(scope != null) && (scope.getNamedElement() instanceof RfInstance);
			if ((showHyerarchyHyperlinks) && (isInstanceComponent == false)) {
				return h;
			}
			List<?> hyperlinks = getEntityAndArchitectureHyperlinks(project, ne, h.getHyperlinkRegion(),
					getCurrentBCArchitecture(project, (DVTEditor)textEditor));
			// With no entity or architecture candidates the plain hyperlink is kept; otherwise
			// only the first candidate is returned.
			if (hyperlinks.isEmpty())
				return h;
			return (RfNamedElementActionHyperlink) hyperlinks.get(0);
		} catch (Exception e) {
			// Exceptions from any step are logged and the method falls through to null.
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	public static RfArchitecture getCurrentBCArchitecture(IProject project, DVTEditor dvtEditor) {
		ELManager elm = RfMixedLangManager.getInstance().getELManager(project);
		if (elm == null)
			return null;
		BreadcrumbInput bc = getBreadcrumbInput(dvtEditor);
		if (bc == null)
			return null;
		IRfBreadcrumbElement bce = bc.getBreadcrumbElement();
		// Only an ElementPath breadcrumb can be converted to the elaboration form used to search
		// the instance tree.
		if (bce instanceof ElementPath == false)
			return null;
		ELInstance eli = elm.getInstanceTree().findInstance(((ElementPath)bce).toElaborationForm());
		if (eli == null)
			return null;
		IRfNamedElement namedElement = eli.getNamedElement(false);
		// The found instance counts only when its element is an architecture; anything else gives
		// null.
		if (namedElement instanceof RfArchitecture == false)
			return null;
		return (RfArchitecture)namedElement;
	}

	private static BreadcrumbInput getBreadcrumbInput(DVTEditor editor) {
		return AbstractBreadcrumbUtils.forViewer(DHBreadcrumbViewer.class, editor);
	}
}
