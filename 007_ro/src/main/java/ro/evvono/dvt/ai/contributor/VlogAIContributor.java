/*
 * Answers an AI assistant's questions about the VLOG-language project model: outline trees, extern
 * member implementations, file containers, macro definitions, the compiled-file tree, field
 * constraint locations and element kinds. The largest path collects a container's dependencies,
 * gathering the type declarations of its members, function arguments and locals, specialized class
 * parameters and ancestor classes into a map that keeps each declaration's distance to the cursor.
 * The container text is then scanned for macro calls, and each macro becomes a snippet with its
 * own distance. Filtered elements and UVM or OVM macros receive a large penalty, and all sources
 * are sorted together. No state is shared between calls; the class holds only constants.
 */
package ro.evvono.dvt.ai.contributor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIExpansionUtils;
import ro.evvono.dvt.ai.AIPathUtils;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.DependencySource;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.tools.GetFieldConstraintsAITool;
import ro.evvono.dvt.buildconfig.AutoConfigVlog;
import ro.evvono.dvt.model.reflection.IMacroInfo;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefContainer;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.StringReplace;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.guifilters.DVTCompileOrderGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.vlogdt.model.reflection.IRfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfDuplicate;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfKind;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.vlogdt.parser.VlogFileInstance;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.parser.VlogMacroText;
import ro.evvono.vlogdt.ui.editor.lazy.outline.VlogOutlineUtil;
import ro.evvono.vlogdt.ui.macroexpansion.MacroScanner;
import ro.evvono.vlogdt.ui.search.constraints.ConstraintSearchHit;
import ro.evvono.vlogdt.ui.search.constraints.ConstraintsVisitor;

public class VlogAIContributor implements IAILangContributor {

	/** Penalty added to the distance of elements recognized by the {@link #isNamedElementFiltered} method and of xVM
	 * macros, so that they sort after the unfiltered ones. Elements with no known distance keep MAX_VALUE.*/
	private static final int FILTERED_ELEMENTS_DISTANCE_PENALTY = (1 << 30) - 1;

	/**
	 * Matched anywhere in a signature, not only at its start, so a nested reference such as a
	 * parameterized type that mentions uvm_pkg:: also counts as filtered.
	 */
	private static final String UVM_PKG_PREFIX = "uvm_pkg::";

	@Override
	public IDVTElementWrapper getOutlineWrapper(IRfDefContainer outlineDef) {
		// The root wraps the container itself; a container that is not a def element is returned
		// as a root with no children.
		RfTreeElementWrapper root = new RfTreeElementWrapper(outlineDef, true);
		if (!(outlineDef instanceof IRfDefElement)) {
			return root;
		}

		addElements(root, (IRfDefElement) outlineDef);

		return root;
	}

	/**
	 * Mirrors the outline-relevant part of the definition tree under root, depth first and in the
	 * order the children are given; only RfDefElement instances are walked.
	 */
	private void addElements(IDVTElementWrapper root, IRfDefElement iRootDef) {
		if (!(iRootDef instanceof RfDefElement)) {
			return;
		}
		RfDefElement rootDef = (RfDefElement) iRootDef;

		Collection<RfDefElement> childrenDef = rootDef.getChildren();
		if (childrenDef == null) {
			return;
		}

		for (RfDefElement elementDef : childrenDef) {
			// A child that returns the very same children collection as its parent would make the
			// recursion revisit that list forever, so it is skipped.
			if (elementDef.getChildren() == childrenDef) {
				continue;
			}
			// A non-outline element is dropped together with its whole subtree, even if deeper
			// elements would qualify.
			if (!VlogOutlineUtil.INSTANCE.isOutlineElement(elementDef)) {
				continue;
			}
			RfTreeElementWrapper wrapper = new RfTreeElementWrapper(elementDef, true);
			root.addChild(wrapper);

			// Only possible outline parents are descended into; any other element stays a leaf.
			if (VlogOutlineUtil.INSTANCE.isPossibleOutlineParent(elementDef)) {
				addElements(wrapper, elementDef);
			}
		}
	}

	@Override
	public LanguageKind getLanguage() {
		return LanguageKind.VLOG;
	}

