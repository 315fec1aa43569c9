/*
 * Editor-side helpers that connect VHDL editor state to the reflection model. They provide file
 * handles for file instances and editors, the scope at a document offset, bold Markdown text and
 * escaped signatures for hovers, and the hyperlink to offer for the element under the cursor.
 * getCustomRfNamedElementActionHyperlink ties these together: it resolves the element and scope at
 * the offset and builds a default link. When that link would not navigate, it falls back to links
 * derived from the architecture currently selected in the design-hierarchy breadcrumb. Lookups
 * return null instead of failing, and the two offset-based ones log any exception they catch.
 */
package ro.evvono.vhdldt.model.reflection.util;

import java.util.List;
import java.util.regex.Pattern;

import org.eclipse.core.internal.resources.File;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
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

public class RfUtils extends RfUtilsCommon {

	/**
	 * Multiline mode lets ^ match at each line start, so the pattern matches lines holding only
	 * whitespace, together with their newline.
	 */
	private static final Pattern blankLinePattern = Pattern.compile("(?m)(^[\\s]*\\n)");

	/**
	 * Retrieves the file associated with the given file instance
	 */
	public static IFile getFile(VhdlFileInstance file, IProject iProject) {
		// Any missing link in the file instance, parser path, path chain gives null.
		if (file == null || file.getParserPath() == null || file.getParserPath().path == null) {
			return null;
		}

		// The handle is built directly from the path under the batch project; whether the file
		// exists is not checked here.
		IFile iFile = new File(file.getParserPath().path, RfMixedLangManager.BATCH_PROJECT);

		return iFile;
	}

