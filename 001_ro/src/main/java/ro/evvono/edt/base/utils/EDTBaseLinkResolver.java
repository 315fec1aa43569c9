/*
 * Resolves the dotted link text of a documentation comment to a model element. Candidate scopes
 * come from the context element's chain of enclosing scopes, or, for a macro, from the scope found
 * at the macro's offset in the editor document. solveHyperlinkForAllCandidates then walks each
 * candidate depth first, matching one link part per level against the members that
 * getCandidatesInScope collects for that scope. A part written with parenthesised arguments can
 * also match template parameters instead of only a plain name. A single-part link that matches
 * nothing falls back to a project-wide macro lookup, and the file helpers map a resolved element
 * back to its workspace file.
 */
package ro.evvono.edt.base.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.comment.formatter.CommentConstants;
import ro.evvono.dvt.comment.formatter.CommentLinkResolver;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.edt.base.model.reflection.IRfAssociatedType;
import ro.evvono.edt.base.model.reflection.IRfTemplateParam;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfTemplateStruct;
import ro.evvono.edt.base.model.reflection.RfTemplateStructInstance;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.util.RfUtils;

public abstract class EDTBaseLinkResolver extends CommentLinkResolver {

	/**
	 * Supplies the manager used to find the scope at a macro's offset and to look up the project
	 * model for package candidates.
	 */
	protected abstract AbstractRfManager getRfManager();

	@Override
	public Collection<IRfNamedElement> getInitialCandidates(IRfNamedElement elementContext, ITextEditor textEditor) {
		IRfScopeElement rfElement;

		// A macro is located by offset and line rather than by an enclosing scope, so its scope is
		// recomputed from the editor document; with no editor the document argument passed is
		// null.
		if (elementContext instanceof RfMacro) {
			rfElement = RfUtils.getRfScope(getRfManager(), textEditor,
					textEditor == null ? null : textEditor.getDocumentProvider().getDocument(textEditor.getEditorInput()),
					((RfMacro) elementContext).getOffset(), ((RfMacro) elementContext).getLine());
		} else {
			rfElement = elementContext.getEnclosingScope();
		}

		// A null scope gives null here, and that null is returned to the caller unchanged.
		Collection<IRfNamedElement> candidates = getInitialCandidatesInScope(rfElement);

		return candidates;
	}

