package ro.evvono.dvt.ai;

import java.util.List;
import java.util.StringJoiner;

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
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Helper class dedicated to the AI related auto expansions
 */
public enum AIExpansionUtils {
	INSTANCE;

	private static final String TYPEDEF = "typedef";
	public static final String TICK_DEFINE = "`define";
	/**
	 * A blank line separates merged code snippets and joined location strings.
	 */
	public static final String LIST_ITEMS_SEPARATOR = "\n\n";

	/**
	 * Gets the definition {@link CodeSnippet} associated to a {@link IRfDefElement}, with or without
	 * the additional expansions provided by the language contributor
	 * @param defElement {@link IRfDefElement} to get the code snippet for
	 * @param editor {@link DVTEditor} used for the additional expansions
	 * @param includeAdditionalExpansions flag which indicates if the additional expansions
	 * should be appended to the text
	 * @return {@link CodeSnippet} representing the definition text
	 */
	public CodeSnippet expandDefElement(IRfDefElement defElement, DVTEditor editor, boolean includeAdditionalExpansions) {
		if (defElement == null) {
			return null;
		}
		ParserPath parserPath = defElement.getParserPath();
		if (parserPath == null || parserPath.path == null) {
			return null;
		}
		IRfSingleLangProject rfProject = defElement.getRfProject();
		if (rfProject == null) {
			return null;
		}
		IProject iProject = rfProject.getProject();
		IDocument document = AIUtils.getInstance().getDocumentFromPath(iProject, parserPath.path);
		if (document == null) {
			return null;
		}
		String code = null;
		String filePath = AIPathUtils.INSTANCE.makePathRelativeToProject(parserPath.path, iProject);
		int startLine = -1;
		int endLine = -1;
		IRegion foldingRegion = null;
		try {
			foldingRegion = DVTUtilsCommon.INSTANCE.getFoldingRegion(defElement, document, true);
			if (foldingRegion == null) {
				return null;
			}
			code = document.get(foldingRegion.getOffset(), foldingRegion.getLength());
			if (code == null || code.isEmpty()) {
				return null;
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
		try {
			// IDocument lines are 0-based; adding 1 turns them into the 1-based line numbers
			// stored in the snippet, and -1 on both lines means the location is unknown.
			startLine = document.getLineOfOffset(foldingRegion.getOffset()) + 1;
			endLine = document.getLineOfOffset(foldingRegion.getOffset() + foldingRegion.getLength()) + 1;
			// The region's end offset points past a trailing newline, onto the start of the next
			// line; stepping back one keeps the end line on the last line that holds code. A
			// region covering lines 5 to 7 plus its newline would otherwise end at 8.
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
			List<CodeSnippet> additionalExpansions = getAdditionalExpansionsForDefElement(defElement, editor);
			if (additionalExpansions != null && !additionalExpansions.isEmpty()) {
				for (CodeSnippet additional : additionalExpansions) {
					// Expansions are always appended after the definition text, separated by a
					// blank line, whatever their position in the file.
					finalCode.append(LIST_ITEMS_SEPARATOR).append(additional.getCode());
					// The merged snippet can carry one file path only. Once an expansion comes
					// from a different file, the path and both lines are cleared and stay cleared,
					// because the null path and non-positive lines make the later checks fail.
					if (filePath != null && !filePath.equals(additional.getFilePath())) {
						filePath = null;
						startLine = -1;
						endLine = -1;
					}
					// The line range only widens, so it covers the definition and every expansion
					// from the same file. A missing line (0 or below) on either side leaves the
					// range as it is.
					if (startLine > 0 && additional.getStartLine() > 0 && additional.getStartLine() < startLine) {
						startLine = additional.getStartLine();
					}
					if (endLine > 0 && additional.getEndLine() > endLine) {
						endLine = additional.getEndLine();
					}
				}
			}
		}

		return new CodeSnippet(finalCode.toString(), filePath, startLine, endLine);
	}

	/**
	 * Retrieves the definition element for a given {@link IRfNamedElementAndScope} and returns
	 * the declaration {@link CodeSnippet}
	 * @param namedElementAndScope {@link IRfNamedElementAndScope} the name element and scope to
	 * get the declaration for
	 * @param selectionType {@link SnippetSelectionType} type of the selection
	 * @param editor {@link DVTEditor} used for the additional expansions
	 * @return {@link CodeSnippet} representing declaration of the given element 
	 */
	public CodeSnippet getNamedElementExpansionForSelectionType(IRfNamedElementAndScope namedElementAndScope, 
																SnippetSelectionType selectionType, 
																DVTEditor editor) {
		LanguageKind languageKind = namedElementAndScope.getLanguageKind();
		IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
		if (aiContributor == null) {
			return null;
		}
		// return the port list of the enclosing design element
		if (SnippetSelectionType.PORT_LIST.equals(selectionType)) {
			return getElementPortList(namedElementAndScope);
		}
		// get the container definition accepted for the selection type
		IRfDefElement defElement = AIUtils.getInstance().getNamedElementContainer(namedElementAndScope, 
				aiContributor.getAcceptedContainers(selectionType), selectionType == SnippetSelectionType.ELEMENT);
		if (defElement == null) {
			return null;
		}
		String containerPath = AIUtils.getInstance().getFilePathFromDefElement(defElement, false);
		ParserPath parserPath = editor.getParserPath();
		IRfSingleLangProject containerRfProject = defElement.getRfProject();
		if (containerRfProject == null) {
			return null;
		}
		// Only containers from the file open in the editor are accepted. The one exception is a
		// CONTAINER selection on a type alias: its translated type's declaration is used instead,
		// even when it lives in another file.
		if (containerPath != null && parserPath != null && 
				!AIPathUtils.INSTANCE.pathsAreEqual(containerPath, containerRfProject.getProject(), 
						parserPath.path, editor.getProject())) {
			if (selectionType == SnippetSelectionType.CONTAINER) {
				IRfNamedElement namedElement = namedElementAndScope.getIRfNamedElement();
				if (namedElement instanceof IRfTypeAliasElement) {
					namedElement = ((IRfTypeAliasElement) namedElement).getTranslatedType();
					if (namedElement != null && namedElement.getDeclaration() != null) {
						defElement = namedElement.getDeclaration();
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				return null;
			}
		}
		
		IRfNamedElement namedElement = defElement.getNamedElement();
		// An alias found as the container is always replaced by the declaration of its translated
		// type. A null translated type keeps the alias; a null declaration becomes null and makes
		// the expansion return null.
		if (namedElement instanceof IRfTypeAliasElement) {
			namedElement = ((IRfTypeAliasElement)namedElement).getTranslatedType();
			if (namedElement != null) {
				defElement = namedElement.getDeclaration();	
			}
		}
		// Additional expansions are always included for named element expansions.
		return getImplementationOrDeclarationExpandedForElement(defElement, editor, true);
	}

	/**
	 * Expands an array typedef
	 * @param element {@link IRfAssociatedTypeElement} element specifying the array typedef 
	 * @return {@link CodeSnippet} representing the expanded snippet
	 */
	public CodeSnippet expandArrayTypedef(IRfAssociatedTypeElement element) {
		if (element == null) {
			return null;
		}
		IRfNamedElement associatedType = element.getAssociatedType();
		if (associatedType == null) {
			return null;
		}
		// The text is rebuilt from names as "typedef <associated type> <name>;", so it does not
		// reproduce the source, such as array dimensions. The location is then added when it can
		// be found.
		StringBuilder code = new StringBuilder(TYPEDEF);
		code.append(" ").append(associatedType.getName()).append(" ");
		code.append(element.getName()).append(";");
		CodeSnippet result = new CodeSnippet(code.toString(), null, -1, -1);

		String filePath = AIUtils.getInstance().getFilePathFromNamedElement(element, false);
		if (filePath == null) {
			// If the file or document can't be found, the rebuilt text is still returned without a
			// location. If the project or the relative path can't be found, null is returned
			// instead.
			return result;
		}
		IRfSingleLangProject rfProject = element.getRfProject();
		if (rfProject == null) {
			return null;
		}
		IProject iProject = rfProject.getProject();
		IDocument document = AIUtils.getInstance().getDocumentFromPath(iProject, filePath);
		if (document == null) {
			return result;
		}
		try {
			int startLine = document.getLineOfOffset(element.getOffset()) + 1;
			int endLine = document.getLineOfOffset(element.getEndOffset()) + 1;
			String pathRelativeToProject = AIPathUtils.INSTANCE.makePathRelativeToProject(filePath, iProject);
			if (pathRelativeToProject == null) {
				return null;
			}
			result.setFilePath(pathRelativeToProject);
			result.setStartLine(startLine);
			result.setEndLine(endLine);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	/**
	 * Gets a {@link CodeSnippet} representing the implementation expanded or the 
	 * declaration expanded for a specific given {@link IRfDefElement}
	 * @param defElement {@link IRfDefElement} to get the definition expanded for
	 * @param editor {@link DVTEditor} used for the additional expansions
	 * @param includeAdditionalExpansions flag which indicates if the additional expansions
	 * should be appended to the text
	 * @return {@link CodeSnippet}
	 */
	public CodeSnippet getImplementationOrDeclarationExpandedForElement(IRfDefElement defElement, DVTEditor editor,
																	boolean includeAdditionalExpansions) {
		if (defElement == null) {
			return null;
		}
		IRfNamedElement namedElement = defElement.getNamedElement();
		// Ports are expanded from their signature, not from a folding region of the document.
		if (namedElement instanceof IRfPortElement) {
			return expandPortElement((IRfPortElement) namedElement);
		}
		if (namedElement != null) {
			// An implementation that is a definition element takes precedence over the declaration
			// itself.
			Object implementation = namedElement.getImplementation();
			if (implementation instanceof IRfDefElement) {
				return expandDefElement((IRfDefElement) implementation, editor, includeAdditionalExpansions);
			}
		}
		return expandDefElement(defElement, editor, includeAdditionalExpansions);
	}

	/**
	 * Gets an updated {@link CodeSnippet} by increasing the lines around the {@link EditorRange}
	 * @param editorRange {@link EditorRange} selected range to increase
	 * @param surroundingLines number of lines to increase
	 * @return {@link CodeSnippet}
	 */
	public CodeSnippet increaseEditorRange(EditorRange editorRange, int surroundingLines) {
		if (editorRange == null) {
			return null;
		}
		IFile file = editorRange.getFile();
		if (file == null) {
			return null;
		}
		IProject iProject = file.getProject();
		if (iProject == null) {
			return null;
		}
		IDocument document = AIUtils.getInstance().getDocumentFromPath(iProject, editorRange.getFullPath());
		if (document == null) {
			return null;
		}
		// getLineFromOffset is taken as 1-based here; subtracting 1 more gives the 0-based
		// document line. With the selection on line 10 and 3 surrounding lines, startLine is 6
		// (line 7 when shown) and endLine is 12 (line 13).
		int startLine = DVTFileUtils.getInstance().getLineNumber(file, editorRange.getStartOffset()) - surroundingLines - 1;
		int endLine = DVTFileUtils.getInstance().getLineNumber(file, editorRange.getEndOffset()) + surroundingLines - 1;
		try {
			// A start before the first line is clamped to offset 0, but startLine itself is not
			// clamped, so the reported start line can be 0 or negative.
			int startOffset = (startLine > 0) ? document.getLineOffset(startLine) : 0;
			// The -1 drops the end line's delimiter; the last line has none. An end
			// past the last line is clamped to the document length, while the reported end line
			// keeps the unclamped value.
			int endOffset = endLine < document.getNumberOfLines() ? 
					document.getLineOffset(endLine) + document.getLineLength(endLine) - (document.getLineDelimiter(endLine) != null ? 1 : 0) : document.getLength();
			String code = document.get(startOffset, endOffset - startOffset);
			return new CodeSnippet(code, AIPathUtils.INSTANCE.makePathRelativeToProject(editorRange.getFullPath(), iProject), 
					startLine + 1, endLine + 1);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Gets the {@link CodeSnippet} of a file
	 * @param filePath {@link String} absolute file path
	 * @param iProject {@link IProject} project where the file resides in
	 * @return {@link CodeSnippet}
	 */
	public CodeSnippet getFileContentAsCodeSnippet(String filePath, IProject iProject) {
		IDocument document = AIUtils.getInstance().getDocumentFromPath(iProject, filePath);
		if (document == null) {
			return null;
		}
		return new CodeSnippet(document.get(), AIPathUtils.INSTANCE.makePathRelativeToProject(filePath, iProject), -1, -1);
	}

	/**
	 * Gets the text of an extracted DefElement between its start and end offsets
	 * @param defElement {@link IRfDefElement} extracted element
	 * @return {@link String} representing the text or empty string if there was an error
	 */
	public String getDefElementTextBasedOnOffsets(IRfDefElement defElement) {
		if (defElement == null) {
			return "";
		}
		ParserPath parserPath = defElement.getParserPath();
		if (parserPath == null || parserPath.path == null) {
			return "";
		}
		IRfSingleLangProject rfProject = defElement.getRfProject();
		if (rfProject == null) {
			return "";
		}
		IDocument document = AIUtils.getInstance().getDocumentFromPath(rfProject.getProject(), parserPath.path);
		if (document == null) {
			return "";
		}
		try {
			// On any failure this returns an empty string instead of null, so callers can't tell
			// an error from an empty element.
			return document.get(defElement.getStartOffset(), defElement.getEndOffset() - defElement.getStartOffset());
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}

	
	/**
	 * Gets a list of additional expansions for a given {@link IRfDefElement}
	 * from the language contributor of its named element
	 * @param defElement {@link IRfDefElement}  element to get the additional expansions for
	 * @param editor {@link DVTEditor} used for the additional expansions
	 * @return {@link List} list containing the additional expansions
	 */
	private List<CodeSnippet> getAdditionalExpansionsForDefElement(IRfDefElement defElement, DVTEditor editor) {
		IRfNamedElement namedElement = defElement.getNamedElement();
		if (namedElement == null) {
			return null;
		}
		LanguageKind languageKind = namedElement.getLanguageKind();
		IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
		if (aiContributor == null) {
			return null;
		}
		return aiContributor.getAdditionalExpansionsForDefElement(defElement, editor);
	}

	/**
	 * Gets the port list of the design element enclosing an element
	 * @param namedElementAndScope {@link IRfNamedElementAndScope} element whose scope is searched
	 * @return {@link CodeSnippet} with the port signatures or null if none found
	 */
	private CodeSnippet getElementPortList(IRfNamedElementAndScope namedElementAndScope) {
		IRfScopeElement scope = namedElementAndScope.getScope();
		IRfDesignElement designElement = null;
		// The search climbs the enclosing scopes until it finds a design element, either directly
		// or as the named element of a definition. The nearest one wins.
		while (scope != null) {
			if (scope instanceof IRfDesignElement) {
				designElement = (IRfDesignElement) scope;
				break;
			} else if (scope instanceof IRfDefElement) {
				IRfNamedElement namedElement = ((IRfDefElement)scope).getNamedElement();
				if (namedElement instanceof IRfDesignElement) {
					designElement = (IRfDesignElement) namedElement;
					break;
				}
			}
			scope = scope.getEnclosingScope();
		}
		if (designElement == null) {
			return null;
		}
		List<? extends IRfPortElement> portList = designElement.getLocalPorts();
		if (portList == null || portList.isEmpty()) {
			return null;
		}
		StringBuilder sb = new StringBuilder();
		for (IRfPortElement portElem : portList) {
			// Each port signature ends in ";\n", one per line.
			sb.append(portElem.getContextInformationSignature()).append(";\n");
		}
		// Lines 0 and 0 are used here, not -1, and there is no file path, so this snippet has no
		// location.
		return new CodeSnippet(sb.toString(), null, 0, 0);
	}

	/**
	 * Updates a code snippet with location info for a {@link IRfPortElement}
	 * @param portElement extracted {@link IRfPortElement} used as a definition
	 * @return {@link CodeSnippet}
	 */
	private CodeSnippet expandPortElement(IRfPortElement portElement) {
		String signature = portElement.getSignature();
		if (signature == null) {
			return null;
		}
		String filePath = AIUtils.getInstance().getFilePathFromNamedElement(portElement, false);
		if (filePath == null) {
			// Whenever the location can't be found, the signature is still returned, only without
			// a path or lines.
			return new CodeSnippet(signature, null, -1, -1);
		}
		IRfSingleLangProject rfProject = portElement.getRfProject();
		if (rfProject == null) {
			return new CodeSnippet(signature, null, -1, -1);
		}
		IProject iProject = rfProject.getProject();
		if (iProject == null) {
			return new CodeSnippet(signature, null, -1, -1);
		}
		IDocument document = AIUtils.getInstance().getDocumentFromPath(iProject, filePath);
		if (document == null) {
			return new CodeSnippet(signature, null, -1, -1);
		}
		try {
			int startLine = document.getLineOfOffset(portElement.getOffset()) + 1;
			int endLine = document.getLineOfOffset(portElement.getEndOffset()) + 1;
			return new CodeSnippet(signature, AIPathUtils.INSTANCE.makePathRelativeToProject(filePath, iProject), 
																startLine, endLine);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return new CodeSnippet(signature, null, -1, -1);
	}

	/**
	 * Gets the locations of the given {@link CodeSnippet}s joined into a single {@link String}
	 * @param codeSnippets {@link List} of {@link CodeSnippet}
	 * @return {@link String} with the locations separated by blank lines
	 */
	public String getLocationsFromCodeSnippets(List<CodeSnippet> codeSnippets) {
		StringJoiner joiner = new StringJoiner(LIST_ITEMS_SEPARATOR);
		// Snippets without a location are skipped, so the result can be an empty string. A null
		// list is not accepted.
		for (CodeSnippet codeSnippet : codeSnippets) {
			String locationString = codeSnippet.getLocationString();
			if (locationString == null) {
				continue;
			}
			joiner.add(locationString);
		}
		return joiner.toString();
	}

}
