/*
 * Turns parsed-model elements (definitions, typedefs, ports, editor ranges and whole files) into
 * CodeSnippet values that hold source text, a project-relative path and 1-based start and end
 * lines. Most methods load the IDocument through AIUtils.getDocumentForPath, cut text out of it by
 * offsets, and turn offsets into lines with getLineOfOffset plus one. Failures return null, or a
 * snippet whose lines are -1 when the text is known but its location is not. A selection enters
 * through getNamedElementExpansionForSelectionType, which resolves a definition and hands it to
 * getImplementationOrDeclarationExpandedForElement; that method sends ports to getPortExpansion
 * and everything else to expandDefElement, which can append snippets from the language
 * contributor.
 */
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
 * @category expansion
 */
public enum AIExpansionUtils {
	/**
	 * Stateless singleton: callers reach every method through INSTANCE, and the enum keeps no
	 * fields besides constants.
	 */
	INSTANCE;

	private static final String TYPEDEF = "typedef";
	/**
	 * String to be used for code snippets that are macro.
	 *
	 */
	public static final String TICK_DEFINE = "`define";

	/**
	 * A blank line separates the contributor snippets appended in expandDefElement, and also the
	 * headers joined in getLocationsFromCodeSnippets.
	 */
	public static final String LIST_ITEMS_SEPARATOR = "\n\n";

