/*
 * Gathers Verilog/SystemVerilog model data for AI requests: outline wrappers, file children,
 * expanded extern bodies and macros, the include tree, field constraint locations and ranked
 * dependencies of an element. The main path is findDependencies, which walks an element's members,
 * function arguments and locals, specialized-class parameters and parent classes into a map from
 * declaration to smallest distance to the editor position. It then scans the element's text for
 * macros, keeps each macro's smallest distance, and wraps both kinds as DependencySource entries.
 * Filtered and UVM types and UVM macros get a large distance penalty, so they rank behind project
 * code without being dropped.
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
	/**
	 * Half of Integer.MAX_VALUE, 1073741823, added to the distance of filtered or UVM items; a
	 * plain offset distance of 300 becomes 1073742123.
	 */
	private static final int OFFSET_PENALTY = Integer.MAX_VALUE >> 1;
	/**
	 * Any signature containing this prefix counts as a UVM type in isTypeFiltered.
	 */
	private static final String UVM_PREFIX = "uvm_pkg::";


	
@Override
public IDVTElementWrapper createWrapper(IRfDefContainer defContainer) {
	// Containers that are not definition elements get this wrapper with no outline children.
	RfTreeElementWrapper wrapper = new RfTreeElementWrapper(defContainer, true);
	
	if (!(defContainer instanceof IRfDefElement defElement)) return wrapper;
	

		addOutlineChildren(wrapper, defElement);
	return wrapper;

}
/**
 * Recursively mirrors the outline: each child that VlogOutlineUtil treats as an outline element
 * gets a wrapper under parWrapper, and only possible outline parents are descended into.
 */
private void addOutlineChildren(IDVTElementWrapper parWrapper, IRfDefElement parDefElem) {
	if (!(parDefElem instanceof RfDefElement parRfDefElem)) return;
	Collection<RfDefElement> defChildren = parRfDefElem.getChildren();

	if (defChildren == null) return;

	for (RfDefElement defChild : defChildren) {
        // A child that returns the very same children collection as its parent is skipped, or the
        // recursion would revisit the same list without end.
        if (defChild.getChildren() == defChildren) continue;

        if (!VlogOutlineUtil.INSTANCE.isOutlineElement(defChild)) continue;

        RfTreeElementWrapper childWrapper = new RfTreeElementWrapper(defChild, true);
        parWrapper.addChild(childWrapper);

        if (VlogOutlineUtil.INSTANCE.isPossibleOutlineParent(defChild))
            addOutlineChildren(childWrapper, defChild);
    }
}

@Override
public LanguageKind getLanguageKind() {
	return LanguageKind.VLOG;
}

@Override
public List<CodeSnippet> expandElement(IRfDefElement el, DVTEditor ed) {
	IRfNamedElement namedEl = el.getNamedElement();

	if (!(namedEl instanceof RfClass cls)) {
		return null;
	}

	Collection<RfNamedElement> members = cls.getMembers();
	if (members == null) {
		return null;
	}
	List<CodeSnippet> result = new ArrayList<>();
	for (RfNamedElement member : members) {
		if (member.isExtern()) {
			RfDefElement defEl = member.getImplementation();
			if (defEl == null) continue;
			
			CodeSnippet constraint = AIExpansionUtils.INSTANCE.expandDefElement(defEl,  ed, false);
			if(constraint == null)continue;
			result.add(constraint);
		}
	}
	return result;
}

@Override
public List<IRfDefElement> getFileChildren(String path, IProject project, boolean onlyExpand) {
	if (project == null) return null;
	// The last argument false is passed when looking up the Verilog project; a non-Verilog or
	// missing model gives null.
	IRfSingleLangProject slProj = RfMixedLangManager.getInstance().getRfSingleLangProject(project, LanguageKind.VLOG.NATURE_ID, false);
	if (!(slProj instanceof RfProject vrfProj)) return null;

	RfFileDef fileDef = vrfProj.getFile(new ParserPath(path));
	if (fileDef == null) return null;

	Collection<RfDefElement> defChildren = fileDef.getChildren();
	// Null, not an empty list, when the file has no top-level definitions.
	if (defChildren == null || defChildren.isEmpty()) return null;

	List<IRfDefElement> ret = new ArrayList<>();
	for (RfDefElement defChild : defChildren) {
		RfNamedElement namedEl = defChild.getNamedElement();

		// Extern function declarations are left out unless onlyExpand is set.
		if (!onlyExpand) {
			if (namedEl instanceof RfFunction fn && fn.isExtern()) continue;
		}

		ret.add(defChild);
	}

	return ret;
}

