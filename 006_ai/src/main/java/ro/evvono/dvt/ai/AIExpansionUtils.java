package ro.evvono.dvt.ai;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.contributor.AILangContributorManager;
import ro.evvono.dvt.ai.contributor.IAILangContributor;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.ai.model.SnippetSelectionType;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Stateless singleton that turns model elements and editor ranges into CodeSnippet instances with
 * project-relative paths and 1-based line numbers.
 */
public enum AIExpansionUtils {

	INSTANCE;

	private static final String TYPEDEF = "typedef";
	public static final String TICK_DEFINE = "`define";

	/**
	 * Returns a {@link CodeSnippet} instance with the expanded {@link IRfDefElement} passed as parameter
	 * @param defElement The element to be expanded
	 * @param editor The editor to be used to compute expansion
	 * @param formatCode Indicates if the code snippet will be formatted or not
	 * @param includeAdditionalExpansions Indicates if the expansion will include additional expansions if any
	 * @return A code snippet for the element passed as parameter
	 */
	public CodeSnippet expandDefElement(IRfDefElement defElement, DVTEditor editor, boolean formatCode, boolean includeAdditionalExpansions) {
		// Every failure path here returns null rather than a partial snippet; only a failure to
		// compute line numbers still yields a snippet, with lines -1.
		if (defElement == null) {
			return null;
		}

		ParserPath parserPath = defElement.getParserPath();
		if (parserPath == null || (parserPath.path == null)) {
			return null;
		}

		IDocument doc = AIUtils.getInstance().getDocumentFromPath(parserPath.path);
		if (doc == null) {
			return null;
		}

		String code = null;
		String filePath = AIPathUtils.INSTANCE.makePathRelativeToProject(parserPath.path);
		int startLine = -1, endLine = -1;

		// use folding offsets / region instead of offsets
		IRegion region = null;
		// The folding region is used rather than the element's own offsets so the snippet spans
		// the whole foldable block.
		try {
			region = DVTUtilsCommon.INSTANCE.getFoldingRegion(defElement, doc, true);

			if (region == null) {
				return null;
			}

			code = doc.get(region.getOffset(), region.getLength());
			if (code == null || code.isEmpty()) {
				return null;
			}

		} catch (BadLocationException ex) {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		}

		if (formatCode) {
			// format the code snippet before returning
			String indentedCode = (editor != null) ? indentCodeSnippet(code, editor) : indentCodeSnippet(code, parserPath.path);

			// If indentation fails the unformatted text is kept, so formatting never drops the
			// snippet.
			if (indentedCode != null) {
				code = indentedCode;
			}
		}

		// get start/end lines
		try {
			// Lines are 1-based: IDocument lines start at 0, so 1 is added.
			startLine = doc.getLineOfOffset(region.getOffset()) + 1;
			endLine = doc.getLineOfOffset(region.getOffset() + region.getLength()) + 1;
			// A region ending in a newline ends at the start of the next line, so that line is
			// excluded; the check uses the formatted code, which may differ from the raw region
			// text.
			if (code.endsWith("\n")) {
				endLine--;
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			startLine = -1;
			endLine = -1;
		}

		StringBuilder finalCode = new StringBuilder(code);

		if (includeAdditionalExpansions) {
			// check if there are additional (heterogeneous) expansions to insert at the end of the code snippet
			List<CodeSnippet> additionalExpansions = getAdditionalExpansionsForDefElement(defElement, editor, formatCode);
			if (additionalExpansions != null && !additionalExpansions.isEmpty()) {
				for (CodeSnippet additional : additionalExpansions) {
					finalCode.append("\n\n").append(additional.getCode());

					// Once an additional expansion comes from another file the line range no
					// longer describes one place, so path and lines become unknown for the rest of
					// the loop.
					if (filePath != null && !filePath.equals(additional.getFilePath())) {
						// if the original path and the additional code path are different
						// then the start/end lines are not connected anymore - reset them
						filePath = null;
						startLine = -1;
						endLine = -1;
					}

					// Widens the range to cover every expansion in the same file, e.g. base 10-20
					// plus addition 5-8 gives 5-20; -1 values are never used for widening.
					if (startLine > 0 && additional.getStartLine() > 0 && additional.getStartLine() < startLine) {
						// if start line takes values smaller than the first defelement's start line
						// set it to the smaller value
						startLine = additional.getStartLine();
					}
					if (endLine > 0 && additional.getEndLine() > endLine) {
						// if end line takes values higher than the first defelement's end line
						// set it to the higher value
						endLine = additional.getEndLine();
					}
				}
			}
		}

		return new CodeSnippet(finalCode.toString(), filePath, startLine, endLine);
	}

	/**
	 * This method is used to expand the selected named element understood as a Selection Type ('Scope' or 'Container') depending on 
	 * element's language kind. Scope means the first container from the top, and Container can be the first container from bottom to top 
	 * or the first container (from top to bottom) if it exists on the current enclosing scope. A SnippetSelectionType 'Element' is accepted 
	 * as well (but the selected element in itself, not a container is returned) 
	 * @param namedElementAndScope the named element and its scope
	 * @param selectionType the SnippetSelection type (it has to be 'Scope', 'Container' or 'Element')
	 * @param editor the current editor
	 * @return the selected 'container' like design or uvm container or enum type, class etc
	 */
	public CodeSnippet getNamedElementExpansionForSelectionType(IRfNamedElementAndScope namedElementAndScope, 
			SnippetSelectionType selectionType, DVTEditor editor) {
		// Throws NullPointerException if namedElementAndScope is null; an unsupported language
		// returns null.
		LanguageKind languageKind = namedElementAndScope.getLanguageKind();
		IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
		if (aiContributor == null) {
			return null;
		}
		// A port list is built from the enclosing design, independent of the contributor's
		// accepted containers.
		if (SnippetSelectionType.PORT_LIST.equals(selectionType)) {
			return getElementPortList(namedElementAndScope);
		}
		// this can be null when searching for Container (and what's returned must be one of the accepted containers)
		IRfDefElement defElement = AIUtils.getInstance().getNamedElementContainer(namedElementAndScope, 
				aiContributor.getAcceptedContainers(selectionType), selectionType == SnippetSelectionType.ELEMENT);
		if (defElement == null) {
			return null;
		}

		String containerPath = AIUtils.getInstance().getFilePathFromDefElement(defElement, false);
		ParserPath parserPath = editor.getParserPath();
		// When the container lives in another file than the open editor, only a CONTAINER
		// selection over a type alias is still expanded, using the aliased type's declaration.
		if (containerPath != null && parserPath != null && !AIPathUtils.INSTANCE.pathsAreEqual(containerPath, parserPath.path)) {
			// this should only apply for the SnippetSelectionType 'Container'
			if (selectionType != SnippetSelectionType.CONTAINER) {
				return null;
			}

			// check the enum (typedef? or regular)
			IRfNamedElement namedElement = namedElementAndScope.getIRfNamedElement();
			if (namedElement instanceof IRfTypeAliasElement) {
				namedElement = ((IRfTypeAliasElement) namedElement).getTranslatedType();
				if (namedElement == null || namedElement.getDeclaration() == null) {
					return null;
				}
				defElement = namedElement.getDeclaration();
			} else {
				return null;
			}
		}

		IRfNamedElement namedElement = defElement.getNamedElement();
		// A type alias is replaced by its translated type's declaration; if that declaration is
		// null, the expand methods return null.
		if (namedElement instanceof IRfTypeAliasElement) {
			namedElement = ((IRfTypeAliasElement) namedElement).getTranslatedType();
			if (namedElement != null) {
				defElement = namedElement.getDeclaration();
			}
		}

		// Formatting and additional expansions are always enabled for this selection path.
		return getImplementationOrDeclarationExpandedForElement(defElement, editor, true, true);
	}

	/**
	 * Returns the structured text for the SV array typedef
	 * 
	 * @param element the array typedef element
	 * @return array typedef code
	 */
	public CodeSnippet expandArrayTypedef(IRfAssociatedTypeElement element) {
		if (element == null) {
			return null;
		}
		IRfNamedElement associatedType = element.getAssociatedType();
		if (associatedType == null) {
			return null;
		}

		// The typedef is rebuilt from its associated type's name, e.g. "typedef int arr_t;",
		// instead of reading the source text.
		StringBuilder code = new StringBuilder(TYPEDEF);
		code.append(" ").append(associatedType.getName()).append(" ");
		code.append(element.getName()).append(";");

		CodeSnippet result = new CodeSnippet(code.toString(), null, -1, -1);

		String filePath = AIUtils.getInstance().getFilePathFromNamedElement(element, false);
		if (filePath == null) {
			// When the location cannot be resolved the text is still returned, with no path and
			// lines -1.
			return result;
		}
		IDocument doc = AIUtils.getInstance().getDocumentFromPath(filePath);
		if (doc == null) {
			return result;
		}

		// get start/end line
		int startLine, endLine;
		try {
			startLine = doc.getLineOfOffset(element.getOffset()) + 1;
			endLine = doc.getLineOfOffset(element.getEndOffset()) + 1;
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return result;
		}

		result.setFilePath(AIPathUtils.INSTANCE.makePathRelativeToProject(filePath));
		result.setStartLine(startLine);
		result.setEndLine(endLine);

		return result;
	}

	/**
	 * Ports are rendered from their signature; otherwise the implementation is preferred over the
	 * given declaration when it is a def element.
	 */
	public CodeSnippet getImplementationOrDeclarationExpandedForElement(IRfDefElement defElement, DVTEditor editor, 
			boolean formatCode, boolean includeAdditionalExpansions) {
		if (defElement == null) {
			return null;
		}

		IRfNamedElement namedElement = defElement.getNamedElement();
		if (namedElement instanceof IRfPortElement) {
			return expandPortElement((IRfPortElement) namedElement);
		}

		if (namedElement != null) {
			Object implementation = namedElement.getImplementation();
			if (implementation instanceof IRfDefElement) {
				return expandDefElement((IRfDefElement) implementation, editor, formatCode, includeAdditionalExpansions);
			}
		}

		return expandDefElement(defElement, editor, formatCode, includeAdditionalExpansions);
	}

	/**
	 * Increases the number of lines to get the editor range by a certain number of
	 * lines before and after the current range and formats code if flag is true
	 * 
	 * @param editorRange    The current range of the editor
	 * @param numberOfLines  The number of surrounding lines to add
	 * @param formatCode     Indicates if the new code has to be formatted
	 * @return New edited range
	 */
	public CodeSnippet increaseEditorRange(EditorRange editorRange, int numberOfLines, boolean formatCode) {
		if (editorRange == null) {
			return null;
		}
		IFile file = editorRange.getFile();
		if (file == null) {
			return null;
		}

		IDocument doc = AIUtils.getInstance().getDocumentFromPath(editorRange.getFullPath());
		if (doc == null) {
			return null;
		}

		// getLineFromOffset is taken as 1-based here, so subtracting 1 converts to the 0-based
		// lines of IDocument; e.g. line 10 with 3 surrounding lines gives start 6 and end 12
		// (0-based).
		int startLine = DVTFileUtils.getInstance().getLineNumber(file, editorRange.getStartOffset()) - numberOfLines - 1;
		int endLine = DVTFileUtils.getInstance().getLineNumber(file, editorRange.getEndOffset()) + numberOfLines - 1;

		try {
			// Ranges that run past the document start or end are clamped to offset 0 and the
			// document length.
			int startOffset = (startLine > 0) ? doc.getLineOffset(startLine) : 0;
			int endOffset = (endLine < doc.getNumberOfLines()) ?
					 (doc.getLineOffset(endLine) + doc.getLineLength(endLine) - (doc.getLineDelimiter(endLine) != null ? 1 : 0)) : doc.getLength();
			String code = doc.get(startOffset, endOffset - startOffset);
			// format the code snippet if formatCode is true
			if (formatCode) {
				code = indentCodeSnippet(code, editorRange.getFullPath());
			}
			// Returned lines go back to 1-based but are not clamped, so they can be below 1 or
			// beyond the last line near the file edges.
			return new CodeSnippet(code, AIPathUtils.INSTANCE.makePathRelativeToProject(editorRange.getFullPath()), startLine + 1, endLine + 1);
		} catch (BadLocationException ex) {
			DVTLogger.INSTANCE.logError(ex);
		}

		return null;
	}

	/**
	 * Returns a {@link CodeSnippet} which contains the whole content of the file
	 * 
	 * @param filePath the path of the file
	 * @return the file content as a code snippet
	 */
	public CodeSnippet getFileContentAsCodeSnippet(String filePath) {
		IDocument doc = AIUtils.getInstance().getDocumentFromPath(filePath);
		if (doc == null) {
			return null;
		}

		// Whole-file snippets carry no line range, marked by -1.
		return new CodeSnippet(doc.get(), AIPathUtils.INSTANCE.makePathRelativeToProject(filePath), -1, -1);
	}

	/**
	 * Uses the element's raw offsets rather than its folding region; returns an empty string
	 * instead of null on every failure.
	 */
	public String getDefElementTextBasedOnOffsets(IRfDefElement defElement) {
		if (defElement == null) {
			return "";
		}

		ParserPath parserPath = defElement.getParserPath();
		if (parserPath == null || (parserPath.path == null)) {
			return "";
		}

		IDocument doc = AIUtils.getInstance().getDocumentFromPath(parserPath.path);
		if (doc == null) {
			return "";
		}

		try {
			return doc.get(defElement.getStartOffset(), defElement.getEndOffset() - defElement.getStartOffset());
		} catch (BadLocationException ex) {
			DVTLogger.INSTANCE.logError(ex);
			return "";
		}
	}

	/**
	 * Indent the given source code snippet based on the filePath
	 * 
	 * @param codeSnippet is the source code snippet
	 * @param filePath    is the file path
	 * @returns the indented source code snippet
	 */
	public String indentCodeSnippet(String codeSnippet, String filePath) {
		// if any of the params in null return the source code snippet 
		// in unchanged form
		if (codeSnippet == null || filePath == null) {
			return codeSnippet;
		}

		IProject iProject = AIUtils.getInstance().getIProject();
		if (iProject == null) {
			return codeSnippet;
		}

		String nature = AIUtils.getInstance().getNatureForFilePath(filePath);
		if (nature == null) {
			return codeSnippet;
		}

		DVTSourceViewerConfiguration config = RfMixedLangManager
				.getInstance().getSourceViewerConfigurationForFile(nature, iProject);
		if (config == null) {
			return codeSnippet;
		}
		
		// In test mode no document is used for indentation detection, so results do not depend on
		// an open file.
		IDocument detectIndentationDocument = TestHelper.isTestMode() ? null : CFUtils.getInstance().getDetectIndentationDocument(filePath);
		return indentWithTabSize(codeSnippet, config, AIUtils.getInstance().getTabSizeForFilePath(filePath), detectIndentationDocument);
	}

	/**
	 * Indent the given source code snippet based on the editor
	 * 
	 * @param codeSnippet is the source code snippet
	 * @param editor      is the editor
	 * @returns the indented source code snippet
	 */
	public String indentCodeSnippet(String codeSnippet, DVTEditor editor) {
		// if any of the params in null return the source code snippet 
		// in unchanged form
		if (codeSnippet == null || editor == null) {
			return codeSnippet;
		}

		DVTSourceViewerConfiguration config = editor.makeSourceViewerConfiguration();
		if (config == null) {
			return codeSnippet;
		}

		IDocument detectIndentationDocument = TestHelper.isTestMode() ? null : editor.getDocument();
		return indentWithTabSize(codeSnippet, config, editor.getTabWidth(), detectIndentationDocument);
	}

	/**
	 * Indent a code snippet using a source viewer configuration and a specific tab size 
	 * 
	 * @param codeSnippet				is the source code snippet to be indented
	 * @param config						is the source viewer configuration
	 * @param tabSize						is the number of spaces to be put for one indentation level
	 * @param detectIndentationDoc	is the document used to find the indentation level
	 * @returns the indented source code snippet
	 */
	private String indentWithTabSize(String codeSnippet, DVTSourceViewerConfiguration config, int tabSize, IDocument detectIndentationDoc) {
		// Test mode overrides the passed tab size with the preference value so output is
		// deterministic.
		if (TestHelper.isTestMode()) {
			// in test mode take the tab size from preferences
			tabSize = AIUtils.getInstance().getTabSizeFromPreferences();
		}
		// This changes the shared configuration object's tab width as a side effect.
		config.setTabWidth(tabSize);
		// Carriage returns are stripped so indentation works on "\n" line breaks only.
		codeSnippet = codeSnippet.replace("\r", "");

		// All leading whitespace is removed first, so the indenter rebuilds indentation from
		// scratch.
		String indented = Utils.indentString(() -> config, DVTStringUtil.trimLeadingWhitespaces(codeSnippet, Integer.MAX_VALUE), detectIndentationDoc, "", false);
		String finalResult = (indented != null) ? indented : codeSnippet;

		// Tabs are converted to spaces at the chosen width so the snippet looks the same outside
		// the editor.
		return TextUtils.expandTabs(finalResult, tabSize);
	}

	private List<CodeSnippet> getAdditionalExpansionsForDefElement(IRfDefElement defElement, DVTEditor editor, boolean formatCode) {
		IRfNamedElement namedElement = defElement.getNamedElement();
		if (namedElement == null) {
			return null;
		}

		LanguageKind languageKind = namedElement.getLanguageKind();
		IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);

		if (aiContributor != null) {
			return aiContributor.getAdditionalExpansionsForDefElement(defElement, editor, formatCode);
		}

		return null;
	}
	