	/**
	 * Retrieves the syntactic scope identified by the given editor, document
	 * and offset
	 */
	public static IRfScope getRfScope(ITextEditor editor, IDocument document, int anOffset) {
		try {
			// Only an LSDocument carries a file path, so any other document gives no scope.
			if (document == null || (document instanceof LSDocument) == false) {
				return null;
			}

			// The project comes from LSManager, not from the editor argument.
			RfProject proj = RfManager.getInstance().getRfProject(LSManager.INSTANCE.getIProject());
			if (proj == null) {
				return null;
			}

			String filePath = ((LSDocument) document).getFilePath();
			RfFileDef file = proj.getFile(new File(filePath, RfMixedLangManager.BATCH_PROJECT));

			if (file == null) {
				return null;
			}

			// The file picks the scope containing the offset; any exception above is logged and
			// turned into null, so callers need only a null check.
			return file.getScope(anOffset);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);

			return null;
		}
	}

	/**
	 * Retrieves the file associated with the given editor
	 */
	public static IFile getFile(ITextEditor editor) {
		// Only a DVTEditor backed by an LSDocument yields a file.
		if (editor == null || (editor instanceof DVTEditor) == false) {
			return null;
		}

		DVTEditor dvtEdit = (DVTEditor) editor;
		IDocument doc = dvtEdit.getDocument();
		if ((doc instanceof LSDocument) == false) {
			return null;
		}

		// Unlike the file-instance overload, this handle belongs to LSManager's project rather
		// than the batch project.
		IFile iFile = new File(((LSDocument) doc).getFilePath(), LSManager.INSTANCE.getIProject());

		return iFile;
	}

	public static String encloseWithBoldTag(String toEncolse) {

		// Blank and whitespace-only lines are removed, then the text is trimmed so the markers
		// touch it. For example, "\n  foo\n\nbar\n" becomes "**foo\nbar**  \n".
		toEncolse = DVTStringUtil.replaceAll2(blankLinePattern, (CharSequence) toEncolse, "").trim();

		StringBuilder sb = new StringBuilder();
		sb.append("**");
		sb.append(toEncolse);
		// Two trailing spaces before the newline form a Markdown line break, so text appended
		// after this starts on a new line.
		sb.append("**  \n");
		return sb.toString();
	}

	/**
	 * Wrapper function to use.
	 * 
	 * @return escaped signature
	 */
	public static String escapeSignature(String signature) {
		return LSUtils.INSTANCE.partiallyEscapeHTML(signature);
	}

	/**
	 * Retrieves the RfNamedElementHyperlink associated with an element and
	 * document area
	 */
	public static RfNamedElementActionHyperlink getCustomRfNamedElementActionHyperlink(ITextEditor editor, IProject iProject, IDocument a_document, int offset) {
		try {
			// A DVTEditor is required because the breadcrumb lookup below casts to it.
			if ((editor instanceof DVTEditor) == false) {
				return null;
			}

			RfWNamedElementAndScope nameAndScope = getRfElement(editor, a_document, offset);
			// Predefined elements get no hyperlink.
			if (nameAndScope == null || nameAndScope.getIRfNamedElement() == null || nameAndScope.getIRfNamedElement().isPredefined()) {
				return null;
			}

			IRfNamedElement namedElement = nameAndScope.getIRfNamedElement();

			if (namedElement instanceof RfFunctionsHolder) {
				RfFunctionsHolder functionsHolder = (RfFunctionsHolder) namedElement;

				// A holder with several functions gets no link because there is no single target;
				// with one, the link targets the prototype of its last defined function.
				if (functionsHolder.hasMultipleFunctions()) {
					return null;
				}

				namedElement = functionsHolder.getLastDefinedFunction().getPrototype();
			}

			IRfScope scope = nameAndScope.getScope();

			// add the region of the word accessible by hyperlink
			IRegion region = VhdlWordFinder.getInstance().findExpressionRegion(a_document, offset);

			// A null default link ends the lookup, because its region is needed for the breadcrumb
			// links below.
			RfNamedElementActionHyperlink default_link = RfUtils.getRfNamedElementActionHyperlink(iProject, namedElement, scope, region);
			if (default_link == null) {
				return null;
			}

			IEditorInput iEditInput = editor.getEditorInput();
			IFile editorFile = iEditInput != null ? iEditInput.getAdapter(IFile.class) : null;
			IPath editorFileFullPath = editorFile != null ? editorFile.getLocation() : null;

			// use design hierarchy custom hyperlink only in cases which default
			// one wouldn't work (decl file not visible or is predefined)
			boolean showDefaultAction = DVTUtilsCommon.INSTANCE.showHyperlinkAction(namedElement.getDeclaration(), namedElement.getName(), offset, editorFileFullPath);
			// if the declaring file is not accessible, hovers default behavior
			// does not navigate to it, thus, we try to make use of the
			// Breadcrumb
			boolean containingIfGenerateInstance = namedElement instanceof RfComponent && ((RfComponent) namedElement).getKind() == IRfNamedElement.ElementKind.VHDL_COMPONENT
					&& scope != null && scope.getNamedElement() instanceof RfInstance;

			if (showDefaultAction && !containingIfGenerateInstance) {
				return default_link;
			}

			//if the default link is not available, check the breadcrumb
			List<RfNamedElementActionHyperlink> actionHyperLinks = getEntityAndArchitectureHyperlinks(iProject, nameAndScope, default_link.getHyperlinkRegion(),
					getCurrentBCArchitecture(iProject, (DVTEditor) editor));
			
			// when nothing 'better' is available, show the default hyperlink
			// anyhow, as this is more informative
			if (actionHyperLinks.isEmpty()) {
				return default_link;
			}

			// Only the first breadcrumb candidate is offered.
			return actionHyperLinks.get(0);
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}

	}

	/**
	 * Retrieves the architecture currently selected in the breadcrumb
	 */
	public static RfArchitecture getCurrentBCArchitecture(IProject iProject, DVTEditor editor) {
		ELManager manager = RfMixedLangManager.getInstance().getELManager(iProject);

		if (manager == null) {
			return null; //Elaboration not done
		}
		BreadcrumbInput input = getBreadcrumbInput(editor);
		if (input == null) {
			return null;
		}
		// Only the last breadcrumb element is examined.
		IRfBreadcrumbElement breadcrumb = input.getLast();
		if ((breadcrumb instanceof ElementPath) == false) {
			return null;
		}
		ElementPath path = (ElementPath) breadcrumb;

		// The breadcrumb path is converted to elaboration form to find the elaborated instance;
		// only an instance whose named element is an RfArchitecture gives a result.
		ELInstance instance = manager.getMemory().getInstance(path.toElaborationForm());

		if (instance == null) {
			return null;
		}
		IRfNamedElement namedElement = instance.getNamedElement(false);

		if ((namedElement instanceof RfArchitecture) == false) {
			return null;
		}
		return (RfArchitecture) namedElement;
	}

	private static BreadcrumbInput getBreadcrumbInput(DVTEditor editor) {
		return AbstractBreadcrumbUtils.forViewer(DHBreadcrumbViewer.class, editor);
	}

}