@Override
public List<DependencySource> findDependencies(IRfDefElement el, EditorPosition pos, BooleanSupplier cancelRequested) {
	IRfNamedElement namedEl = el.getNamedElement();

	// Packages, duplicates and elements outside the Verilog model yield null instead of a list.
	if (!(namedEl instanceof RfNamedElement rfNamedEl) || namedEl instanceof RfPackage || namedEl instanceof RfDuplicate)  { // skip packages and duplicates
		return null;
	}

	// Each declaration maps to the smallest distance seen, so one type reached through several
	// members keeps its closest use.
	Map<IRfDefElement, Integer> deps = new HashMap<>();
	// local members
	List<IRfNamedElement> members = rfNamedEl.getLocalMembers(true, IRfNamedElement.class);
	if (members != null) {
		for (IRfNamedElement member : members) {
			// Cancellation is checked through cancelRequested at each member and again in every
			// later loop.
			AIUtils.getInstance().runWhen(cancelRequested, "dependencies of");
			
			if (member instanceof IRfAssociatedType assoc) {
				// Each member's associated type is recorded with the member's own distance,
				// penalised when that type is filtered.
				AIUtils.getInstance().collectAssociatedTypeDistances(assoc, namedEl, deps, getDistance(member, pos));

				IRfNamedElement assocType = assoc.getAssociatedType();
				if (assocType instanceof RfSpecializedClass spCls) {
					addParameterDependencies(spCls, namedEl, deps, pos);
				}

				// Functions add their argument types and the types of their local declarations,
				// one level deep.
				if (member instanceof RfFunction fn) {
					List<? extends IRfFieldElement> args = fn.getArguments();
					for (IRfFieldElement arg : args) {
						AIUtils.getInstance().collectAssociatedTypeDistances(arg, namedEl, deps, getDistance(arg, pos));
					}

					// local members of function
					List<IRfNamedElement> fnMembers = fn.getLocalMembers(false, IRfNamedElement.class);
					if (fnMembers != null) {
						for (IRfNamedElement fnMember : fnMembers) {
							if (fnMember instanceof IRfAssociatedType fnAssoc) {
								AIUtils.getInstance().runWhen(cancelRequested, "dependencies of");
								AIUtils.getInstance().collectAssociatedTypeDistances(fnAssoc, namedEl, deps, getDistance(fnMember, pos));

								IRfNamedElement fnAssocType = fnAssoc.getAssociatedType();
								if (fnAssocType instanceof RfSpecializedClass spCls) {
									addParameterDependencies(spCls, namedEl, deps, pos);
								}
							}
						}
					}
				}
			}
		}
	}

	// parent
	if (namedEl instanceof RfClass rfCl) {
		// specialized class parameters
		RfClass parent = rfCl.getParent();
		if (parent instanceof RfSpecializedClass spCls) {
			addParameterDependencies(spCls, namedEl, deps, pos);
		}

		// parent hierarchy
		while (parent != null) {
			RfDefElement declaration = parent.getDeclaration();
			if (declaration != null) {
				int distance = getDistance(parent, pos);
				// Keeps the smaller of the new distance and any earlier one; a declaration first
				// seen at 40 and then at 900 stays at 40.
				deps.put(declaration, Integer.min(distance, deps.getOrDefault(declaration, Integer.MAX_VALUE)));
			}
			parent = parent.getParent();
		}
	}

	List<DependencySource> sources = new ArrayList<>();
	// type dependencies; mark filtered and uvm types
	for (var entry : deps.entrySet()) {
		AIUtils.getInstance().runWhen(cancelRequested, "dependencies of");

		IRfDefElement defEl = entry.getKey();
		// Set from isTypeFiltered, so it is true for GUI-filtered types as well as uvm_pkg types.
		boolean uvmType = false;
		IRfNamedElement namedElement = defEl.getNamedElement();
		if (namedElement != null) {
			uvmType = isTypeFiltered(namedElement);
		}

		// Type entries carry a declaration and no snippet; macro entries below pass true first, a
		// snippet and no declaration.
		DependencySource source = new DependencySource(false, uvmType, null, defEl, entry.getValue());
		sources.add(source);
	}

	// Macro entries are added before sorting, so they are ordered together with the type entries.
	addMacroDependencies(el, pos, rfNamedEl, sources, cancelRequested);

	sortDependencies(sources);
	return sources;
}

