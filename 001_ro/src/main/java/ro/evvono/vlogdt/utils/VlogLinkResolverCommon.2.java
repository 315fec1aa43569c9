package ro.evvono.vlogdt.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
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
 * Resolves dotted comment and tooltip links such as "pkg.cls.field" by walking members scope by
 * scope from a set of starting candidates, falling back to macros for single-part names.
 */
public abstract class VlogLinkResolverCommon extends CommentLinkResolver {
	
	public static final String CLASS_TYPE_PARAMETER_START = "#(";
	public static final String CLASS_TYPE_PARAMETER_END = ")";
	
	public VlogLinkResolverCommon() {
		super();
	}

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VLOG;
	}
	protected abstract IDocument getDocument(ITextEditor editor) ;

	/** collects the enclosing scopes and the packages they import */
	public static Collection<IRfNamedElement> getInitialCandidatesFromScope(IRfScopeElement startScopeElement) {
		if (startScopeElement == null)
			return null;

		List<IRfNamedElement> localPackages = new ArrayList<>();

		/* gather the enclosing named scopes */
		while (startScopeElement != null) {

			if (startScopeElement instanceof RfNamedElement) {
				localPackages.add((RfNamedElement) startScopeElement);
			}

			/** add imported packages as candidates */
			if (startScopeElement instanceof RfPackage) {
				List<ImportInfo> allImports = ((RfNamedElement) startScopeElement).getAllImportDeclarations();
				for (ImportInfo importInfo : allImports) {
					IRfPackageElement dvPackage = importInfo.getPackage();
					if ((dvPackage instanceof RfPackage)) {
						localPackages.add(dvPackage);
					}
				}
			}

			startScopeElement = startScopeElement.getEnclosingScope();
		}

		return localPackages;
	}

	@Override
	public IRfNamedElement recursiveFindElement(IRfNamedElement startFromElement, String elementsPath[], int pathIndex, long queryTimeoutWindow) throws Exception {

		/** too long - abort */
		if (System.currentTimeMillis() > queryTimeoutWindow)
			throw new Exception("Tooltip timeout in resolving link " + String.join(".", elementsPath));

		if (!(startFromElement instanceof RfNamedElement) || elementsPath == null) {
			return null;
		}

		if (startFromElement.getRfProject() == null) {
			return null;
		}

		RfNamedElement startFromNamedElement = (RfNamedElement) startFromElement;

		/** found it */
		if (pathIndex >= elementsPath.length)
			return startFromElement;

		Collection<RfNamedElement> candidateElements = null;

		candidateElements = getCandidatesInScope(startFromNamedElement);

		if (candidateElements == null) {
			return null;
		}

		final String[] elementsPathTemp = elementsPath;
		final int pathIndexTemp = pathIndex;

		final String[] typeNames = extractTypeNames(elementsPathTemp[pathIndexTemp]);
		final String className = extractClassName(elementsPathTemp[pathIndexTemp]);

		for (Iterator<RfNamedElement> iterator = candidateElements.iterator(); iterator.hasNext();) {
			RfNamedElement rfNamedElement = (RfNamedElement) iterator.next();

			// A part matches by exact name or, for parameterized classes, by its default
			// specialization, for example "c#(T)" matching class c with one type parameter named
			// T.
			if (!elementsPath[pathIndex].equals(rfNamedElement.getName()) && !isElementWithGenericParams(rfNamedElement, elementsPath[pathIndex], typeNames, className))
				continue;

			/** try further solving the path */
			IRfNamedElement result = recursiveFindElement(rfNamedElement, elementsPath, pathIndex + 1, queryTimeoutWindow);
			if (result != null) {
				return result;
			}
		}
		return null;
	}

	/** check if the element has a default parameterization */
	public static boolean isElementWithGenericParams(RfNamedElement rfNamedElement, String elementLabel, String[] typeNames, String className) {
		// Only classes with local parameters qualify; first the whole label, spaces removed, is
		// compared to the qualified name of the default specialization.
		if ((rfNamedElement instanceof RfClass) && !rfNamedElement.getLocalParameters(256).isEmpty()) {
			RfNamedElement defaultParameterization = ((RfClass) rfNamedElement).getDefaultSpecialization(null);
			if (removeSpaces(elementLabel).equals(removeSpaces(defaultParameterization.getQualifiedName((IRfScopeElement) null, (ElementPath) null, 7))))
				return true;

			if (className != null && className.equals(defaultParameterization.getName())) {
				Set<String> inheritedParamNames = defaultParameterization.getTypeParamNames();
				// Type names must equal the parameter names in count and membership; order is not
				// checked, so "c#(A,B)" and "c#(B,A)" both match.
				if (typeNames == null || inheritedParamNames.size() != typeNames.length)
					return false;

				for (int index = 0; index < typeNames.length; index++) {
					if (!inheritedParamNames.contains(typeNames[index]))
						return false;
				}
				return true;
			}
		}
		return false;
	}

	private static String removeSpaces(String origin) {
		return origin.replace(" ", "");
	}

	/** gets a somthing named like #, parameterized class name */
	public static String extractClassName(String elementPathPart) {
		if (elementPathPart == null || elementPathPart.isEmpty() || !elementPathPart.contains(CLASS_TYPE_PARAMETER_START))
			return null;
		String subpath = elementPathPart.substring(0, elementPathPart.indexOf(CLASS_TYPE_PARAMETER_START));
		if (subpath == null)
			return null;
		return subpath.trim();
	}

	private static final Pattern TYPE_NAME_SEPARATOR_PATTERN =  Pattern.compile("(, |,| )");
	/** gets a typ parameterized path part an returns the parameters */
	public static String[] extractTypeNames(String elementPathPart) {
		if (elementPathPart == null || elementPathPart.isEmpty() || !elementPathPart.contains(CLASS_TYPE_PARAMETER_START))
			return null;

		int parStartIndex = elementPathPart.indexOf(CLASS_TYPE_PARAMETER_START);
		int parEndIndex = elementPathPart.indexOf(CLASS_TYPE_PARAMETER_END);

		parStartIndex += CLASS_TYPE_PARAMETER_START.length();
		
		if (parEndIndex > elementPathPart.length() || parEndIndex < 0 || parStartIndex > elementPathPart.length() || parStartIndex < 0 || parStartIndex > parEndIndex)
			return null;
		
		
		String subpath = elementPathPart.substring(parStartIndex, parEndIndex);
		String[] typeNames = DVTStringUtil.split(TYPE_NAME_SEPARATOR_PATTERN, subpath);

		return typeNames;

	}

	/** Search for a macro in the file of elem before elem declaration */
	public static RfNamedElement searchForMacro(IRfNamedElement elem, String firstPart) {
		if (elem == null || firstPart == null) {
			return null;
		}
		IRfSingleLangProject rfProj = elem.getRfProject();
		if (!(rfProj instanceof RfProject)) {
			return null;
		}
		IRfDefElement decl = elem.getDeclaration();
		if (decl != null) {
			int maximumDeclLine = decl.getStartLine();
			VlogMacroInfo macroInfo = ((RfProject) rfProj).getMacroBeforeLineInFile(firstPart, decl.getParserPath(), maximumDeclLine);
			if (macroInfo != null) {
				return macroInfo;
			}
		}

		// Otherwise search among the macros with that name and return the first match

		List<?> possibleMacroInfoList = ((RfProject) rfProj).getMacrosWithPrefix(firstPart, 1);
		if (possibleMacroInfoList == null || possibleMacroInfoList.isEmpty()) {
			return null;
		}
		return (RfNamedElement) possibleMacroInfoList.get(0);
	}
	
	/** Search for a macro in the file of elem before the line of the given offset */
	public static RfNamedElement searchForMacro(IRfNamedElement elem, String firstPart, int lengthUntilOffsetThatShouldBeSimpleName, IDocument doc) {
		if (elem == null || firstPart == null || doc == null || lengthUntilOffsetThatShouldBeSimpleName == -1) {
			return null;
		}
		IRfSingleLangProject rfProj = elem.getRfProject();
		if (!(rfProj instanceof RfProject)) {
			return null;
		}
		IRfDefElement decl = elem.getDeclaration();
		if (decl == null) {
			return null;
		}

		try {
			int maximumDeclLine = doc.getLineOfOffset(lengthUntilOffsetThatShouldBeSimpleName);

			VlogMacroInfo info = ((RfProject) rfProj).getMacroBeforeLineInFile(firstPart, decl.getParserPath(), maximumDeclLine);
			if (info == null) {
				return null;
			}
			return info;
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/** initialize here the list with the contained types */
	public static List<RfNamedElement> getCandidatesInScope(RfNamedElement namedElement) {

		if (namedElement instanceof RfTypeAlias)
			namedElement = (RfNamedElement) ((RfTypeAlias) namedElement).getTranslatedType();

		if (namedElement == null)
			return null;

		/** gather structs,tasks,functions,interfaces,modules,variables,packages and others */

		Collection<RfNamedElement> members = namedElement.getMembers();
		if (members == null)
			return null;

		Queue<RfNamedElement> localMembersQueue = new LinkedList<RfNamedElement>(members);
		List<RfNamedElement> resultList = new ArrayList<RfNamedElement>();

		/** resolve the duplicates and others that may hide the members */
		/** and make the result list */
		while (!localMembersQueue.isEmpty()) {
			RfNamedElement currentMember = (RfNamedElement) localMembersQueue.poll();

			if (currentMember instanceof RfDuplicate) {

				// expand the duplicate
				Collection<RfNamedElement> expandedDuplicates = getDuplicateMembers((RfDuplicate) currentMember);
				localMembersQueue.addAll(expandedDuplicates);

			} else if (currentMember instanceof RfForwardTypedef) {
				// forward typedefs are ignored
				continue;
			} else {

				RfNamedElement enclosingScope = currentMember.getEnclosingScope();
				// A member is kept if it or its enclosing scope is one of the listed kinds, so
				// tasks and functions of a class still count.
				if (isCandidateKind(currentMember) || isCandidateKind(enclosingScope)) {
					resultList.add(currentMember);
				}
			}
		}

		return resultList;
	}

	private static boolean isCandidateKind(RfNamedElement currentMember) {
		if (currentMember instanceof RfListType) {
			return true;
		} else if (currentMember instanceof RfClass) {
			return true;
		} else if (currentMember instanceof RfInterface) {
			return true;
		} else if (currentMember instanceof RfModule) {
			return true;
		} else if (currentMember instanceof RfCoverpoint) {
			return true;
		} else if (currentMember instanceof RfCovergroup) {
			return true;
		} else if (currentMember instanceof RfModport) {
			return true;
		} else if (currentMember instanceof RfClockingBlock) {
			return true;
		} else if (currentMember instanceof RfPackage) {
			return true;
		} else if (currentMember instanceof RfProgram) {
			return true;
		} else if (currentMember instanceof RfPrimitive) {
			return true;
		} else if (currentMember instanceof RfStruct) {
			return true;
		} else if (currentMember instanceof RfField) {
			return true;
		}

		return false;
	}

	private static Collection<RfNamedElement> getDuplicateMembers(RfDuplicate duplicate) {
		Collection<RfNamedElement> members = duplicate.getMembers();
		if (members == null)
			return new ArrayList<RfNamedElement>();
		return members;
	}

	/** gets the IFile where the given element is defined */
	@Override
	public IFile getIFileFromElement(IRfNamedElement elem) {
		if (elem == null || !(elem instanceof RfNamedElement))
			return null;
		RfNamedElement dvElem = (RfNamedElement)elem;

		RfDefElement decl = dvElem.getDeclaration();
		if (decl == null)
			return null;

		IRfFileDef fl = decl.getDefFile();
		if (fl == null) {
			return null;
		}

		Object adapter = fl.getAdapter(IResource.class);
		if (!(adapter instanceof IFile))
			return null;

		IFile iFile = (IFile) adapter;
		return iFile;
	}

	@Override
	public IRfNamedElement getNamedElementFromPath(String path, IProject p) {

		// Paths are parsed with VlogLinkResolver as context class.
		RfElementPath elementPath = RfElementPath.fromString(path, VlogLinkResolver.class);
		if (elementPath == null)
			return null;

		return elementPath.toNamedElement(p);
	}

	@Override
	public List<IRfNamedElement> getPackageCandidates(String packageName, IProject currentProject) {
		RfProject rfProject = RfManager.getDefault().getRfProject(currentProject);
		return getPackageCandidatesFromProject(packageName, rfProject);
	}

	public static List<IRfNamedElement> getPackageCandidatesFromProject(String packageName, RfProject rfProject) {
		if (rfProject == null)
			return null;

		// The call's argument is passed as true; returns null rather than an empty list when no
		// package has that name.
		List<RfPackage> localPackages = rfProject.getAllPackages(true);

		if (localPackages == null)
			return null;

		List<IRfNamedElement> candidates = new ArrayList<IRfNamedElement>();

		for (int i = 0; i < localPackages.size(); i++) {
			if (packageName.equals(localPackages.get(i).getName())) {
				candidates.add(localPackages.get(i));
			}
		}

		if (candidates.isEmpty())
			return null;

		return candidates;
	}

	@Override
	public IFile getFile(IRfNamedElement elem, IProject currentProject) {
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

			// Macros have no declaration file, so the file is found from the file instance where
			// the macro is parsed.
			return DVTFileUtils.getDefault().getIFile(currentProject, parserPath.getCanonicalPath());
		}
		return getIFileFromElement(elem);
	}

	/**
	 * Try to solve link for all the candidates Return the first solved link
	 * This call actually try to solve (that may fail). The candidates represent the list of possible resolutions. 
	 */

	@Override
	public IRfNamedElement solveHyperlinkForAllCandidates(IRfNamedElement element, Collection<IRfNamedElement> candidates, String[] fullPathParts, long finishTime) {
		try {
			// Try to resolve the whole path starting from each candidate and return the first resolution
			for (Iterator<IRfNamedElement> iterator = candidates.iterator(); iterator.hasNext();) {
				IRfNamedElement foundCandidate = iterator.next();

				IRfNamedElement startElementForPath = recursiveFindElement(foundCandidate, fullPathParts, 0, finishTime);
				if (startElementForPath != null) {
					return startElementForPath;
				}
			}

			// Maybe it is a macro after all

			if (fullPathParts.length == 1) {
				// A single package candidate means the name is not looked up as a macro
				if (!candidates.isEmpty()) {
					IRfNamedElement firstElement = candidates.iterator().next();
					// A single package candidate for a one-part path means the name is not looked
					// up as a macro.
					if (candidates.size() == 1 && (firstElement instanceof IRfPackageElement)) {
						return null;
					}
				}
				RfNamedElement removeLastElement = searchForMacro(element, fullPathParts[0]);
				if (removeLastElement != null) {
					return removeLastElement;
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	/**
	 * Try to solve link for all the candidates (local and external resolved) Return the first solved link
	 * This call actually try to solve (that may fail). The candidates represent the list of possible resolutions.
	 *
	 * This is used in comment hyperlinks
	 */
	public static RfNamedElement resolveNamedElementFromCandidates(Collection<IRfNamedElement> candidates, String[] fullPathParts, int offset, IDocument doc) {
		// Try to resolve the whole path starting from each candidate and return the first resolution
		for (IRfNamedElement element : candidates) {
			if (!(element instanceof RfNamedElement))
				continue;

			RfNamedElement startElementForPath = resolveElementPath((RfNamedElement) element, fullPathParts, 0);
			if (startElementForPath != null) {
				return startElementForPath;
			}
		}

		// Maybe it is a macro after all

		if (fullPathParts.length == 1) {
			// A single package candidate means the name is not looked up as a macro
			if (!candidates.isEmpty()) {
				IRfNamedElement firstElement = candidates.iterator().next();
				if (candidates.size() == 1 && (firstElement instanceof IRfPackageElement)) {
					return null;
				}
			}
			for (Iterator<IRfNamedElement> iterator = candidates.iterator(); iterator.hasNext();) {
				IRfNamedElement next = iterator.next();

				// Each candidate is tried in turn; the first macro found before the offset's line
				// wins.
				RfNamedElement foundMacro = VlogLinkResolver.searchForMacro(next, fullPathParts[0], offset, doc);

				if (foundMacro != null)
					return foundMacro;
			}
		}
		return null;
	}

	/** tries recursevly to resolve the element path */
	private static RfNamedElement resolveElementPath(RfNamedElement startFromElement, String[] elementsPath, int pathIndex) {
		if (startFromElement == null || elementsPath == null) {
			return null;
		}

		if (startFromElement.getRfProject() == null) {
			return null;
		}

		RfNamedElement startFromNamedElement = (RfNamedElement) startFromElement;

		/** found it */
		if (pathIndex >= elementsPath.length)
			return startFromElement;

		Collection<RfNamedElement> candidateElements = null;

		candidateElements = getCandidatesInScope(startFromNamedElement);

		if (candidateElements == null) {
			return null;
		}

		final String[] elementsPathTemp = elementsPath;
		final int pathIndexTemp = pathIndex;

		final String[] typeNames = extractTypeNames(elementsPathTemp[pathIndexTemp]);
		final String className = extractClassName(elementsPathTemp[pathIndexTemp]);

		for (Iterator<RfNamedElement> iterator = candidateElements.iterator(); iterator.hasNext();) {
			RfNamedElement rfNamedElement = (RfNamedElement) iterator.next();

			if (!elementsPath[pathIndex].equals(rfNamedElement.getName()) && !isElementWithGenericParams(rfNamedElement, elementsPath[pathIndex], typeNames, className))
				continue;

			/** try further solving the path */

			RfNamedElement result = resolveElementPath(rfNamedElement, elementsPath, pathIndex + 1);
			if (result != null) {
				return result;
			}
		}

		return null;
	}
	
	/** returns true if the offset in the doc is inside comments */
	public static boolean isInCommentPartition(IDocument doc, int offset) {
		// Only the Verilog single-line and multi-line comment partitions count.
		final String type = RfBatchUtils.getPartition(doc, offset).getType();
		if ("__vlog_sl_comment".equals(type) || "__vlog_ml_comment".equals(type)) {
			return true;
		}
		return false;
	}

	/** returns the next a scope if the offset is before the element (without whitespaces and comments) */
	public static IRfScope getRfScopeOfElementForCommentOffset(ITextEditor te, IDocument doc, int offsetAtCommentEnd, IRfSingleLangProject rfProject)	throws BadLocationException {
		if (!(rfProject instanceof RfProject)) {
			return null;
		}
		int offset = offsetAtCommentEnd;
		int commentLine = doc.getLineOfOffset(offset);

		// Jumps a whole line at a time while still in a comment; on the last line getLineOffset
		// throws BadLocationException to the caller.
		while (isInCommentPartition(doc, offset)) {
			commentLine = doc.getLineOfOffset(offset);
			offset = doc.getLineOffset(commentLine + 1);

		}
		try {
			if (offset < 0) {
				return null;
			}

			// the scanner's end of input is read as the char 0xFFFF
			DVTCharacterScanner scan = new DVTCharacterScanner(100, doc, offset, true);
			char c = (char) scan.read();
			if (c == '\uffff')
				return null;

			do {
				if (!Character.isWhitespace(c))
					break;
				c = (char) scan.read();
				if (c == '\uffff')
					return null;
			} while (true);

			// The directive value is unboxed from Integer, so a missing value would throw; that is
			// caught below and the current offset is used.
			int maxLines = (Integer) BuildConfigManager.getDirectiveValue(rfProject.getProject(), IBuildConfigParserConstants.Directive.COMMENT_MAX_LINES);
			int currentLine = doc.getLineOfOffset(scan.getOffset());
			if (currentLine - commentLine > maxLines + 1)
				return null;
			if (isInCommentPartition(doc, scan.getOffset()))
				return null;

			while (Character.isJavaIdentifierPart(c)) {
				c = (char) scan.read();
				if (c == '\uffff')
					return null;
			}
			do {
				if (!Character.isWhitespace(c))
					break;
				c = (char) scan.read();
				if (c == '\uffff')
					return null;
			} while (true);
			offset = scan.getOffset();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return RfUtils.getScopeAtOffset(te, doc, offset);
	}

	@Override
	public Collection<IRfNamedElement> getInitialCandidates(IRfNamedElement element, ITextEditor editor) {
		IRfScopeElement scopeForCandidates;

		// Macros carry no enclosing scope, so the scope is taken from the editor at the macro's
		// real offset.
		if (element instanceof VlogMacroInfo) {
			IDocument doc = getDocument(editor);
			scopeForCandidates = RfUtils.getScopeAtOffset(editor, doc, ((VlogMacroInfo) element).getRealOffset());
		} else {
			scopeForCandidates = element.getEnclosingScope();
		}

		return getInitialCandidatesFromScope(scopeForCandidates);
	}
}