	@Override
	public List<CodeSnippet> getAdditionalExpansionsForDefElement(IRfDefElement defElement, DVTEditor editor) {
		IRfNamedElement namedElement = defElement.getNamedElement();
		if (!(namedElement instanceof RfClass)) {
			return null;
		}
		Collection<RfNamedElement> members = ((RfClass) namedElement).getMembers();
		if (members == null) {
			return null;
		}
		List<CodeSnippet> result = new ArrayList<CodeSnippet>();
		for (RfNamedElement member : members) {
			if (!member.isExtern()) {
				continue;
			}
			RfDefElement implementation = member.getImplementation();
			if (implementation == null) {
				continue;
			}
			CodeSnippet implementationExpanded = AIExpansionUtils.INSTANCE.expandDefElement(implementation, editor, false);
			if (implementationExpanded == null) {
				continue;
			}
			result.add(implementationExpanded);
		}
		return result;
	}

	@Override
	public List<IRfDefElement> getContainersInFile(String fullPath, IProject iProject, boolean allowExternFunctions) {
		if (iProject == null) {
			return null;
		}
		IRfSingleLangProject iRfProject = RfMixedLangManager.getInstance()
				.getRfSingleLangProject(iProject, LanguageKind.VLOG.NATURE_ID, false);
		if (!(iRfProject instanceof RfProject)) {
			return null;
		}
		RfFileDef fileDef = ((RfProject) iRfProject).getFile(new ParserPath(fullPath));
		if (fileDef == null) {
			return null;
		}
		Collection<RfDefElement> fileChildren = fileDef.getChildren();
		if (fileChildren == null || fileChildren.isEmpty()) {
			return null;
		}
		List<IRfDefElement> result = new ArrayList<IRfDefElement>();
		for (RfDefElement fileChild : fileChildren) {
			RfNamedElement namedElement = fileChild.getNamedElement();
			// Extern functions are dropped unless allowed; an extern function of any other kind of
			// element is always kept.
			if (!allowExternFunctions && namedElement instanceof RfFunction && namedElement.isExtern()) {
				continue;
			}
			result.add(fileChild);
		}
		return result;
	}