	/**
	 * Takes its text from the definition's folding region, not from its raw offsets. It returns
	 * null if the parser path, project, document or folding region is missing, or if the region
	 * text is empty.
	 */
	public CodeSnippet expandDefElement(IRfDefElement defElement, DVTEditor editor,
			boolean includeContributorsSnippets) {
		if (defElement == null) {
			return null;
		}

		String fileName = null;
		int linesNumberFrom = -1;
		int linesNumberTo = -1;

		var parserPath = defElement.getParserPath();
		if (parserPath == null || parserPath.path == null) {
			return null;
		}

		var rfProject = defElement.getRfProject();
		if (rfProject == null) {
			return null;
		}

		var iProject = rfProject.getProject();
		var document = AIUtils.getInstance().getDocumentForPath(iProject, parserPath.path);
		if (document == null) {
			return null;
		}

		fileName = AIPathUtils.INSTANCE.makePathRelativeToProject(parserPath.path, iProject);

		String definitionCode = null;
		IRegion foldRehion = null;
		try {
			foldRehion = DVTUtilsCommon.INSTANCE.getFoldingRegion(defElement, document, true);
			if (foldRehion == null) {
				return null;
			}

			definitionCode = document.get(foldRehion.getOffset(), foldRehion.getLength());
			if (definitionCode == null || definitionCode.isEmpty()) {
				return null;
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}

		try {
			linesNumberFrom = document.getLineOfOffset(foldRehion.getOffset()) + 1;
			linesNumberTo = document.getLineOfOffset(foldRehion.getOffset() + foldRehion.getLength()) + 1;
			if (definitionCode.endsWith("\n")) {
				linesNumberTo--;
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			linesNumberFrom = -1;
			linesNumberTo = -1;
		}

		var codeBuilder = new StringBuilder(definitionCode);

		// Contributor code is appended after the definition. The resulting snippet keeps the
		// definition's path only while every contributor snippet reports that same path.
		if (includeContributorsSnippets) {
			var contributorsSnippets = getContributorSnippets(defElement, editor);
			if (contributorsSnippets != null && !contributorsSnippets.isEmpty()) {
				for (CodeSnippet cs : contributorsSnippets) {

					codeBuilder.append(LIST_ITEMS_SEPARATOR) //
							.append(cs.getCode());

					// if one snippet is an element from another file, set file name as null
					if (fileName != null && !fileName.equals(cs.getFilePath())) {
						fileName = null;
						linesNumberFrom = -1;
						linesNumberTo = -1;
					}

					if (linesNumberFrom > 0 //
							&& cs.getStartLine() > 0 //
							&& cs.getStartLine() < linesNumberFrom) {

						linesNumberFrom = cs.getStartLine();
					}

					if (linesNumberTo > 0 //
							&& cs.getEndLine() > linesNumberTo) {

						linesNumberTo = cs.getEndLine();
					}
				}
			}
		}

		return new CodeSnippet(codeBuilder.toString(), fileName, linesNumberFrom, linesNumberTo);
	}

	/**
	 * Returns null when no contributor exists for the reference's language. PORT_LIST skips the
	 * definition lookup entirely. For any other type, findMatchingElement gets the contributor's
	 * classes for that selection type, plus a flag that is true only for ELEMENT.
	 */
	public CodeSnippet getNamedElementExpansionForSelectionType(IRfNamedElementAndScope reference,
			SnippetSelectionType selectionType, DVTEditor activeEditor) {
		LanguageKind languageKind = reference.getLanguageKind();

		IAILangContributor aiContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);
		if (aiContributor == null) {
			return null;
		}

		if (SnippetSelectionType.PORT_LIST.equals(selectionType)) {
			return getPortListExpansion(reference);
		}

		IRfDefElement def = AIUtils.getInstance().findMatchingElement(reference, //
				aiContributor.getClassesForSelection(selectionType), //
				(selectionType == SnippetSelectionType.ELEMENT) //
		);

		if (def == null) {
			return null;
		}

		// Check if def is in the same editor. If not, look for referenced container for def.

		String definitionFilePath = AIUtils.getInstance().getDefinitionFilePath(def, false);
		ParserPath parserPath = activeEditor.getParserPath();
		IRfSingleLangProject rfSingleLangProject = def.getRfProject();
		if (rfSingleLangProject == null) {
			return null;
		}

		// This check runs only when both paths are known. If the definition is in another file,
		// only a CONTAINER selection goes on, and only when the reference's own element is a type
		// alias whose translated type has a declaration; that declaration then replaces the
		// definition.
		if ((definitionFilePath != null) //
				&& (parserPath != null) //
				&& !AIPathUtils.INSTANCE.pathsAreEqual(definitionFilePath, rfSingleLangProject.getProject(), //
						parserPath.path, activeEditor.getProject())) {

			if (selectionType != SnippetSelectionType.CONTAINER) {
				return null;
			}

			var namedElement = reference.getIRfNamedElement();
			if (!(namedElement instanceof IRfTypeAliasElement)) {
				return null;
			}

			IRfNamedElement translatedType = ((IRfTypeAliasElement) namedElement).getTranslatedType();
			if (translatedType == null || translatedType.getDeclaration() == null) {
				return null;
			}

			def = translatedType.getDeclaration();
		}

		// A second alias unwrap for the resolved definition itself. If the translated type has no
		// declaration, def becomes null and the call below returns null.
		IRfNamedElement namedElement = def.getNamedElement();
		if (namedElement instanceof IRfTypeAliasElement) {
			IRfNamedElement ne = ((IRfTypeAliasElement) namedElement).getTranslatedType();
			if (ne != null) {
				def = ne.getDeclaration();
			}
		}

		// Contributor snippets are always requested on this path.
		return getImplementationOrDeclarationExpandedForElement(def, activeEditor, true);
	}

	/**
	 * Returns the given typedef element as a Code Snippet. If the given element does not have an
	 * associated type, it returns null.
	 * 
	 */
	public CodeSnippet expandArrayTypedef(IRfAssociatedTypeElement typedefElement) {
		// Builds the text from names alone: an associated type byte_q_t and a typedef named my_q
		// give "typedef byte_q_t my_q;". Without a file path the snippet has no location; a
		// missing project or an unresolvable relative path gives null; a BadLocationException
		// keeps the snippet with lines -1.
		if (typedefElement == null) {
			return null;
		}
		IRfNamedElement associatedElement = typedefElement.getAssociatedType();

		if (associatedElement == null) {
			return null;
		}

		StringBuilder definitionCode = new StringBuilder(TYPEDEF) //
				.append(" ").append(associatedElement.getName()).append(" ") //
				.append(typedefElement.getName()) //
				.append(";");

		var codeSnippet = new CodeSnippet(definitionCode.toString(), null, -1, -1);

		// update file path and lines numbers if possible
		String definitionFilePath = AIUtils.getInstance().getElementFilePath(typedefElement, false);
		if (definitionFilePath == null) {
			return codeSnippet;
		}

		var rfProject = typedefElement.getRfProject();
		if (rfProject == null) {
			return null;
		}

		IProject iProject = rfProject.getProject();
		var document = AIUtils.getInstance().getDocumentForPath(iProject, definitionFilePath);
		if (document != null) {
			try {

				// Unlike expandDefElement, these lines come from the element's own offsets rather
				// than a folding region.
				int startLine = document.getLineOfOffset(typedefElement.getOffset()) + 1; // line
																							// numbers
																							// start
																							// from 1
				int endLine = document.getLineOfOffset(typedefElement.getEndOffset()) + 1;

				// make file path relative to the project.
				String fileRelativePath = AIPathUtils.INSTANCE.makePathRelativeToProject(definitionFilePath, iProject);
				if (fileRelativePath == null) {
					return null;
				}

				codeSnippet.setFilePath(fileRelativePath);
				codeSnippet.setStartLine(startLine);
				codeSnippet.setEndLine(endLine);
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		return codeSnippet;
	}

	/**
	 * @param definitionElement
	 * @param activeEditor
	 * @return implementation expanded;
	 * 
	 */
	public CodeSnippet getImplementationOrDeclarationExpandedForElement(IRfDefElement definitionElement,
			DVTEditor activeEditor, boolean includeContributorsSnippets) {
		// Ports are expanded from their signature. Other elements use the named element's
		// implementation when it is an IRfDefElement, and otherwise fall back to the given
		// definition.
		if (definitionElement == null) {
			return null;
		}

		IRfNamedElement namedElement = definitionElement.getNamedElement();

		if (namedElement instanceof IRfPortElement) {
			return getPortExpansion((IRfPortElement) namedElement);
		}

		if (namedElement != null) {
			Object implementation = namedElement.getImplementation();
			if (implementation instanceof IRfDefElement) {
				return expandDefElement((IRfDefElement) implementation, activeEditor, includeContributorsSnippets);
			}
		}

		return expandDefElement(definitionElement, activeEditor, includeContributorsSnippets);
	}

	public CodeSnippet increaseEditorRange(EditorRange range, int lines) {
		// find file from workspace path
		if (range == null) {
			return null;
		}

		IFile file = range.getFile();
		if (file == null) {
			return null;
		}

		IProject proj = file.getProject();
		if (proj == null) {
			return null;
		}

		IDocument iDocument = AIUtils.getInstance().getDocumentForPath(proj, range.getFilePath());
		if (iDocument == null) {
			return null;
		}

		int startSnippetLine = DVTFileUtils.getInstance().getLineNumber(file, range.getStartOffset()) - lines - 1;
		int endSnippetLine = DVTFileUtils.getInstance().getLineNumber(file, range.getEndOffset()) + lines - 1;
		try {
			// A start before the first line is clamped to offset 0. An end past the last line
			// takes the whole rest of the document; otherwise it stops at the end of that line,
			// less one character when the line has a delimiter.
			var startOffset = startSnippetLine > 0 //
					? iDocument.getLineOffset(startSnippetLine) //
					: 0;
			var endOffset = endSnippetLine < iDocument.getNumberOfLines()
					? iDocument.getLineOffset(endSnippetLine) + iDocument.getLineLength(endSnippetLine) - (iDocument.getLineDelimiter(endSnippetLine) != null ? 1 : 0)
					: iDocument.getLength();

			String definitionCode = iDocument.get(startOffset, endOffset - startOffset);
			// The reported lines are clamped to the document, so they match the clamped offsets
			// used for the text.
			return new CodeSnippet(definitionCode, //
					AIPathUtils.INSTANCE.makePathRelativeToProject(range.getFilePath(), proj), //
					Math.max(startSnippetLine, 0) + 1, Math.min(endSnippetLine, iDocument.getNumberOfLines() - 1) + 1);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * Lines are -1 because the snippet is the whole file rather than a range.
	 */
	public CodeSnippet getFileContentAsCodeSnippet(String path, IProject project) {
		IDocument document = AIUtils.getInstance().getDocumentForPath(project, path);
		if (document != null) {
			return new CodeSnippet(document.get(), //
					AIPathUtils.INSTANCE.makePathRelativeToProject(path, project), //
					-1, -1);
		}

		return null;
	}

	/**
	 * Returns an empty string on every failure, never null. It slices by the element's raw start
	 * and end offsets, without a folding region.
	 */
	public String getDefElementTextBasedOnOffsets(IRfDefElement definitionElement) {
		if (definitionElement == null) {
			return "";
		}
		var parserPath = definitionElement.getParserPath();
		if (parserPath == null || parserPath.path == null) {
			return "";
		}

		var rfProject = definitionElement.getRfProject();
		if (rfProject == null) {
			return "";
		}

		var document = AIUtils.getInstance().getDocumentForPath(rfProject.getProject(), parserPath.path);
		if (document == null) {
			return "";
		}
		try {
			return document.get(definitionElement.getStartOffset(), //
					definitionElement.getEndOffset() - definitionElement.getStartOffset());
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return "";
	}

	/**
	 * Returns null when there is no named element or no contributor for its language, and
	 * expandDefElement checks for that.
	 */
	private List<CodeSnippet> getContributorSnippets(IRfDefElement definitionElement, DVTEditor editor) {
		IRfNamedElement namedElement = definitionElement.getNamedElement();
		if (namedElement == null) {
			return null;
		}

		LanguageKind languageKind = namedElement.getLanguageKind();
		IAILangContributor langContributor = AILangContributorManager.INSTANCE.getContributor(languageKind);

		if (langContributor != null) {
			return langContributor.expandElement(definitionElement, editor);
		}

		return null;
	}

	/**
	 * Walks outward from the reference's scope and stops at the first design element, which is
	 * either the scope itself or a definition whose named element is a design element.
	 */
	private CodeSnippet getPortListExpansion(IRfNamedElementAndScope reference) {
		IRfDesignElement designElement = null;

		IRfScopeElement crtScope = reference.getScope();
		while (crtScope != null) {
			if (crtScope instanceof IRfDesignElement) {
				designElement = (IRfDesignElement) crtScope;
				break;
			}
			if (crtScope instanceof IRfDefElement) {
				IRfNamedElement namedElement = ((IRfDefElement) crtScope).getNamedElement();
				if (namedElement instanceof IRfDesignElement) {
					designElement = (IRfDesignElement) namedElement;
					break;
				}
			}

			crtScope = crtScope.getEnclosingScope();
		}

		if (designElement == null) {
			return null;
		}

		List<? extends IRfPortElement> portsList = designElement.getLocalPorts();

		if (portsList != null && !portsList.isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (IRfPortElement portElement : portsList) {
				sb.append(portElement.getContextInformationSignature()).append(";\n");
			}

			return new CodeSnippet(sb.toString(), null, 0, 0);
		}

		return null;
	}

	/**
	 * Returns null only when there is no signature. Any missing location piece (path, project or
	 * document), or a bad offset, gives the signature with a null path and lines -1.
	 */
	private CodeSnippet getPortExpansion(IRfPortElement portElement) {
		String signature = portElement.getSignature();

		if (signature != null) {

			String definitionFilePath = AIUtils.getInstance().getElementFilePath(portElement, false);
			if (definitionFilePath == null) {
				return new CodeSnippet(signature, null, -1, -1);
			}

			var rfProject = portElement.getRfProject();
			if (rfProject == null) {
				return new CodeSnippet(signature, null, -1, -1);
			}

			IProject iProject = rfProject.getProject();
			if (iProject == null) {
				return new CodeSnippet(signature, null, -1, -1);
			}

			IDocument document = AIUtils.getInstance().getDocumentForPath(iProject, definitionFilePath);
			if (document == null) {
				return new CodeSnippet(signature, null, -1, -1);
			}

			try {
				int startLine = document.getLineOfOffset(portElement.getOffset()) + 1;
				int endLine = document.getLineOfOffset(portElement.getEndOffset()) + 1;

				return new CodeSnippet(signature, //
						AIPathUtils.INSTANCE.makePathRelativeToProject(definitionFilePath, iProject), //
						startLine, endLine);
			} catch (BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
				return new CodeSnippet(signature, null, -1, -1);
			}
		}

		return null;
	}

	/**
	 * Create a list with all the location of the instances from the list.
	 * 
	 * @param snippets
	 *            the list of instances
	 * 
	 */
	public String getLocationsFromCodeSnippets(List<CodeSnippet> snippets) {
		// snippets must not be null. Headers for which formatHeader returns null are skipped, and
		// an empty list gives an empty string.
		var joiner = new StringJoiner(AIExpansionUtils.LIST_ITEMS_SEPARATOR);

		for (CodeSnippet snippet : snippets) {
			String formattedLocation = snippet.formatHeader();

			if (formattedLocation != null) {
				joiner.add(formattedLocation);
			}
		}

		return joiner.toString();
	}

}