/**
 * Records the type of each parameter of a specialized class, such as the types bound in a
 * parameterized base class.
 */
private void addParameterDependencies(RfSpecializedClass spCls, IRfNamedElement namedEl, Map<IRfDefElement, Integer> deps, EditorPosition pos) {
	List<RfField> parameters = spCls.getLocalParameters();
	if (parameters == null || parameters.isEmpty()) return;

	for (RfField parameter : parameters) {
		AIUtils.getInstance().collectAssociatedTypeDistances(parameter, namedEl, deps, getDistance(parameter, pos));
	}
}

/**
 * Scans only the element's own source text for macro uses, expands each unprotected macro found
 * and adds it with its closest distance.
 */
private void addMacroDependencies(IRfDefElement el, EditorPosition pos, RfNamedElement rfNamedEl, List<DependencySource> sources, BooleanSupplier cancelRequested) {
	ParserPath ppath = el.getParserPath();
	if (ppath == null || ppath.path == null) return;

	RfProject rfProj = rfNamedEl.getRfProject();
	if (rfProj == null) return;

	IDocument doc = AIUtils.getInstance().getDocumentForPath(rfProj.getProject(), ppath.path);
	if (doc == null) return;

	String defElementText = AIExpansionUtils.INSTANCE.getDefElementTextBasedOnOffsets(el);
	if (defElementText.isEmpty()) return;

	AIUtils.getInstance().runWhen(cancelRequested, "dependencies of");
	MacroScanner ms = new MacroScanner();

	String currentTokenPartitionType = null;

	if (doc instanceof IDocumentExtension3 doc3) {
		// The partition at the element's start tells the scanner which lexical state the text
		// begins in, so a definition that starts inside a comment or string is scanned in that
		// state.
		IDocumentPartitioner partitioner = doc3.getDocumentPartitioner("__vlog_partitioning");
		if(partitioner != null) {
			currentTokenPartitionType = partitioner.getContentType(el.getStartOffset());
		}
	}

	ms.setStateForToken(currentTokenPartitionType);

	StringBuilder sb = new StringBuilder(defElementText);
	// A trailing newline is added to the copied text before scanning.
	sb.append('\n');

	List<MacroScanner.Match> macros = ms.scanMacros(sb, rfProj, el.getEndLine(), ppath, null,   // monitor
			false); // nested
	if (macros == null || macros.isEmpty()) return;

	Map<VlogMacroInfo, Integer> macroDistances = new HashMap<>();
	for (MacroScanner.Match m : macros) {
		AIUtils.getInstance().runWhen(cancelRequested, "dependencies of");

		VlogMacroInfo macroInfo = m.getInfo();
		if (macroInfo == null) continue;

		ParserPath mppath = macroInfo.getMacroParserPath();
		if (mppath == null || mppath.path == null) continue;

		// Macros defined in protected files are never expanded or listed.
		Boolean isProtected = AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(mppath.path),  macroInfo.getProject()).get(0);
		if (isProtected) continue;

		// Match offsets are relative to the scanned text; adding the element's start offset turns
		// them into document offsets, so a match at 12 in an element starting at 3000 is placed at
		// 3012.
		addMacroDistance(macroInfo, m.getStart() + el.getStartOffset(), macroDistances, pos);
	}

	for (var entry : macroDistances.entrySet()) {
		AIUtils.getInstance().runWhen(cancelRequested, "dependencies of");

		VlogMacroInfo macInfo = entry.getKey();

		CodeSnippet code = expandMacro(macInfo);
		if (code == null) continue;

		boolean isUvmMacro = isUvmMacro(macInfo);
		DependencySource source = new DependencySource(true, isUvmMacro, code, null, entry.getValue());
		sources.add(source);
	}
}

/**
 * Distance is the absolute offset gap between the macro use and the editor position, penalised for
 * UVM macros; the smallest gap per macro is kept.
 */
private void addMacroDistance(VlogMacroInfo macInfo, int macroStart, Map<VlogMacroInfo, Integer> macroDistances, EditorPosition pos) {
	int mpos = macroStart;
	int mdistance = Math.abs(pos.getOffset() - mpos);

	if (isUvmMacro(macInfo)) mdistance += OFFSET_PENALTY;

	macroDistances.put(macInfo, Integer.min(mdistance, macroDistances.getOrDefault(macInfo, Integer.MAX_VALUE)));
}