	@Override
	public List<DependencySource> getContainerDependencySources(IRfDefElement container,
			EditorPosition cursorPosition, BooleanSupplier isCanceled) {
		// Declarations of local members, function arguments and locals, specialized-class
		// parameters and parent classes are gathered into one map and then converted to sources.
		// Macro sources are added afterwards.
		IRfNamedElement namedElement = container.getNamedElement();
		if (!(namedElement instanceof RfNamedElement)
				|| namedElement instanceof RfPackage
				|| namedElement instanceof RfDuplicate) {
			// Packages and duplicate elements are not handled
			return null;
		}
		RfNamedElement rfNamedElement = (RfNamedElement) namedElement;
		// Keyed by declaration, so a type used by several members appears once.
		Map<IRfDefElement, Integer> dependencyToDistance = new HashMap<>();

		List<IRfNamedElement> localMembers = rfNamedElement.getLocalMembers(true, IRfNamedElement.class);
		if (localMembers != null) {
			for (IRfNamedElement localMember : localMembers) {
				// Polled before each member so that a cancel request is seen during long walks.
				AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");
				// Only members that carry an associated type contribute; their type's declaration
				// is recorded with a distance computed from the member.
				if (localMember instanceof IRfAssociatedType) {
					AIUtils.getInstance().addAssociatedTypeAsDependency((IRfAssociatedType) localMember, namedElement,
							dependencyToDistance, computeTypeDependencyDistance(localMember, cursorPosition));
					IRfNamedElement associatedType = ((IRfAssociatedType) localMember).getAssociatedType();
					// For a specialized class, the declarations behind its parameters are
					// dependencies as well, since the container's code uses them through that
					// specialization.
					if (associatedType instanceof RfSpecializedClass) {
						addSpecializedClassParametersDependencies
								((RfSpecializedClass) associatedType, namedElement, dependencyToDistance, cursorPosition);
					}

					// If the member is a function, we also add its arguments and local vars as dependencies
					if (localMember instanceof RfFunction) {
						// Argument types and the types of the function's own local members are
						// added under the container element, not under the function.
						List<? extends IRfFieldElement> arguments = ((RfFunction) localMember).getArguments();
						for (IRfFieldElement argument : arguments) {
							AIUtils.getInstance().addAssociatedTypeAsDependency(argument, namedElement, dependencyToDistance,
									computeTypeDependencyDistance(argument, cursorPosition));
						}
						List<IRfNamedElement> functionLocalMembers = ((RfFunction) localMember).
								getLocalMembers(false, IRfNamedElement.class);
						if (functionLocalMembers != null) {
							for (IRfNamedElement functionLocalMember : functionLocalMembers) {
								if (functionLocalMember instanceof IRfAssociatedType) {
									AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");
									AIUtils.getInstance().addAssociatedTypeAsDependency((IRfAssociatedType) functionLocalMember, namedElement,
											dependencyToDistance, computeTypeDependencyDistance(functionLocalMember, cursorPosition));
									IRfNamedElement localMemberAssociatedType
											= ((IRfAssociatedType) functionLocalMember).getAssociatedType();
									if (localMemberAssociatedType instanceof RfSpecializedClass) {
										addSpecializedClassParametersDependencies((RfSpecializedClass) localMemberAssociatedType,
												namedElement, dependencyToDistance, cursorPosition);
									}
								}
							}
						}
					}
				}
			}
		}

		if (namedElement instanceof RfClass) {
			RfClass parentClass = ((RfClass) namedElement).getParent();
			// Only the direct parent's specialization parameters are added; further ancestors
			// contribute their declarations alone.
			if (parentClass instanceof RfSpecializedClass) {
				addSpecializedClassParametersDependencies((RfSpecializedClass) parentClass, namedElement, dependencyToDistance,
						cursorPosition);
			}

			while (parentClass != null) {
				RfDefElement parentClassDeclaration = parentClass.getDeclaration();
				if (parentClassDeclaration != null) {
					int distance = computeTypeDependencyDistance(parentClass, cursorPosition);
					// The smallest distance wins. If a member already recorded the parent class at
					// 120 and the class itself computes 300, 120 stays.
					int prevDistance = dependencyToDistance.getOrDefault(parentClassDeclaration, Integer.MAX_VALUE);
					int newDistance = Integer.min(distance, prevDistance);

					dependencyToDistance.put(parentClassDeclaration, newDistance);
				}
				parentClass = parentClass.getParent();
			}
		}

		List<DependencySource> results = new ArrayList<>();
		for (Map.Entry<IRfDefElement, Integer> entry : dependencyToDistance.entrySet()) {
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");
			IRfDefElement defElement = entry.getKey();
			boolean isFiltered = false;
			// A declaration without a named element is treated as not filtered.
			IRfNamedElement correspondingNamedElement = defElement.getNamedElement();
			if (correspondingNamedElement != null) {
				isFiltered = isNamedElementFiltered(correspondingNamedElement);
			}
			// The false flag and the null snippet mark a declaration source; macro sources further
			// down use true and carry a snippet instead.
			results.add(new DependencySource(false, isFiltered, null, defElement, entry.getValue()));
		}

		// Macros are appended before sorting, so that declarations and macros are ordered as one
		// list.
		addMacroDependenciesForContainer(container, cursorPosition, rfNamedElement, results, isCanceled);

		sortDependencySources(results);

		return results;
	}

	/**
	 * Each local parameter of the specialization is recorded under initialElement, with its own
	 * distance to the cursor.
	 */
	private void addSpecializedClassParametersDependencies(RfSpecializedClass specializedClass,
			IRfNamedElement initialElement, Map<IRfDefElement, Integer> dependencyToDistance, EditorPosition cursorPosition) {
		List<RfField> parameters = specializedClass.getLocalParameters();
		if (parameters == null || parameters.isEmpty()) {
			return;
		}
		for (RfField parameter : parameters) {
			AIUtils.getInstance().addAssociatedTypeAsDependency(parameter, initialElement, dependencyToDistance,
					computeTypeDependencyDistance(parameter, cursorPosition));
		}
	}