	/**
	 * Walks outward through enclosing scopes until a design, or a definition whose named element
	 * is a design, is found.
	 */
	private CodeSnippet getElementPortList(IRfNamedElementAndScope namedElementAndScope) {
		// find the enclosing design
		IRfScopeElement scope = namedElementAndScope.getScope();
		IRfDesignElement design = null;
		while (scope != null) {
			if (scope instanceof IRfDesignElement) {
				design = (IRfDesignElement) scope;
				break;
			}
			if (scope instanceof IRfDefElement) {
				IRfNamedElement namedElement = ((IRfDefElement) scope).getNamedElement();
				if (namedElement instanceof IRfDesignElement) {
					design = (IRfDesignElement) namedElement;
					break;
				}
			}
			scope = scope.getEnclosingScope();
		}
		if (design == null) {
			return null;
		}
		
		List<? extends IRfPortElement> portList = design.getLocalPorts();
		if (portList == null || portList.isEmpty()) {
			return null;
		}
		
		StringBuilder sb = new StringBuilder();
		for (IRfPortElement portElem : portList) {
			// One port signature per line, each ended with ";\n".
			sb.append(portElem.getContextInformationSignature()).append(";\n");
		}
		
		// Port lists use 0 for lines and no path, unlike the -1 used elsewhere for unknown lines.
		return new CodeSnippet(sb.toString(), null, 0, 0);
	}
	
	private CodeSnippet expandPortElement(IRfPortElement portElement) {
		String signature = portElement.getSignature();
		if (signature == null) {
			return null;
		}

		String filePath = AIUtils.getInstance().getFilePathFromNamedElement(portElement, false);
		if (filePath == null) {
			// Missing file or document still yields the signature, with lines -1.
			return new CodeSnippet(signature, null, -1, -1);
		}
		IDocument doc = AIUtils.getInstance().getDocumentFromPath(filePath);
		if (doc == null) {
			return new CodeSnippet(signature, null, -1, -1);
		}

		// get start/end line
		int startLine, endLine;
		try {
			startLine = doc.getLineOfOffset(portElement.getOffset()) + 1;
			endLine = doc.getLineOfOffset(portElement.getEndOffset()) + 1;
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return new CodeSnippet(signature, null, -1, -1);
		}

		return new CodeSnippet(signature, AIPathUtils.INSTANCE.makePathRelativeToProject(filePath), startLine, endLine);
	}
}
