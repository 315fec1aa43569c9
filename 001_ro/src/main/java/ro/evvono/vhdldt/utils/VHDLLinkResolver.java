/*
 * Resolves the dotted links written in comments to elements of the VHDL model. The base class
 * supplies the link already split into segments and an absolute time limit. Starting candidates
 * are the named scopes that enclose the element owning the comment, innermost first. From each
 * one, recursiveFindElement matches segments against the members of the current element, either by
 * exact name or by function signature. It descends until every segment is consumed, and the first
 * complete match is returned. Package lookup by name, element-path parsing and mapping an element
 * to its workspace file support the other entry points of the base class.
 */
package ro.evvono.vhdldt.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.comment.formatter.CommentConstants;
import ro.evvono.dvt.comment.formatter.CommentLinkResolver;
import ro.evvono.dvt.model.reflection.IRfBlockElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vhdldt.model.reflection.RfAlias;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfDuplicate;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfFunctionsHolder;
import ro.evvono.vhdldt.model.reflection.RfManager;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.RfVariable;

public class VHDLLinkResolver extends CommentLinkResolver {

	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}

	@Override
	public Collection<IRfNamedElement> getInitialCandidates(IRfNamedElement currentElement, ITextEditor editor) {
		// A comment owner without an enclosing scope yields null, not an empty collection.
		IRfScopeElement scopeElement = currentElement.getEnclosingScope();
		if (scopeElement == null) {
			return null;
		}
		return getInitialCandidatesInScope(scopeElement);
	}

	@Override
	public IRfNamedElement solveHyperlinkForAllCandidates(IRfNamedElement currentElement,
			Collection<IRfNamedElement> initialCandidates, String[] splitedLink, long timeout) {
		try {
			// Candidates are tried in list order, innermost scope first, and the first one that
			// resolves the whole link wins. A timeout or any other exception is logged and ends
			// the search with null.
			for (IRfNamedElement element : initialCandidates) {
				IRfNamedElement foundElement = recursiveFindElement(element, splitedLink, 0, timeout);
				if (foundElement != null) {
					return foundElement;
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Climbs the enclosing-scope chain to its top. Scopes that are not RfNamedElement are passed
	 * through without being collected.
	 */
	public static Collection<IRfNamedElement> getInitialCandidatesInScope(IRfScopeElement scopeElement) {
		List<IRfNamedElement> initialCandidates = new ArrayList<IRfNamedElement>();
		
		while (scopeElement != null) {
			if (!(scopeElement instanceof RfNamedElement)) {
				scopeElement = scopeElement.getEnclosingScope();
				continue;
			}

			initialCandidates.add((RfNamedElement) scopeElement);
			scopeElement = scopeElement.getEnclosingScope();
		}
		 
		return initialCandidates;
	}
	/**
	 * An alias is replaced by its translated type before its members are read. The members are
	 * then processed from a queue in breadth order. Duplicates are expanded into their members and
	 * never returned themselves. Function holders contribute their functions directly. Any other
	 * element is kept only if it, or its enclosing scope, is a type, design, package or block
	 * element.
	 */
	public static List<RfNamedElement> getCandidatesInScope(IRfNamedElement rfNamedElement) {
		if (rfNamedElement instanceof RfAlias) {
			rfNamedElement = ((RfAlias) rfNamedElement).getTranslatedType();
		}
		
		Collection<RfNamedElement> members = ((RfNamedElement) rfNamedElement).getMembers();
		if (members == null) {
			return null;
		}

		Queue<RfNamedElement> queue = new LinkedList<>(members);

		List<RfNamedElement> candidatesInScope = new ArrayList<RfNamedElement>();

		while (!queue.isEmpty()) {
			RfNamedElement element = queue.poll();
			
			if (element instanceof RfDuplicate) {
				Collection<RfNamedElement> duplicateMembers = getDuplicateMembers((RfDuplicate) element);
				// Expanded members go back into the queue, so they pass through the same checks as
				// ordinary members, including further duplicate expansion.
				queue.addAll(duplicateMembers);
				continue;
			}	else {
				// is a candidate
				RfNamedElement enclosingScope = element.getEnclosingScope();
				
				if(!(isContainerElement(element) || isContainerElement(enclosingScope))) {
					// skip elements that neither are nor belong to a type, design unit,
					// package or block
					continue;
				}
				
				if(element instanceof RfFunctionsHolder) {
					// The holder's functions are added without the container check, and the holder
					// itself is never a candidate.
					Collection<RfNamedElement> members2 = ((RfFunctionsHolder)element).getMembers();
					if (members2 == null) {
						continue;
					}
					for (Iterator iterator = members2.iterator(); iterator.hasNext();) {
						RfNamedElement rfFunction = (RfNamedElement) iterator.next();
						candidatesInScope.add(rfFunction);
					}
				
					continue;
				}
				
				candidatesInScope.add(element);
			}
		}

		return candidatesInScope;
	}

	/**
	 * Returns an empty list for a duplicate with no members, so the caller's addAll cannot fail.
	 */
	private static Collection<RfNamedElement> getDuplicateMembers(RfDuplicate element) {
		Collection<RfNamedElement> members2 = element.getMembers();
		if (members2 == null) {
			return new ArrayList<RfNamedElement>();
		}
		
		return members2;
	}

	private static boolean isContainerElement(RfNamedElement element) {
		if(element instanceof IRfTypeElement || element instanceof IRfDesignElement || element instanceof IRfPackageElement || element instanceof IRfBlockElement) {
			return true;
		}
		return false;
	}

	/**
	 * The timeout is an absolute System.currentTimeMillis deadline, checked on every recursive
	 * call. The search is depth-first with backtracking. If a name matches but the rest of the
	 * link does not resolve below it, the next matching candidate at the same level is tried.
	 */
	@Override
	public IRfNamedElement recursiveFindElement(IRfNamedElement currentElement, String[] splitedLink,
			int currentIndex, long timeout) throws Exception {
		if (System.currentTimeMillis() > timeout) {
			throw new Exception("Tooltip timeout in resolving link " + String.join(".", splitedLink));
		}
		
		if (!(currentElement instanceof RfNamedElement) || splitedLink == null) {
			return null;
		}

		RfNamedElement rfNamedElement = (RfNamedElement) currentElement;
		
		if(rfNamedElement instanceof RfAlias) {
			((RfAlias)rfNamedElement).getDeclarations();
		}
		

		// This check runs before members are read. Once all segments are matched, the current
		// element is the answer even if it has no members.
		if (currentIndex >= splitedLink.length) {
			return currentElement;
		}

		Collection<RfNamedElement> candidatesInScope = getCandidatesInScope(rfNamedElement);
		if (candidatesInScope == null) {
			return null;
		}
		
		// Name and arguments are null when the segment has no parenthesis. Then only the
		// exact-name test can succeed, because isElementWithGenericParams fails on a null function
		// name.
		String candidateFunctionName = extractName(splitedLink[currentIndex]);
		String[] candidateArgumentsList = extractArgs(splitedLink[currentIndex]);

		IRfNamedElement foundCandidate = null;

		// The loop stops at the first name match that resolves the rest of the link.
		for (RfNamedElement candidateInScope : candidatesInScope) {
			// The plain name comparison is case-sensitive.
			if (!(splitedLink[currentIndex].equals(candidateInScope.getName()))
					&& !isElementWithGenericParams(candidateInScope, splitedLink[currentIndex], candidateArgumentsList, candidateFunctionName)) {
				continue;
			}

			foundCandidate = recursiveFindElement(candidateInScope, splitedLink, currentIndex + 1, timeout);
			if (foundCandidate != null) {
				break;
			}
		}

		if (foundCandidate != null) {
			return foundCandidate;
		}

		return null;
	}

	/**
	 * Only functions with arguments can match here. The first test compares the whole segment with
	 * the function's signature with all spaces removed. The second accepts the extracted name plus
	 * an argument list of the same length as the first argument map. Each position must then equal
	 * the argument's name, or its type name ignoring case. For example, a function f with
	 * arguments a and b of type integer accepts the argument list a, INTEGER.
	 */
	public static boolean isElementWithGenericParams(RfNamedElement element, String fullLink, String[] argumentsList, String functionName) {
		if(!(element instanceof RfFunction) || !((RfFunction)element).hasArguments()) {
			return false;
		}

		String signatureWithoutType = ((RfFunction)element).getSignatureWithoutType(true);
		if (signatureWithoutType != null && fullLink.equals(removeSpaces(signatureWithoutType))) {
			return true;
		}

		// tolerate fullLink to contain also the type
		if (functionName == null || !element.getName().equals(functionName)) {
			return false;
		}
		
		Object[] arguments = ((RfFunction) element).getAllArgsByName();
		if (arguments == null || arguments.length == 0) {
			return false;
		}
		
		// Only the first entry of getAllArgsByName is compared; it must be a LinkedHashMap.
		Object object = arguments[0];
		if (!(object instanceof LinkedHashMap)) {
			return false;
		}
		
		if (argumentsList == null || argumentsList.length != ((LinkedHashMap<?, ?>) object).size()) {
			return false;
		}
		
		int index = 0;
		// check also the type of the variables
		for (Map.Entry<?, ?> rfVariable : ((LinkedHashMap<?,?>)object).entrySet()) { 
			if (!argumentsList[index].equals(rfVariable.getKey()) && !argumentsList[index].equalsIgnoreCase(getAssociatedTypeName(rfVariable.getValue()))) {
				return false;
			}
			index ++;
		}

		return true;
	}

	private static String removeSpaces(String string) {
		return string.replace(" ", "");
	}

	/**
	 * Returns the empty string when there is no variable or no type. An argument compares equal to
	 * that only if it is itself empty.
	 */
	private static String getAssociatedTypeName(Object object) {
		if (!(object instanceof RfVariable)) {
			return "";
		}
		
		IRfNamedElement associatedType = ((RfVariable) object).getAssociatedType();
		if (associatedType == null) {
			return "";
		}
		
		return associatedType.getName();
	}

	/**
	 * Returns the text before the first '(' with surrounding whitespace removed, for example " f
	 * (x)" gives "f". It returns null for null, empty or parenthesis-free input.
	 */
	public static String extractName(String functionSignature) {
		if(functionSignature == null || functionSignature.isEmpty() || !functionSignature.contains("(")) {
			return null;
		}
		String result = functionSignature.substring(0, functionSignature.indexOf("("));
		if(result == null) {
			return null;
		}
		return result.trim();
	}

	/**
	 * Takes the text between the first '(' and the first ')' and splits it with the comment
	 * separator pattern. For "f(a)", start is 2 and end is 3, so "a" is split. It returns null
	 * when either parenthesis is missing or ')' comes first, as in "f)(", where start 2 is greater
	 * than end 1.
	 */
	public static String[] extractArgs(String functionSignature) {
		if(functionSignature == null || functionSignature.isEmpty() || !functionSignature.contains("(")) {
			return null;
		}
		int startOfArgs = functionSignature.indexOf("(") + "(".length();
		if(startOfArgs < 0 || startOfArgs > functionSignature.length() ) {
			return null;
		}
		String result = null;
		int endOfArgs = functionSignature.indexOf(")");
		if(endOfArgs >= 0 && endOfArgs <= functionSignature.length()) {
			if(startOfArgs > endOfArgs) {
				return null;
			}
			result = functionSignature.substring(startOfArgs, endOfArgs);
		} else {
			return null;
		}
		
		return DVTStringUtil.split(CommentConstants.SEPARATOR_PATTERN, result);
	}
	
	/**
	 * Follows element, then declaration, then definition file, then its IResource adapter. It
	 * returns null at the first missing step or when the adapter is not a file.
	 */
	@Override
	public IFile getIFileFromElement(IRfNamedElement currentElement) {
		if (currentElement == null || !(currentElement instanceof RfNamedElement)) {
			return null;
		}

		RfNamedElement rfNamedElement = (RfNamedElement) currentElement;

		RfDefElement declaration = rfNamedElement.getDeclaration();
		if (declaration == null) {
			return null;
		}

		IRfFileDef defFile = declaration.getDefFile();
		if (defFile == null) {
			return null;
		}

		Object adapter = defFile.getAdapter(IResource.class);
		if (adapter instanceof IFile) {
			return (IFile) adapter;
		}
		return null;
	}

	@Override
	public IRfNamedElement getNamedElementFromPath(String path, IProject sourceProject) {
		// The path string is parsed with this class as context, then resolved within the given
		// project.
		RfElementPath rfElementPathFromString = RfElementPath.fromString(path, VHDLLinkResolver.class);
		if (rfElementPathFromString == null) {
			return null;
		}
		return rfElementPathFromString.toNamedElement(sourceProject);
	}

	@Override
	public List<IRfNamedElement> getPackageCandidates(String linkText, IProject sourceProject) {
		RfProject rfProject = RfManager.getInstance().getRfProject(sourceProject);
		return getPackageCandidatesFromProject(linkText, rfProject);
	}

	/**
	 * Collects every package whose name equals packageName ignoring case. It returns null for a
	 * missing project or package collection, and an empty list when nothing matches.
	 */
	public static List<IRfNamedElement> getPackageCandidatesFromProject(String packageName, RfProject rfProject) {
		if (rfProject == null) {
			return null;
		}

		Collection<?> allPackages = rfProject.getAllPackages();
		if (allPackages == null) {
			return null;
		}

		Iterator<?> iterator = allPackages.iterator();
		List<IRfNamedElement> packageCandidates = new ArrayList<IRfNamedElement>();

		while (iterator.hasNext()) {
			RfNamedElement element = (RfNamedElement) iterator.next();
			if (packageName.equalsIgnoreCase(element.getName())) {
				packageCandidates.add(element);
			}
		}

		return packageCandidates;
	}

	@Override
	public IFile getFile(IRfNamedElement rfNamedElement, IProject project) {
		// The project argument is ignored, and the file comes from the element's declaration
		// alone.
		return getIFileFromElement(rfNamedElement);
	}
}