	/**
	 * Scans the container's source text for macro calls and appends one source per distinct macro.
	 * It returns without adding anything when the path, project, document or container text is
	 * missing or empty.
	 */
	private void addMacroDependenciesForContainer(IRfDefElement container, EditorPosition cursorPosition,
			RfNamedElement rfNamedElement, List<DependencySource> dependencySources, BooleanSupplier isCanceled) {
		ParserPath parserPath = container.getParserPath();
		if (parserPath == null || parserPath.path == null) {
			return;
		}
		RfProject rfProject = rfNamedElement.getRfProject();
		if (rfProject == null) {
			return;
		}
		IDocument document = AIUtils.getInstance().getDocumentFromPath(rfProject.getProject(), parserPath.path);
		if (document == null) {
			return;
		}
		String containerText = AIExpansionUtils.INSTANCE.getDefElementTextBasedOnOffsets(container);
		if (containerText.isEmpty()) {
			return;
		}
		AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");
		MacroScanner scanner = new MacroScanner();
		String contentType = null;
		// The content type at the container's start comes from the "__vlog_partitioning"
		// partitioner. It stays null when the document has no such partitioner, and the scanner is
		// initialized with whatever was found.
		if (document instanceof IDocumentExtension3) {
			IDocumentPartitioner documentPartitioner = ((IDocumentExtension3) document)
					.getDocumentPartitioner("__vlog_partitioning");
			if (documentPartitioner != null) {
				contentType = documentPartitioner.getContentType(container.getStartOffset());
			}
		}
		scanner.init(contentType);
		StringBuilder text = new StringBuilder(containerText).append('\n');
		List<MacroScanner.Match> macroCallsInsideContainer = scanner.getMacroMatches(text, rfProject,
				container.getEndLine(), parserPath, null, false);
		if (macroCallsInsideContainer == null || macroCallsInsideContainer.isEmpty()) {
			return;
		}

		// Keep the smallest distance found for each macro
		Map<VlogMacroInfo, Integer> macroToDistance = new HashMap<>();
		for (MacroScanner.Match macroCallMatch : macroCallsInsideContainer) {
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");
			VlogMacroInfo macroInfo = macroCallMatch.getMacro();
			if (macroInfo == null) {
				continue;
			}

			// Skip macros without a path or declared in protected files
			ParserPath macroParserPath = macroInfo.getMacroParserPath();
			// The protection query takes a list of paths and answers per path, so get(0) is the
			// answer for the single macro file passed in.
			if (macroParserPath == null || macroParserPath.path == null
					|| AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(macroParserPath.path),
					macroInfo.getProject()).get(0)) {
				continue;
			}
			// Match offsets are relative to the container text. Adding the container start offset
			// makes them comparable with the cursor offset: a match at 25 in a container starting
			// at 1000 gives 1025.
			addMacroInfoDistance(macroInfo, macroCallMatch.start() + container.getStartOffset(),
					macroToDistance, cursorPosition);
		}

