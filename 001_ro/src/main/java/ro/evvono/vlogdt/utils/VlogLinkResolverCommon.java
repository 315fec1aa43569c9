package ro.evvono.vlogdt.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.comment.formatter.CommentLinkResolver;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.ImportInfo;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfDuplicate;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfForwardTypedef;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfPrimitive;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;
import ro.evvono.vlogdt.model.reflection.util.RfUtils;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;

/**
 * Common link resolution logic for the Verilog link resolvers.
 */
abstract public class VlogLinkResolverCommon extends CommentLinkResolver {

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}

	public static Collection<IRfNamedElement> getInitialCandidatesFromScope(IRfScopeElement scope) {
		if (scope == null) {
			return null;
		}
		List<IRfNamedElement> candidates = new ArrayList<>();
		IRfScopeElement currentScope = scope;
		// Collects the scope chain from innermost outward, so closer declarations win in the
		// callers' first-match loops. Packages also contribute the packages they import, placed
		// right after the importing package.
		while (currentScope != null) {
			if (currentScope instanceof RfNamedElement) {
				candidates.add((RfNamedElement) currentScope);
			}

			if (currentScope instanceof RfPackage) {
				for (Object importObj : ((RfNamedElement) currentScope).getAllImportDeclarations()) {
					IRfPackageElement importedElement = ((ImportInfo) importObj).getPackage();
					if (importedElement instanceof RfPackage) {
						candidates.add((RfPackage) importedElement);
					}

				}
			}
			currentScope = currentScope.getEnclosingScope();
		}
		return candidates;
	}

	@Override
	public IRfNamedElement recursiveFindElement(IRfNamedElement currentElement, String[] elemPath, int pathIdx,
			long maxTime) throws Exception {
		// The deadline is checked on every recursive step, so a deep or wide search aborts with an
		// exception that solveHyperlinkForAllCandidates logs and turns into null.
		if (System.currentTimeMillis() > maxTime) {
			throw new Exception("Tooltip timeout in resolving link " + String.join(".", elemPath));
		}

		// reached end recursion
		if (!(currentElement instanceof RfNamedElement) || elemPath == null) {
			return null;
		}

		// if this element does not have rfproject, its not possible to search in it
		if (currentElement.getRfProject() == null) {
			return null;
		}

		RfNamedElement parentElement = (RfNamedElement) currentElement;
		// return the current element as a matching result, if all the names in the path were already matches until
		// now
		if (pathIdx >= elemPath.length) {
			return currentElement;
		}

		Collection<RfNamedElement> foundElements = getCandidatesInScope(parentElement);
		if (foundElements == null) {
			return null;
		}

		String[] typeNames = extractTypeNames(elemPath[pathIdx]);
		String className = extractClassName(elemPath[pathIdx]);

		// check for typebelow children. if there is a type below, the initial elemPath[pathIdx] will be a concatenation
		// of class name #(...
		for (RfNamedElement element : foundElements) {
			if (elemPath[pathIdx].equals(element.getName())
					|| isElementWithGenericParams(element, elemPath[pathIdx], typeNames, className)) {
				IRfNamedElement childResult = null;
				childResult = recursiveFindElement(element, elemPath, pathIdx + 1, maxTime);
				if (childResult != null) {
					return childResult;
				}

			}
		}
		return null;

	}

	/** Check if the current element is a class with generic parameters whose name is passed */
	public static boolean isElementWithGenericParams(RfNamedElement element, String initialElemPath,
			String[] extractedTypeNames, String className) {
		// Only classes with local parameters can match by specialization. The path segment first
		// matches the default specialization's qualified name with spaces ignored, so "c #(int)"
		// equals "c#(int)".
		if (element instanceof RfClass && !element.getLocalParameters(256).isEmpty()) {
			RfClass elementClass = (RfClass) element;
			RfNamedElement decl = elementClass.getDefaultSpecialization(null);

			String removeSpacesInitial = removeSpaces(initialElemPath);
			String removeSpacesDecl = removeSpaces(decl.getQualifiedName((IRfScopeElement) null, (ElementPath) null,
					7));
			if (removeSpacesInitial.equals(removeSpacesDecl)) {
				return true;
			}

			// Otherwise the bare class name must match and the type names in the segment must form
			// the same set as the declared type parameter names; order is ignored and a count
			// mismatch or missing parentheses fails.
			if (className != null && className.equals(decl.getName())) {
				Set<String> type = decl.getTypeParamNames();

				// parentheses and the type names between them are present
				if (extractedTypeNames != null && type.size() == extractedTypeNames.length) {
					// check if all the types are the same
					for (int i = 0; i < extractedTypeNames.length; i++) {
						if (!type.contains(extractedTypeNames[i])) {
							return false;
						}
					}

					return true;
				} else {
					return false;
				}

			}

			// no match found
			return false;
		}

		return false;
	}

	private static String removeSpaces(String str) {
		return str.replace(" ", "");
	}

	/** Extract the name of the class */
	public static String extractClassName(String path) {
		if (path == null || path.isEmpty() || !path.contains(CLASS_TYPE_PARAMETER_START)) {
			return null;
		}

		String result = path.substring(0, path.indexOf(CLASS_TYPE_PARAMETER_START));
		if (result == null) {
			return null;
		}

		return result.trim();
	}

	public static final String CLASS_TYPE_PARAMETER_START = "#(";
	public static final String CLASS_TYPE_PARAMETER_END = ")";

	/**
	 * Extract class parameters, from the path passed as parameter
	 * 
	 * @param path:
	 *            a string that contains a name of class type and class type values entered between parentheses
	 * @return the class parameters
	 */
	public static String[] extractTypeNames(String path) {
		if (path == null || path.isEmpty() || !path.contains(CLASS_TYPE_PARAMETER_START)) {
			return null;
		}
		// For "c#(a, b)" start is 3 and end is 7, giving "a, b", split into ["a","b"]. The first
		// ")" is used, so nested parentheses cut the list short.
		int startIndex = path.indexOf(CLASS_TYPE_PARAMETER_START) + CLASS_TYPE_PARAMETER_START.length();
		if (startIndex < 0 || startIndex > path.length()) {
			return null;
		}

		int endIndex = path.indexOf(CLASS_TYPE_PARAMETER_END);
		if (endIndex < 0 || endIndex > path.length() || startIndex > endIndex) {
			return null;
		}
		path = path.substring(startIndex, endIndex);
		return DVTStringUtil.split2(TYPE_SEPARATOR_PATTERN, path);
	}

	/**
	 * Accepts a comma, a comma plus one space, or one space as separator; wider spacing can yield
	 * empty entries.
	 */
	private static final Pattern TYPE_SEPARATOR_PATTERN = Pattern.compile("(, |,| )");

	/**
	 * @param elementName
	 *            the name of the macro to search for
	 * @return {@link RfNamedElement} that matches, or <code>null</code> if no matching element was found
	 */
	public static RfNamedElement searchForMacro(IRfNamedElement declaration, String elementName) {
		// Try only if is VLOG project
		if (declaration == null || elementName == null) {
			return null;
		}
		IRfSingleLangProject singleLangProject = declaration.getRfProject();
		if (!(singleLangProject instanceof RfProject)) {
			return null;
		}

		// first try to find macro with exactly this name in the file where declaration is located
		IRfDefElement currentElDecl = declaration.getDeclaration();
		if (currentElDecl != null) {
			int startLine = currentElDecl.getStartLine();
			VlogMacroInfo macroInfo = ((RfProject) singleLangProject).getMacroBeforeLineInFile(elementName,
					currentElDecl.getParserPath(), startLine);
			if (macroInfo != null) {
				return macroInfo;
			}
		}

		// try to search for macro defined in other file
		List<? extends IRfNamedElement> macros = ((RfProject) singleLangProject).getMacrosWithPrefix(elementName, 1);
		if (macros != null && !macros.isEmpty()) {
			return (RfNamedElement) macros.get(0);
		}
		return null;
	}

	/**
	 * Searches the file of the element's declaration for a macro with the given name that is defined before the line
	 * of the given offset.
	 * 
	 * @param elementName
	 *            the name of macro to search for
	 * @return the macro, or <code>null</code> if macro not found
	 */
	public static RfNamedElement searchForMacro(IRfNamedElement declaration, String elementName, int offset,
			IDocument document) {
		// Try only if is VLOG project
		if (declaration == null || elementName == null || document == null || offset == -1) {
			return null;
		}
		IRfSingleLangProject singleLangProject = declaration.getRfProject();
		if (!(singleLangProject instanceof RfProject)) {
			return null;
		}
		RfProject vlogProject = (RfProject) singleLangProject;
		
		IRfDefElement declElement = declaration.getDeclaration();
		if(declElement==null) {
			return null;
		} 
		
		// get macro from the document and check if its defined before the offset
		// search for macros defined before offset position only in the same file 
		VlogMacroInfo macro = null; 
		try {
			// Uses the cursor's line rather than the declaration's line, so only macros defined
			// above the cursor in the declaration's file are found. An offset outside the document
			// is logged and yields null.
			int currentLine=document.getLineOfOffset(offset);
			macro = vlogProject.getMacroBeforeLineInFile(elementName, declElement.getParserPath(),
					currentLine);
			
			if (macro == null) {
				return null;
			} 
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
		
		return macro;
		
	}

	public static List<RfNamedElement> getCandidatesInScope(RfNamedElement currentElement) {

		// A typedef is followed to its translated type so that a path through an alias searches
		// the aliased type's members; a non-named translated type fails the cast.
		if (currentElement instanceof RfTypeAlias) {
			RfTypeAlias typeAlias = (RfTypeAlias) currentElement;
			currentElement = (RfNamedElement) typeAlias.getTranslatedType();
		}
		if (currentElement == null) {
			return null;
		}
		Collection<?> iterable = currentElement.getMembers();
		if (iterable == null) {
			return null;
		}
		// Breadth-first walk: RfDuplicate entries are expanded in place into their members so
		// same-named declarations are all offered as candidates, while forward typedefs are
		// dropped so a lookup reaches the real declaration instead.
		Queue<Object> queue = new LinkedList<Object>(iterable);
		List<RfNamedElement> children = new ArrayList<RfNamedElement>();

		while (!queue.isEmpty()) {
			RfNamedElement currentChild = (RfNamedElement) queue.poll();
			if (currentChild instanceof RfDuplicate) {
				queue.addAll(getDuplicateMembers((RfDuplicate) currentChild));
			} else if (currentChild instanceof RfForwardTypedef) {
				continue;
			} else {
				RfNamedElement enclosingScope = currentChild.getEnclosingScope();
				// Keeps a member only if it can hold further members itself or it sits directly
				// inside such a container; other members are not offered as path steps.
				if (isScopeContainer(currentChild) || isScopeContainer(enclosingScope)) {
					children.add(currentChild);
				}
			}
		}

		return children;
	}

	private static boolean isScopeContainer(RfNamedElement currentChild) {
		return currentChild instanceof RfListType || currentChild instanceof RfClass
				|| currentChild instanceof RfInterface || currentChild instanceof RfModule
				|| currentChild instanceof RfCoverpoint || currentChild instanceof RfCovergroup
				|| currentChild instanceof RfModport || currentChild instanceof RfClockingBlock
				|| currentChild instanceof RfPackage || currentChild instanceof RfProgram
				|| currentChild instanceof RfPrimitive || currentChild instanceof RfStruct
				|| currentChild instanceof RfField;
	}

	private static Collection<RfNamedElement> getDuplicateMembers(RfDuplicate duplicate) {
		Collection<RfNamedElement> dupMembers = duplicate.getMembers();
		if (dupMembers == null) {
			return new ArrayList<RfNamedElement>();
		}
		return dupMembers;
	}

	@Override
	public IFile getIFileFromElement(IRfNamedElement elem) {
		// check if it's RfNamedElement; VlogMacroInfo extends RfNamedElement 
		if (elem == null || !(elem instanceof RfNamedElement)) {
			return null;
		}

		RfDefElement declaration = ((RfNamedElement) elem).getDeclaration();
		if (declaration == null) {
			return null;
		}

		IRfFileDef defFile = declaration.getDefFile();
		if (defFile == null) {
			return null;
		}
		// The definition file is adapted to a workspace resource; files outside the workspace or
		// non-file resources give null.
		Object res = defFile.getAdapter(IResource.class);
		if (!(res instanceof IFile)) {
			return null;
		}
		return (IFile) res;
	}
	
	@Override
	public IRfNamedElement getNamedElementFromPath(String path, IProject containerProject) {
		// Element paths are decoded with VlogLinkResolver as the resolver class, so paths made by
		// other resolvers may not decode here and give null.
		RfElementPath rfElementPath = RfElementPath.fromString(path, VlogLinkResolver.class);
		if (rfElementPath == null) {
			return null;
		}
		return rfElementPath.toNamedElement(containerProject);
	}

	@Override
	public List<IRfNamedElement> getPackageCandidates(String name, IProject project) {
		RfManager rfManager = RfManager.getInstance();
		RfProject singleLangProject = rfManager.getVlogProject(project);
		return getPackageCandidatesFromProject(name, singleLangProject);
	}

	/**
	 * Returns null rather than an empty list when nothing matches or the project is null; callers
	 * must check for null. A null name throws NullPointerException once packages exist.
	 */
	public static List<IRfNamedElement> getPackageCandidatesFromProject(String name, RfProject project) {
		if (project == null) {
			return null;
		}
		List<?> packageElements = project.getAllPackages(true);
		List<IRfNamedElement> candidateElements = new ArrayList<>();
		if (packageElements == null) {
			return null;
		}
		for (int i = 0; i < packageElements.size(); i++) {
			if (name.equals(((RfPackage) packageElements.get(i)).getName())) {
				candidateElements.add((IRfNamedElement) packageElements.get(i));
			}
		}
		if (candidateElements.isEmpty()) {
			return null;
		}
		return candidateElements;
	}

	@Override
	public IFile getFile(IRfNamedElement elem, IProject resourceEditorProject) {
		// Macros are located through the file instance that defined them, resolved inside the
		// editor's project, instead of through their declaration.
		if (elem instanceof VlogMacroInfo) {
			VlogMacroInfo macroInfo = (VlogMacroInfo) elem;
			VlogFileInstance fileInstance = macroInfo.getFileInstance();
			if (fileInstance == null) {
				return null;
			}
			ParserPath parserPath = fileInstance.getParserPath();
			if (parserPath == null) {
				return null;
			}
			return DVTFileUtils.getInstance().getFile(resourceEditorProject, parserPath.getCanonicalPath());
		}
		return getIFileFromElement(elem);
	}

	@Override
	public IRfNamedElement solveHyperlinkForAllCandidates(IRfNamedElement parentSymbol,
			Collection<IRfNamedElement> candidates, String[] elementNameCallChain, long maxTime) {
		try {
			IRfNamedElement match=null;
			for (IRfNamedElement initCandidate : candidates) {
				match = recursiveFindElement(initCandidate, elementNameCallChain, 0, maxTime);
				if (match != null) {
					return match;
				}
			}
			// Macros have no members, so the macro fallback applies only to single-name paths.
			if (elementNameCallChain.length != 1) {
				return match;
			}

			// a single package candidate is not searched for macros
			if (!candidates.isEmpty()) {
				IRfNamedElement firstCandidate = candidates.iterator().next();
				if (candidates.size() == 1 && firstCandidate instanceof IRfPackageElement) {
					return match;
				}
			}
			// find a macro that has this name
			RfNamedElement vlogMacro = searchForMacro(parentSymbol, elementNameCallChain[0]);
			if (vlogMacro != null) {
				return vlogMacro;
			}

			return null;

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Resolves the element path against the root candidates, falling back to a macro lookup for single names.
	 */
	public static RfNamedElement resolveNamedElementFromCandidates(Collection<IRfNamedElement> rootCandidates, 
			String[] elementNameCallChain, int cursorOffsetInProjectEditor, IDocument doc) {
		for (IRfNamedElement namedElement : rootCandidates) {
			if (!(namedElement instanceof RfNamedElement)) {
				continue;
			}
			RfNamedElement element = resolvePath((RfNamedElement) namedElement, elementNameCallChain, 0);
			if (element != null) {
				return element;
			}
		}
		// Same fallback as solveHyperlinkForAllCandidates, but each candidate is asked for a macro
		// defined above the cursor, and the first hit wins.
		if (elementNameCallChain.length == 1 && !rootCandidates.isEmpty()) {
			IRfNamedElement firstCandidate = rootCandidates.iterator().next();
			if (rootCandidates.size() == 1 && firstCandidate instanceof IRfPackageElement) {
				return null;
			}
			for (IRfNamedElement tempCandidate : rootCandidates) {
				RfNamedElement vlogMacro = VlogLinkResolver.searchForMacro(tempCandidate, elementNameCallChain[0],
						cursorOffsetInProjectEditor, doc);
				if (vlogMacro != null) {
					return vlogMacro;
				}
			}
		}
		return null;
	}
	
	/**
	 * Recursively resolves the remaining names of the path below the given element.
	 */
	private static RfNamedElement resolvePath(RfNamedElement currentElement, String[] elemPath, int pathIdx) {
		// reached end recursion
		if (!(currentElement instanceof RfNamedElement) || elemPath == null) {
			return null;
		}

		// if this element does not have rfproject, its not possible to search in it
		if (currentElement.getRfProject() == null) {
			return null;
		}

		RfNamedElement parentElement = currentElement;
		// return the current element as a matching result, if all the names in the path were already matches until
		// now
		if (pathIdx >= elemPath.length) {
			return currentElement;
		}

		Collection<RfNamedElement> foundElements = VlogLinkResolver.getCandidatesInScope(parentElement);
		if (foundElements == null) {
			return null;
		}

		String[] typeNames = VlogLinkResolver.extractTypeNames(elemPath[pathIdx]);
		String className = VlogLinkResolver.extractClassName(elemPath[pathIdx]);

		// check for typebelow children. if there is a type below, the initial elemPath[pathIdx] will be a concatenation
		// of class name #(...
		for (IRfNamedElement element : foundElements) {
			if (elemPath[pathIdx].equals(element.getName())
					|| VlogLinkResolver.isElementWithGenericParams((RfNamedElement) element, elemPath[pathIdx],
							typeNames, className)) {
				RfNamedElement childResult = null;
				childResult = resolvePath((RfNamedElement) element, elemPath, pathIdx + 1);
				if (childResult != null) {
					return childResult;
				}

			}
		}
		return null;

	}
	
	public static boolean isInCommentPartition(IDocument document, int offset) {
		String type = RfBatchUtils.getPartitionAt(document, offset).getType();

		return ("__vlog_sl_comment".equals(type)
				|| "__vlog_ml_comment".equals(type));
	}
	
	public static IRfScope getRfScopeOfElementForCommentOffset(ITextEditor projectSourceEditor, IDocument doc,
			
			int offset, IRfSingleLangProject rfProject) throws BadLocationException {
		if (!(rfProject instanceof RfProject))
			return null;
		
		int lineIdx = doc.getLineOfOffset(offset);
		
		// Advances one whole line at a time until the offset leaves the comment, so lineIdx ends
		// up as the last comment line. A comment on the document's final line makes getLineOffset
		// throw BadLocationException, which this method propagates.
		while (isInCommentPartition(doc, offset)) {
			// skip comment lines
			lineIdx = doc.getLineOfOffset(offset);
			offset = doc.getLineOffset(lineIdx + 1);
		}

		try {
			if (offset < 0) {
				return null;
			}

			DVTCharacterScanner scanner = new DVTCharacterScanner(100, doc, offset, true);
			char ch = (char) scanner.read();
			// the scanner's end of input, read as a char
			if (ch == '\uffff') {
				return null;
			}

			while (true) {
				while (Character.isWhitespace(ch)) {
					ch = (char) scanner.read();
					if (ch == '\uffff') {
						return null;
					}
				}

				Integer maxEmptyLinesAllowed = (Integer) BuildConfigManager.getDirectiveValue(rfProject.getProject(),
						IBuildConfigParserConstants.Directive.extractCommentAboveMaxEmptyLines);
				// this comment is too far away from any element
				if (doc.getLineOfOffset(scanner.getOffset()) - lineIdx - 1 > maxEmptyLinesAllowed) {
					return null;
				}

				// A second comment block below the first means this comment is not attached to the
				// element that follows, so no scope is returned.
				if (isInCommentPartition(doc, scanner.getOffset())) {
					return null;
				}

				// Skips the first identifier-like word (a keyword such as class or module) and the
				// whitespace after it, so the offset handed to getScope3 lands on the declared
				// name rather than the keyword.
				while (Character.isJavaIdentifierPart(ch)) {
					ch = (char) scanner.read();
					if (ch == '\uffff') {
						return null;
					}
				}

				while (Character.isWhitespace(ch)) {
					ch = (char) scanner.read();
					if (ch == '\uffff') {
						return null;
					}
				}

				offset = scanner.getOffset();
				break;
			}

		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return RfUtils.getScope3(projectSourceEditor, doc, offset);
	}
	
	/** Return the correct doc based in the textEditor passed as parameter */
	protected abstract IDocument getDocument(ITextEditor textEditor);
	
	@Override
	public Collection<IRfNamedElement> getInitialCandidates(IRfNamedElement namedElement, ITextEditor projectEditor) {
		IRfScopeElement scope = null;
		// A macro has no enclosing scope of its own, so the scope is computed from its offset in
		// the open editor's document.
		if (namedElement instanceof VlogMacroInfo) {
			scope = RfUtils.getScope3(projectEditor, getDocument(projectEditor),
					((VlogMacroInfo) namedElement).getRealOffset());
		} else {
			scope = namedElement.getEnclosingScope();
		}

		return getInitialCandidatesFromScope(scope);
	}

}