/**
 * Distances of Integer.MAX_VALUE are returned unchanged, since adding the penalty to them would
 * overflow into negative numbers.
 */
private int getDistance(IRfNamedElement namedEl, EditorPosition pos) {
	int distance = AIUtils.getInstance().distanceToPosition(namedEl, pos);
	if(distance != Integer.MAX_VALUE &&  isTypeFiltered(namedEl)) {
		distance += OFFSET_PENALTY;
	}
	
	return distance;
}

/**
 * Reduces the element to the type it stands for, through its associated type and then through any
 * type alias, and reports it filtered if the types view GUI filter does not return NOT_FILTERED or
 * its signature contains the UVM package prefix.
 */
private boolean isTypeFiltered(IRfNamedElement namedEl) {
	if(namedEl instanceof IRfAssociatedTypeElement assocType) {
		namedEl = assocType.getAssociatedType();
	}
	
	if(namedEl instanceof IRfTypeAliasElement taEl) {
		namedEl = taEl.getTranslatedType();
	}
	
	IRfNamedElement typeEl = namedEl;
	// Elements whose type cannot be resolved count as not filtered.
	if(typeEl == null) return false;
	
	if(DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.TYPES, typeEl,
			() -> typeEl.toString()) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
		return true;
	}
	
	String signature = typeEl.getSignature();
	if(signature != null && signature.contains(UVM_PREFIX))
		return true;
	
	return false;
}

/**
 * A macro counts as UVM only when its name appears in AutoConfigVlog.UVM_MACROS; nameless macros
 * never do.
 */
private boolean isUvmMacro(VlogMacroInfo info) {
	String macroName = info.getName();
	if(macroName == null) return false;
	
	if(!AutoConfigVlog.UVM_MACROS.contains(macroName)) return false;
	
	return true;
}

@Override
public CodeSnippet expandMacro(IMacroInfo macInfo) {
	if (!(macInfo instanceof VlogMacroInfo vlogMacInfo)) return null;

	String macroSignature = macInfo.getSignature(false, false);
	if (macroSignature == null) return null;

	CodeSnippet constraint = new CodeSnippet("", null, -1, -1);
	StringBuilder sb = new StringBuilder();

	sb.append("`define");
	sb.append(" ").append(macroSignature);

	ParserPath macroParserPath = vlogMacInfo.getMacroParserPath();
	if (macroParserPath != null) {
		// The file path is stored relative to the macro's project rather than as the parser path.
		String modifiedPath = AIPathUtils.INSTANCE.makePathRelativeToProject(macroParserPath.path, vlogMacInfo.getProject());
		constraint.setFilePath(modifiedPath);
	}

	constraint.setStartLine(vlogMacInfo.getLine());
	constraint.setEndLine(vlogMacInfo.getLine());

	VlogMacroText macroTxt = vlogMacInfo.getMacroText();
	// Without replacement text only the define and signature remain, and the end line stays equal
	// to the start line.
	if (macroTxt == null || macroTxt.getReplacement() == null || macroTxt.getReplacement().isEmpty()) {
		constraint.setCodeNormalized(sb.toString().trim());
		return constraint;
	}

	sb.append(" ");

	List<StringReplace> replacePieces = macroTxt.getReplacement();
	for (StringReplace replacePiece : replacePieces) {
		String currStr = replacePiece.getString();
		if (currStr == null) continue;

		sb.append(currStr);
	}

	constraint.setCodeNormalized(sb.toString().trim());
	// The end line is taken from the macro info only when a body was appended.
	constraint.setEndLine(vlogMacInfo.getEndLine());

	return constraint;
}