	@Override
	public IRfNamedElement solveHyperlinkForAllCandidates(IRfNamedElement sourceElement, Collection<IRfNamedElement> initialCandidates,
			String[] lnkElements, long timeoutTime) {
		try {
			IRfNamedElement candidate = null;
			// Candidates are tried in collection order, innermost scope first when they come from
			// getInitialCandidatesInScope, so the closest enclosing match wins.
			for (IRfNamedElement rfScopeCandidate : initialCandidates) {
				candidate = recursiveFindElement(rfScopeCandidate, lnkElements, 0, timeoutTime);
				if (candidate != null) {
					return candidate;
				}
			}

			//for single-part links, fall back to searching for a macro
			if (lnkElements.length != 1) {
				// Reaching this point means no candidate matched, so candidate is null and a
				// multi-part link resolves to nothing.
				return candidate;
			}
			// An empty candidate list skips the package check and goes straight to the macro
			// search.
			if (!initialCandidates.isEmpty()) {
				IRfNamedElement elem = initialCandidates.iterator().next();
				//a single package candidate is not searched for macros
				boolean isPackage = RfStruct.isPackageElement(elem, false);
				if (initialCandidates.size() == 1 && isPackage) {
					return candidate;
				}
			}
			// A one-part link such as FOO that matched no scope member is looked up among the
			// project's macros by that exact name.
			IRfNamedElement macro = searchForMacro(sourceElement, lnkElements[0]);
			if (macro != null) {
				return macro;
			}

		} catch (Exception e) {
			// Any failure, including the timeout thrown by recursiveFindElement, is logged here
			// and the method returns null instead of propagating it.
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Collects the named elements among the given scope and all the scopes that enclose it, innermost first.
	 */
	public static Collection<IRfNamedElement> getInitialCandidatesInScope(IRfScopeElement elementContext) {
		// A null start scope gives null, not an empty collection.
		if (elementContext == null) {
			return null;
		}

		Collection<IRfNamedElement> initialCandidates = new ArrayList<>();
		while (elementContext != null) {
			// Scopes that are not named elements are left out, but the walk still passes through
			// them to reach the outer scopes.
			if (elementContext instanceof RfNamedElement) {
				initialCandidates.add((RfNamedElement) elementContext);
			}
			elementContext = elementContext.getEnclosingScope();
		}

		return initialCandidates;
	}

	/**
	 * Recursively inspects the candidates to find the all the elements on the given path. It will call itself to
	 * retrieve all the members of the current candidate that match the current step of the link provided. Once it 
	 * decides that a candidate matches the path element, it verifies all of its accessible members, thus dividing 
	 * the current problem to smaller problems important details are
	 * 1. Candidate is the element that is used to search for all the accessible members
	 * 2. Parts is the array of path elements
	 * 3. Offset is the offset of path element that we need to search. Every recursive call of this function will 
	 *    increment the offset value(offset) by one.
	 */
	@Override
	public IRfNamedElement recursiveFindElement(IRfNamedElement candidate, String parts[], int offset, long timeoutTime)
			throws Exception {

		// The deadline is checked on every recursive step, so a deep or wide search aborts with an
		// exception that solveHyperlinkForAllCandidates catches and logs.
		if (System.currentTimeMillis() > timeoutTime) {
			throw new Exception("Tooltip timeout in resolving link " + String.join(".", parts));
		}

		if (!(candidate instanceof RfNamedElement) || parts == null) {
			return null;
		}
		// A candidate with no project cannot be searched, so that branch ends with null.
		IRfSingleLangProject rfProject = candidate.getRfProject();
		if (rfProject == null) {
			return null;
		}
		RfNamedElement rfCandidate = (RfNamedElement) candidate;
		// All parts have been consumed, so this candidate is the element the whole link names; for
		// parts {"A","m"}, the call at offset 0 finds A, the call on A at offset 1 finds m, and
		// the call on m at offset 2 returns m.
		if (offset >= parts.length) {
			return candidate;
		}

		Collection<RfNamedElement> elements = getCandidatesInScope(rfCandidate);
		if (elements == null) {
			return null;
		}

		// For a part like "Q(T, U)" the name is "Q" and the arguments are "T" and "U"; a part
		// without "(" gives null for both, so only exact name equality can match it.
		String currentElementName = extractName(parts[offset]);
		String args[] = extractArgs(parts[offset]);
		IRfNamedElement findElement = null;
		for (RfNamedElement e : elements) {
			// Several members may share a name, so when one branch finds nothing deeper the loop
			// backtracks and tries the next match instead of failing.
			if (parts[offset].equals(e.getName()) || isElementWithGenericParams(e, args, currentElementName)) {
				findElement = recursiveFindElement(e, parts, offset + 1, timeoutTime);
				if (findElement != null) {
					return findElement;
				}
			}
		}
		return null;

	}

	/**
	 * Matches a link part written with arguments against a template struct, or against a struct
	 * whose parent is a template instance; the names must agree and the argument count must equal
	 * the parameter count.
	 */
	public static boolean isElementWithGenericParams(RfNamedElement e, String[] args, String currentElementName) {
		if (currentElementName == null || !currentElementName.equals(e.getName())) {
			return false;
		}

		// Template struct case: each argument must equal the parameter text at the same index, so
		// "Q(T)" matches Q only when Q declares exactly one parameter whose text is "T" or "<T>".
		if (e instanceof RfTemplateStruct) {
			List<IRfTemplateParam> templateStructParameters = ((RfTemplateStruct) e).getParameters();
			if (templateStructParameters == null || args == null || templateStructParameters.size() != args.length) {
				return false;
			}
			int i = 0;
			for (IRfTemplateParam param : templateStructParameters) {
				if (!args[i].equals(param.toString()) && !args[i].equals(stripAngleBrackets(param.toString()))) {
					return false;
				}
				i++;
			}
			return true;
		}

		// Instance case: the arguments are checked against the parent instance's parameters, not
		// against the struct's own.
		if (e instanceof RfStruct && ((RfStruct) e).getParentStruct() instanceof RfTemplateStructInstance) {
			RfTemplateStructInstance structInstance = (RfTemplateStructInstance) ((RfStruct) e).getParentStruct();
			if (structInstance == null) {
				return false;
			}
			List<IRfAssociatedType> templateStructInstParameters = structInstance.getTemplateInstanceParameters();
			if (templateStructInstParameters == null || args == null || templateStructInstParameters.size() != args.length) {
				return false;
			}
			int i = 0;
			for (IRfAssociatedType param : templateStructInstParameters) {
				// An argument matches when it equals the associated type name at its position, or
				// when the instance reports a parameter with that text, tried both bare and
				// wrapped in angle brackets.
				if (!args[i].equals(param.getAssociatedTypeName()) && !structInstance.parameterExists(args[i]) &&
						!structInstance.parameterExists(wrapInAngleBrackets(args[i]))) {
					return false;
				}
				i++;
			}
			return true;
		}

		return false;
	}

	/**
	 * Wraps only text that neither starts with "<" nor ends with ">", so "T" becomes "<T>" and
	 * "<T>" is returned as is.
	 */
	private static String wrapInAngleBrackets(String text) {
		if (!text.startsWith("<") && !text.endsWith(">")) {
			return "<" + text + ">";
		}
		return text;
	}

	/**
	 * Strips the input string of '<' '>' characters.
	 * @param text - the text to be stripped from '<' '>' characters.
	 * @return the string trimmed if it started and ended with the characters mentioned above, 
	 * otherwise returns the string unaltered.
	 */
	private static String stripAngleBrackets(String text) {
		if (text.startsWith("<") && text.endsWith(">")) {
			return text.substring(1, text.length() - 1);
		}
		return text;
	}

	/**
	 * Returns the trimmed text before the first "(", so " foo (a)" gives "foo"; without "(" it
	 * returns null, which makes isElementWithGenericParams reject the element.
	 */
	public static String extractName(String elementText) {

		if (elementText != null && !elementText.isEmpty() && elementText.contains("(")) {
			String sCmd = elementText.substring(0, elementText.indexOf("("));

			String ret = sCmd;

			if (ret == null) {
				return null;
			}
			return ret.trim();

		}
		return null;
	}

	/**
	 * Takes the text between the first "(" and the first ")" and splits it with the comment
	 * separator pattern; null comes back when either bracket is missing or ")" comes before "(".
	 */
	public static String[] extractArgs(String elementText) {
		if (elementText == null || elementText.isEmpty()) {
			return null;
		}
		int ind = elementText.indexOf("(");
		if (ind < 0 || ind > elementText.length()) {
			return null;
		}

		// the arguments are the text between the first '(' and the first ')'
		int startIndex = ind + "(".length();
		int lastIndex = elementText.indexOf(")");
		if (lastIndex < 0 || lastIndex > elementText.length() || startIndex > lastIndex) {
			return null;
		}
		String arguments = elementText.substring(startIndex, lastIndex);
		String args[] = DVTStringUtil.split2(CommentConstants.separatorPattern, arguments);
		return args;
	}

	/**
	 * Collects the members a link part may name inside one scope: a module gives project types and
	 * packages, a struct gives its methods, child structs, types, fields, events, expects and
	 * local SLN actions and SDL scenarios, and a method gives its declared locals, variables and
	 * members seen from its enclosing struct. Any other scope kind gives an empty list.
	 */
	public static List<RfNamedElement> getCandidatesInScope(RfNamedElement rfScope) {
		List<RfNamedElement> elementsInScope = new ArrayList<>();

		if (rfScope instanceof RfModule) {
			List<RfNamedElement> moduleCandidates = getModuleCandidates((RfModule) rfScope);
			if (moduleCandidates != null) {
				elementsInScope.addAll(moduleCandidates);
			}
		}

		if (rfScope instanceof RfStruct) {
			RfStruct rfStruct = (RfStruct) rfScope;

			List<RfStructMember> allElems = rfStruct.getMethods();

			if (allElems != null) {
				elementsInScope.addAll(allElems);
			}

			List<RfStruct> childStructs = rfStruct.getChildStructs();

			if (childStructs != null) {
				elementsInScope.addAll(childStructs);
			}

			Collection<RfType> types = rfStruct.getTypes();

			if (types != null) {
				elementsInScope.addAll(types);
			}

			List fields = rfStruct.getFields();

			if (fields != null) {
				elementsInScope.addAll(fields);
			}

			List events = rfStruct.getEvents();
			if (events != null) {
				elementsInScope.addAll(events);
			}

			List expects = rfStruct.getExpects();
			if (expects != null) {
				elementsInScope.addAll(expects);
			}
			List slnActions = rfStruct.getLocalSLNActions();

			if (slnActions != null) {
				elementsInScope.addAll(slnActions);
			}
			List slnScens = rfStruct.getLocalSDLScenarios();

			if (slnScens != null) {
				elementsInScope.addAll(slnScens);
			}
		}

		if (rfScope instanceof RfMethod) {
			List<RfDefElement> method_layers = ((RfMethod) rfScope).getLayers();
			// A method layer's children are declarations whose own children carry the named
			// elements, so two levels are walked and children without a named element are dropped.
			for (RfDefElement layer : method_layers) {
				if (layer instanceof RfMethodLayer) {
					List<RfDefElement> layerChildren = ((RfMethodLayer) layer).getChildren();
					if (layerChildren == null) {
						continue;
					}
					for (RfDefElement e : layerChildren) {
						List<RfDefElement> elementChildren = e.getChildren();
						for (RfDefElement child : elementChildren) {
							RfNamedElement ne = child.getNamedElement();
							if (ne != null) {
								elementsInScope.add(ne);
							}
						}
					}
				}
			}

			List variables = ((RfMethod) rfScope).getVariablesWithPrefix(Integer.MAX_VALUE, 2, "");
			if (variables != null) {
				elementsInScope.addAll(variables);
			}

			IRfScopeElement enclosingScope = rfScope.getEnclosingScope();
			// Fields, methods, events and expects are only added when the method sits directly
			// inside a struct, and they are looked up with the method's package name.
			if (enclosingScope != null && enclosingScope instanceof RfStruct) {
				String packageName = ((RfMethod) rfScope).getPackageName();

				//add the fields
				List fields = ((RfMethod) rfScope).getFieldsWithPrefix(packageName, (RfStruct) enclosingScope, 2,
						"", 31);
				if (fields != null)
					elementsInScope.addAll(fields);

				//add the methods
				List<RfMethod> methods = ((RfMethod) rfScope).getMethodsWithPrefix(packageName, (RfStruct) enclosingScope, 2,
						"", 31);
				if (methods != null)
					elementsInScope.addAll(methods);

				//add the events
				List events = ((RfMethod) rfScope).getEventsWithPrefix(packageName, (RfStruct) enclosingScope, 2,
						"", 31);
				if (events != null)
					elementsInScope.addAll(events);

				//add the expects
				List expects = ((RfMethod) rfScope).getExpectsWithPrefix(packageName, (RfStruct) enclosingScope, 2,
						"", 31);
				if (expects != null)
					elementsInScope.addAll(expects);
			}
		}

		return elementsInScope;
	}

	/**
	 * Returns the project's types followed by all of its packages, or null when the module has no
	 * project or the project gives no type list.
	 */
	public static List<RfNamedElement> getModuleCandidates(RfModule rfScope) {
		RfProject rfProject = rfScope.getRfProject_2();
		if (rfProject == null) {
			return null;
		}
		List<RfType> allNonPackageTypes = rfProject.getAllTypes(false, false);
		if (allNonPackageTypes == null) {
			return null;
		}
		Collection<RfStruct> pkgs = rfProject.getAllPackages();
		if (pkgs != null) {
			allNonPackageTypes.addAll(pkgs);
		}

		List<RfNamedElement> result = new ArrayList<>();
		// Only RfType entries from the combined list are kept; the packages are then appended from
		// a separate getAllPackages call.
		for (RfNamedElement element : allNonPackageTypes) {
			if (!(element instanceof RfType)) {
				continue;
			}
			result.add(element);
		}
		result.addAll(rfProject.getAllPackages());
		return result;
	}

	@Override
	public IFile getIFileFromElement(IRfNamedElement element) {
		// Follows the element to its declaration, then to the defining file, then adapts that to a
		// workspace resource, returning null at the first missing step or when the resource is not
		// an IFile.
		if (element == null || !(element instanceof RfNamedElement)) {
			return null;
		}

		RfDefElement defElement = ((RfNamedElement) element).getDeclaration();
		if (defElement == null) {
			return null;
		}
		IRfFileDef file = defElement.getDefFile();
		if (file == null) {
			return null;
		}
		Object objResource = file.getAdapter(IResource.class);
		if (!(objResource instanceof IFile)) {
			return null;
		}
		return (IFile) objResource;
	}

	@Override
	public IRfNamedElement getNamedElementFromPath(String rfScopePath, IProject project) {
		// The path string is parsed back into an element path, and text that cannot be parsed
		// yields null instead of an element.
		RfElementPath path = RfElementPath.fromString(rfScopePath, EDTBaseLinkResolver.class);
		if (path == null) {
			return null;
		}
		return path.toNamedElement(project);
	}

	@Override
	public List<IRfNamedElement> getPackageCandidates(String packageName, IProject project) {
		RfProject rfProject = getRfManager().getRfProject(project);
		return getPackageCandidatesFromProject(packageName, rfProject);
	}

	/**
	 * Returns every package whose name equals packageName exactly, an empty list when none match,
	 * and null only when the project is missing.
	 */
	public static List<IRfNamedElement> getPackageCandidatesFromProject(String packageName, RfProject rfProject) {
		if (rfProject == null) {
			return null;
		}

		Collection<RfStruct> allPackages = rfProject.getAllPackages();
		List<IRfNamedElement> result = new ArrayList<>();

		for (RfStruct rfPackage : allPackages) {
			if (packageName.equals(rfPackage.getName())) {
				result.add(rfPackage);
			}
		}
		return result;
	}

	/**
	 * Searches the project of the given element for a macro or a "preproc" element with the name passed from the link.
	 * @param rfScope element
	 * @param lnkPart link
	 * @return null or the element with that name that is the correct search target
	 */
	public static RfNamedElement searchForMacro(IRfNamedElement rfScope, String lnkPart) {
		if (rfScope == null || lnkPart == null) {
			return null;
		}
		IRfSingleLangProject rfProject = rfScope.getRfProject();
		if (!(rfProject instanceof RfProject)) {
			return null;
		}
		// The lookup order is the macro table, then the preproc table, then a linear scan of all
		// macros by name, and the first hit is returned.
		RfMacro macro = ((RfProject) rfProject).getMacro(lnkPart);
		if (macro != null) {
			return macro;
		}
		RfMacro preproc = ((RfProject) rfProject).getPreproc(lnkPart);
		if (preproc != null) {
			return preproc;
		}
		Collection<RfMacro> allMacros = ((RfProject) rfProject).getAllMacros(true, true);
		for (RfMacro m : allMacros) {
			if (lnkPart.equals(m.getName())) {
				return m;
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.comment.formatter.CommentLinkResolver#getFile(ro.evvono.dvt.model.reflection.IRfNamedElement, org.eclipse.core.resources.IProject)
	 */
	@Override
	public IFile getFile(IRfNamedElement rfElement, IProject project) {
		// Macros are resolved within the given project by their parser path; every other element
		// goes through getIFileFromElement, which does not use the project argument.
		if (rfElement instanceof RfMacro) {
			//if is a macro then get it's file from macro's first def element parser path canonical path
			RfDefElement firstLayer = ((RfMacro) rfElement).getFirstLayer();
			if (firstLayer == null) {
				return null;
			}
			ParserPath parserPath = firstLayer.getParserPath();
			if (parserPath == null) {
				return null;
			}
			return DVTFileUtils.getInstance().getFile(project, parserPath.getCanonicalPath());

		}
		//else resolve it from the element's declaration
		return getIFileFromElement(rfElement);
	}
}