		for (Map.Entry<VlogMacroInfo, Integer> entry : macroToDistance.entrySet()) {
			AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");
			VlogMacroInfo macroInfo = entry.getKey();
			// A macro whose signature cannot be obtained expands to null and is left out.
			CodeSnippet macroDefinition = expandMacro(macroInfo);
			if (macroDefinition == null) {
				continue;
			}
			// The UVM/OVM check doubles as the filtered flag, matching the penalty already added
			// to such a macro's distance.
			dependencySources.add(new DependencySource(true, isXVMMacro(macroInfo),
					macroDefinition, null, entry.getValue()));
		}
	}

	/**
	 * The distance is the absolute character gap between cursor and call. With the cursor at 1100
	 * and a call at 1025 it is 75, or 75 plus the penalty for a UVM or OVM macro. Calls that
	 * resolve to equal macro infos keep their minimum.
	 */
	private void addMacroInfoDistance(VlogMacroInfo macroInfo, int macroCallStartOffsetInFile,
			Map<VlogMacroInfo, Integer> macroToDistance, EditorPosition cursorPosition) {
		int cursorOffset = cursorPosition.getOffset();

		int distance = Math.abs(cursorOffset - macroCallStartOffsetInFile);
		if (isXVMMacro(macroInfo)) {
			distance += FILTERED_ELEMENTS_DISTANCE_PENALTY;
		}
		int prevDistance = macroToDistance.getOrDefault(macroInfo, Integer.MAX_VALUE);
		int newDistance = Integer.min(distance, prevDistance);

		macroToDistance.put(macroInfo, newDistance);
	}

	/**
	 * MAX_VALUE signals an unknown distance and is returned unchanged; adding the penalty to it
	 * would wrap to a negative number and sort the element first.
	 */
	private int computeTypeDependencyDistance(IRfNamedElement namedElement, EditorPosition cursorPosition) {
		int distance = AIUtils.getInstance().getNamedElementDistanceToCursor(namedElement, cursorPosition);
		if (distance != Integer.MAX_VALUE && isNamedElementFiltered(namedElement)) {
			distance += FILTERED_ELEMENTS_DISTANCE_PENALTY;
		}
		return distance;
	}

	private boolean isNamedElementFiltered(IRfNamedElement namedElement) {
		// Resolve associated types and type aliases to the underlying type
		if (namedElement instanceof IRfAssociatedTypeElement) {
			namedElement = ((IRfAssociatedTypeElement) namedElement).getAssociatedType();
		}
		if (namedElement instanceof IRfTypeAliasElement) {
			namedElement = ((IRfTypeAliasElement) namedElement).getTranslatedType();
		}
		IRfNamedElement finalElement = namedElement;
		if (finalElement == null) {
			return false;
		}

		// Elements filtered out of the Types view count as filtered
		if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.TYPES, finalElement, finalElement::toString)
				!= DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
			return true;
		}

		// Signatures containing the UVM package prefix also count as filtered
		String signature = finalElement.getSignature();
		if (signature != null && signature.contains(UVM_PKG_PREFIX)) {
			return true;
		}

		return false;
	}

	/**
	 * Checks whether the macro name is one of the known UVM or OVM macros.
	 */
	private boolean isXVMMacro(VlogMacroInfo macroInfo) {
		String macroName = macroInfo.getName();
		// A nameless macro is never treated as UVM or OVM.
		if (macroName == null) {
			return false;
		}

		if (!AutoConfigVlog.UVM_MACROS.contains(macroName) && !AutoConfigVlog.OVM_MACROS.contains(macroName)) {
			return false;
		}

		return true;
	}

	@Override
	public CodeSnippet expandMacro(IMacroInfo macroInfo) {
		if (!(macroInfo instanceof VlogMacroInfo)) {
			return null;
		}
		VlogMacroInfo vlogMacroInfo = (VlogMacroInfo) macroInfo;
		String signature = macroInfo.getSignature(false, false);
		if (signature == null) {
			return null;
		}
		// The empty code and the -1 lines are placeholders that the steps below overwrite.
		CodeSnippet result = new CodeSnippet("", null, -1, -1);
		StringBuilder resultCode = new StringBuilder("`define");
		resultCode.append(" ").append(signature);

		ParserPath macroParserPath = vlogMacroInfo.getMacroParserPath();
		if (macroParserPath != null) {
			result.setFilePath(AIPathUtils.INSTANCE.makePathRelativeToProject(macroParserPath.path,
					vlogMacroInfo.getProject()));
		}
		result.setStartLine(vlogMacroInfo.getLine());
		result.setEndLine(vlogMacroInfo.getLine());

		VlogMacroText macroText = vlogMacroInfo.getMacroText();
		// A macro without a body yields only "`define <signature>", and its end line stays equal
		// to its start line.
		if (macroText == null || macroText.getReplacement() == null || macroText.getReplacement().isEmpty()) {
			result.setCode(resultCode.toString().trim());
			return result;
		}

		resultCode.append(" ");
		for (StringReplace replacement : macroText.getReplacement()) {
			String s = replacement.getString();
			// Null pieces are skipped, and the rest are joined without separators.
			if (s == null) {
				continue;
			}
			resultCode.append(s);
		}
		result.setCode(resultCode.toString().trim());
		// The end line moves to the macro's end line only when a body was written.
		result.setEndLine(vlogMacroInfo.getEndLine());
		return result;
	}

	@Override
	public List<TreeElement> getCompiledFilesTree(IProject iProject) {
		if (iProject == null) {
			return null;
		}
		IRfSingleLangProject iRfProject = RfMixedLangManager.getInstance()
				.getRfSingleLangProject(iProject, LanguageKind.VLOG.NATURE_ID, false);
		if (!(iRfProject instanceof RfProject)) {
			return null;
		}
		RfProject rfProject = (RfProject) iRfProject;
		VlogFileInstance topFileInstance = rfProject.getPreprocessingTable().getTopFileInstance();
		if (topFileInstance == null) {
			return null;
		}
		List<VlogFileInstance> includedInstances = topFileInstance.getIncludedInstances();
		if (includedInstances == null || includedInstances.isEmpty()) {
			return null;
		}
		List<VlogFileInstance> topInstances = new ArrayList<>();
		for (VlogFileInstance includedInstance : includedInstances) {
			String name = includedInstance.getShortFileName();
			if (name != null && name.startsWith("__vlog__") && name.endsWith(".libfile")) {
				List<VlogFileInstance> libraryChildInstances = includedInstance.getIncludedInstances();
				if (libraryChildInstances != null) {
					topInstances.addAll(libraryChildInstances);
				}
			} else {
				topInstances.add(includedInstance);
			}
		}
		List<TreeElement> result = new ArrayList<>();
		for (VlogFileInstance topInstance : topInstances) {
			TreeElement treeElement = convertFileInstanceToTreeElement(topInstance, iProject);
			if (treeElement != null) {
				result.add(treeElement);
			}
		}
		return result;
	}

	@Override
	public List<GetFieldConstraintsAITool.ConstraintLocation> computeConstraints(IRfNamedElement namedElement) {
		RfField field = findFieldElement(namedElement);
		if (field == null) {
			// Not a field element
			return null;
		}

		List<GetFieldConstraintsAITool.ConstraintLocation> result = new ArrayList<>();

		IReportHitsListener<ConstraintSearchHit> reportListener
				= new IReportHitsListener<ConstraintSearchHit>() {
			@Override
			public void addMatch(ConstraintSearchHit match) {
				// A failing hit is logged and skipped, so one bad hit does not abort the whole
				// search.
				try {
					result.add(new GetFieldConstraintsAITool.ConstraintLocation(
							match.getParserPath().path, match.getLine()));
				} catch (Exception e) {
					DVTLogger.INSTANCE.logError(e);
				}
			}

			// Hits go straight into result, so this listener keeps no match set of its own.
			public Set<ConstraintSearchHit> getMatches() {
				return null;
			}
		};
		// The document manager stays active only while the visitor runs, and the finally block
		// deactivates it even on the early return or an exception.
		DocumentManager documentManager = new DocumentManager();
		try {
			documentManager.activate();
			RfProject rfProject = field.getRfProject();
			if (rfProject == null) {
				return null;
			}
			ConstraintsVisitor visitor = new ConstraintsVisitor(field, new NullProgressMonitor(),
					reportListener, documentManager);
			rfProject.visitHidObject(null, (IHidVisitor) visitor);
		} finally {
			documentManager.deactivate();
		}

		return result;
	}

	/**
	 * Accepts either a field or a def element whose named element is a field; anything else, null
	 * included, gives null.
	 */
	private RfField findFieldElement(IRfNamedElement namedElement) {
		Object o = namedElement;
		if (o == null) {
			return null;
		}

		if (o instanceof RfDefElement) {
			o = ((RfDefElement) o).getNamedElement();
		}

		if (!(o instanceof RfField)) {
			return null;
		}
		return (RfField) o;
	}

	/**
	 * Returns null for a null, Compile Order-filtered, index-less (index at most zero),
	 * library-wrapper or pathless instance, and dropping a node drops its whole subtree. A wrapper
	 * found below the top level is dropped rather than flattened.
	 */
	private TreeElement convertFileInstanceToTreeElement(VlogFileInstance fileInstance, IProject iProject) {
		if (fileInstance == null) {
			return null;
		}

		// Skip files filtered out of the Compile Order view
		DVTGUIFilterMatcher.GUIFilterResult filterElement
				= DVTCompileOrderGUIFilterMatcher.filterElement(ViewSet.ViewName.COMPILE_ORDER, iProject, fileInstance,
						null);
		if (filterElement != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
			return null;
		}

		if (fileInstance.getIndex() <= 0) {
			return null;
		}

		String name = fileInstance.getShortFileName();
		if (name != null && name.startsWith("__vlog__") && name.endsWith(".libfile")) {
			return null;
		}

		ParserPath parserPath = fileInstance.getParserPath();
		if (parserPath == null || parserPath.path == null) {
			return null;
		}
		TreeElement result = new TreeElement();
		// Each node holds the file's path string, and its children are the files it includes, in
		// inclusion order.
		result.setElement(parserPath.path);
		List<VlogFileInstance> childInstances = fileInstance.getIncludedInstances();
		if (childInstances == null) {
			return result;
		}
		for (VlogFileInstance childInstance : childInstances) {
			TreeElement childTreeElement = convertFileInstanceToTreeElement(childInstance, iProject);
			if (childTreeElement != null) {
				result.addChild(childTreeElement);
			}
		}
		return result;
	}

	@Override
	public IRfKind getDefElementKind(IRfDefElement element) {
		// Both an unmapped element and UNKNOWN are reported as null, so callers see a single "no
		// kind" value.
		RfKind of = RfKind.of(element.getNamedElement());
		if (of == null || of.equals(RfKind.UNKNOWN)) {
			return null;
		}
		return of;
	}
}