@Override
public List<TreeElement> getProjectTreeElements(IProject project) {
	if (project == null) return null;

	IRfSingleLangProject slProj = RfMixedLangManager.getInstance().getRfSingleLangProject(project, LanguageKind.VLOG.NATURE_ID, false);

	if (!(slProj instanceof RfProject vrfProj)) return null;

	VlogFileInstance topInstance = vrfProj.getPreprocessingTable().getTopFileInstance();
	if (topInstance == null) return null;

	List<VlogFileInstance> includedInstances = topInstance.getIncludedInstances();
	if (includedInstances == null || includedInstances.isEmpty()) return null;
	
	// replace library files by the files they include
	List<VlogFileInstance> ignoredLibInstances = new ArrayList<>();
	for (VlogFileInstance currInstance : includedInstances) {
		String name = currInstance.getShortFileName();
		// Files not named like a "__vlog__*.libfile" library wrapper are kept as roots; library
		// wrappers are replaced by the files they include, so the wrapper itself never becomes a
		// root.
		if (name == null || !name.startsWith("__vlog__") || !name.endsWith(".libfile")) {
			ignoredLibInstances.add(currInstance);
			continue;
		}

		List<VlogFileInstance> libIncludes = currInstance.getIncludedInstances();
		if (libIncludes != null) {
			ignoredLibInstances.addAll(libIncludes);
		}
	}

	List<TreeElement> treeRoots = new ArrayList<>();
	// Roots that buildInstanceTree rejects are dropped, so the list can be empty but not null.
	for (VlogFileInstance currInstance : ignoredLibInstances) {
		TreeElement currRoot = buildInstanceTree(currInstance, project);
		if (currRoot != null) {
			treeRoots.add(currRoot);
		}
	}

	return treeRoots;
}

@Override
public List<GetFieldConstraintsAITool.ConstraintLocation> findConstraintLocations(IRfNamedElement elem) {
	RfField field = toField(elem);
	if (field == null) return null;

	ArrayList<GetFieldConstraintsAITool.ConstraintLocation> ret = new ArrayList<>();
	IReportHitsListener listener = new IReportHitsListener() {

		public void recordHit(Object hitObject) {
			ConstraintSearchHit      h = (ConstraintSearchHit) hitObject;
			try {
				// A constraint hit holds its line where a search hit holds its start offset (and its
				// offset where the end offset goes), as the references request reads it too.
				ret.add(new GetFieldConstraintsAITool.ConstraintLocation(h.getPath().path, h.getStartOffset()));
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		@Override
		public Set<ConstraintSearchHit> getMatches() {
			return null;
		}

		@Override
		public void addMatch(Object obj) {
			// Matches from the visitor go straight to recordHit.
			recordHit(obj);
		}
	};

	// The document manager is active only during the visit and is deactivated in finally, even on
	// the early null return.
	DocumentManager fileManager = new DocumentManager();
	try {
		fileManager.activate();

		RfProject rfProject = field.getRfProject();
		if (rfProject == null)
			return null;
		rfProject.visitHidObject(null, new ConstraintsVisitor(field, new NullProgressMonitor(), listener, fileManager));
	}finally {
		fileManager.deactivate();
	}

	return ret;
}

/**
 * Accepts either a field or a definition element whose named element is a field; anything else
 * gives null.
 */
private RfField toField(IRfNamedElement elem) {
	if (elem == null) return null;

	if (elem instanceof RfDefElement rde) elem = rde.getNamedElement();
	if (!(elem instanceof RfField field)) return null;

	return field;
}

/**
 * Builds a tree for one file instance and its includes, labelling each node with its parser path;
 * an instance is dropped with its whole subtree if the compile-order filter hides it, its index is
 * zero or negative, it is a library wrapper file or it has no path.
 */
private TreeElement buildInstanceTree(VlogFileInstance root, IProject project) {
	if (root == null) return null;

	if (DVTCompileOrderGUIFilterMatcher.getFilterResult(ViewSet.ViewName.COMPILE_ORDER, project, root, null) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) return null;

	if (root.getIndex() <= 0) return null;

	String name = root.getShortFileName();
	if (name != null && name.startsWith("__vlog__") && name.endsWith(".libfile")) return null;

	ParserPath pp = root.getParserPath();

	if (pp == null || pp.path == null) return null;

	TreeElement treeElem = new TreeElement();
	treeElem.setLabel(pp.path);

	List<VlogFileInstance> includedInstances = root.getIncludedInstances();
	if (includedInstances == null) return treeElem;

	for (VlogFileInstance inst : includedInstances) {
		TreeElement child = buildInstanceTree(inst, project);
		if (child != null) {
			treeElem.addChild(child);
		}
	}

	return treeElem;
}

@Override
public IRfKind getKind(IRfDefElement element) {
	RfKind kind = RfKind.of(element.getNamedElement());
    if (kind == null || kind.equals(RfKind.UNKNOWN)) {
	    return null;
    }

    return kind;
}

}
