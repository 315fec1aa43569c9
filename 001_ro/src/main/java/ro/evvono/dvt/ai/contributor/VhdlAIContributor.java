/*
 * Supplies the VHDL side of the AI contributor contract. It builds wrapper trees that keep only
 * outline elements and lists a file's definition elements. It collects the declarations an element
 * depends on, each with its distance to the selection, and links an architecture to its entity for
 * expansion and tree building. It lists the project files that pass the compile-order filter. The
 * VHDL project is looked up through the mixed-language manager by the VHDL nature id, and missing
 * projects, files or elements give null rather than an empty list.
 */
package ro.evvono.dvt.ai.contributor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIExpansionUtils;
import ro.evvono.dvt.ai.AISnippetSolver;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.DependencySource;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefContainer;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.guifilters.DVTCompileOrderGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.vhdldt.model.reflection.RfArchitecture;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfEntity;
import ro.evvono.vhdldt.model.reflection.RfFileDef;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfKind;
import ro.evvono.vhdldt.model.reflection.RfNamedElement;
import ro.evvono.vhdldt.model.reflection.RfPackage;
import ro.evvono.vhdldt.model.reflection.RfPackageBody;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.vhdldt.parser.VhdlFileInstance;
import ro.evvono.vhdldt.ui.editor.lazy.outline.VhdlOutlineUtil;

public class VhdlAIContributor implements IAILangContributor {
	@Override
	public IDVTElementWrapper createWrapper(IRfDefContainer element) {
		RfTreeElementWrapper baseElement = new RfTreeElementWrapper(element, true);
		
		// Containers that are not definition elements get a wrapper with no outline children,
		// since the recursion below reads children only from definition elements.
		if(!(element instanceof IRfDefElement)) {
			return baseElement;
		}
		
		addOutlineChildren(baseElement, (IRfDefElement)element);
		return baseElement;
	}
	
	/**
	 * Walks the wrapped element's children depth first and adds a wrapper for each child that
	 * VhdlOutlineUtil accepts as an outline element. It descends only into children marked as
	 * possible outline parents, so non-parent outline elements become leaves. It stops at elements
	 * that are not RfDefElement and at null child collections.
	 */
	private void addOutlineChildren(IDVTElementWrapper element, IRfDefElement wrapped) {
		if(!(wrapped instanceof RfDefElement)) {
			return;
		}
		
		Collection children = ((RfDefElement)wrapped).getChildren();
		if(children == null) {
			return;
		}
		
		for(RfDefElement child : (Collection<RfDefElement>)children) {
			// A child whose children collection is the very same object as the one being iterated
			// would make the recursion loop over that collection without end.
			if(child.getChildren() == children) {
				//circular reference check
				continue;
			}
			if(!VhdlOutlineUtil.INSTANCE.isOutlineElement(child)) {
				continue;
			}
			
			RfTreeElementWrapper core = new RfTreeElementWrapper(child, true);
			element.addChild(core);
			
			if(VhdlOutlineUtil.INSTANCE.isPossibleOutlineParent(child)) {
				addOutlineChildren(core, child);
			}
		}
	}
	
	@Override
	public LanguageKind getLanguageKind() {
		return LanguageKind.VHDL;
	}
	
	@Override
	public List<IRfDefElement> getFileChildren(String parserPath, IProject project, boolean partial) {
		if(project == null) {
			return null;
		}
		
		IRfSingleLangProject langProject = RfMixedLangManager.getInstance()
				.getRfSingleLangProject(project, LanguageKind.VHDL.NATURE_ID, false);
		// A null lookup result also fails this instanceof test, so any project without a VHDL
		// RfProject gives null.
		if(!(langProject instanceof RfProject)) {
			return null;
		}
		
		RfFileDef file = ((RfProject)langProject).getFile(new ParserPath(parserPath));
		if(file == null) {
			return null;
		}
		// A new list is returned, so callers that change it do not change the file's own children
		// collection.
		return new ArrayList<>(file.getChildren());
	}
	
	@Override
	public List<DependencySource> findDependencies(IRfDefElement wrapped, EditorPosition selectionPosition,
			BooleanSupplier continueCondition) {
		IRfNamedElement element = wrapped.getNamedElement();
		if(!(element instanceof RfNamedElement)) {
			return null;
		}
		
		// Maps each dependency declaration to the smallest distance to the selection found for it.
		// The map lets a declaration reached along several paths appear only once.
		Map<IRfDefElement, Integer> elements = new HashMap<>();
		List<IRfNamedElement> members = ((RfNamedElement)element).getLocalMembers(true, IRfNamedElement.class);
		if(members != null) {
			for(IRfNamedElement member : members) {
				// The continue condition is passed to runWhen once per member, and again before
				// each function's locals and in each later loop, so a long search is checked at
				// regular steps.
				AIUtils.getInstance().runWhen(continueCondition, "dependencies of");
				if(!(member instanceof IRfAssociatedTypeElement)) {
					continue;
				}
				
				AIUtils.getInstance().collectAssociatedTypeDistances((IRfAssociatedTypeElement)member, element, elements, 
						AIUtils.getInstance().distanceToPosition(member, selectionPosition));
				
				// For functions, the arguments and the function's own local members are scanned as
				// well, each with its own distance to the selection.
				if(member instanceof RfFunction) {
					for(IRfFieldElement argument : ((RfFunction)member).getArguments()) {
						AIUtils.getInstance().collectAssociatedTypeDistances(argument, 
								element, elements, 
								AIUtils.getInstance().distanceToPosition(argument, selectionPosition));
					}
					
					List<IRfNamedElement> functionChildren = ((RfFunction)member).getLocalMembers(false, IRfNamedElement.class);
					if(functionChildren != null) {
						AIUtils.getInstance().runWhen(continueCondition, "dependencies of");
						
						for(IRfNamedElement child : functionChildren) {
							if(child instanceof IRfAssociatedTypeElement) {
								AIUtils.getInstance().collectAssociatedTypeDistances((IRfAssociatedTypeElement)child, 
										element, elements, 
										AIUtils.getInstance().distanceToPosition(child, selectionPosition));
							}
						}
					}
				}
			}
		}
		
		// Adds the paired design units: an architecture's entity, an entity's architectures, a
		// package's body or a body's package. Their declarations become dependencies even though
		// no member's type refers to them.
		List<IRfNamedElement> other = new ArrayList<>();
		if(element instanceof RfArchitecture) {
			RfEntity entity = ((RfArchitecture)element).getEntity();
			if(entity != null) {
				other.add(entity);
			}
		}
		if(element instanceof RfEntity) {
			List<RfArchitecture> architectures = ((RfEntity)element).getArchitectures();
			if(architectures != null) {
				other.addAll(architectures);
			}
		}
		if(element instanceof RfPackage) {
			RfPackageBody body = ((RfPackage)element).getPackageBody();
			if(body != null) {
				other.add(body);
			}
		}
		if(element instanceof RfPackageBody) {
			RfPackage rfPackage = ((RfPackageBody)element).getPackage();
			if(rfPackage != null) {
				other.add(rfPackage);
			}
		}
		
		for(IRfNamedElement other0 : other) {
			AIUtils.getInstance().runWhen(continueCondition, "dependencies of");
			
			IRfDefElement declaration = other0.getDeclaration();
			if(declaration != null) {
				// Keeps the smaller distance. For example, an entry of 3 stays 3 when the new
				// distance is 5, while an absent entry defaults to Integer.MAX_VALUE so the new
				// distance always wins.
				elements.put(declaration, Integer.min(AIUtils.getInstance().distanceToPosition(other0, selectionPosition), 
						elements.getOrDefault(declaration, Integer.MAX_VALUE)));
			}
		}
		
		List<DependencySource> dependencies = new ArrayList<>();
		for(Map.Entry<IRfDefElement, Integer> elementData : elements.entrySet()) {
			AIUtils.getInstance().runWhen(continueCondition, "dependencies of");
			
			IRfDefElement declaration = elementData.getKey();
			// Each map entry becomes one source that carries the declaration and its smallest
			// distance.
			dependencies.add(new DependencySource(false, 
					false, 
					null, declaration, 
					elementData.getValue()));
		}
		
		// Orders the sources with the interface's default comparator: by depth first, then
		// non-outline sources before outline ones, then by name.
		sortDependencies(dependencies);
		return dependencies;
	}
	
	@Override
	public List<CodeSnippet> expandElement(IRfDefElement element, DVTEditor editor) {
		IRfNamedElement namedElement = element.getNamedElement();
		if(!(namedElement instanceof RfArchitecture)) {
			return null;
		}
		
		RfEntity entity = ((RfArchitecture)namedElement).getEntity();
		if(entity == null) {
			return null;
		}
		
		
		CodeSnippet first = AIExpansionUtils.INSTANCE.expandDefElement(entity.getDefElement(), editor, false);
		return first == null ? 
				null : 
				new ArrayList<>(Arrays.asList(first));
	}
	
	@Override
	public List<TreeElement> createTreeElements(IRfDefElement element) {
		IRfNamedElement namedElement = element.getNamedElement();
		if(!(namedElement instanceof RfArchitecture)) {
			return null;
		}
		
		RfEntity entity = ((RfArchitecture)namedElement).getEntity();
		if(entity == null) {
			return null;
		}
		
		IDVTElementWrapper wrapper = AISnippetSolver.getInstance().getElementWrapper(entity.getDefElement());
		if(wrapper == null) {
			return null;
		}
		
		TreeElement entityTree = AISnippetSolver.getInstance().buildTreeElement(wrapper);
		return entityTree == null ? 
				null : new ArrayList<>(Arrays.asList(entityTree));
	}
	
	@Override
	public List<TreeElement> getProjectTreeElements(IProject project) {
		if(project == null) {
			return null;
		}
		
		IRfSingleLangProject langProject = RfMixedLangManager.getInstance()
				.getRfSingleLangProject(project, LanguageKind.VHDL.NATURE_ID, false);
		if(!(langProject instanceof RfProject)) {
			return null;
		}
		List<VhdlFileInstance> files = ((RfProject)langProject).getFiles();
		// A project with no files gives null, while a project whose files are all skipped below
		// gives an empty list.
		if(files == null || files.isEmpty()) {
			return null;
		}
		
		List<TreeElement> elements = new ArrayList<>();
		for(VhdlFileInstance file : files) {
			ParserPath path = file.getParserPath();
			if(path == null) {
				continue;
			}
			if(path.path == null) {
				continue;
			}
			// Only files whose compile-order view filter result is NOT_FILTERED are listed. Any
			// other result drops the file.
			if(DVTCompileOrderGUIFilterMatcher.getFilterResult(ViewSet.ViewName.COMPILE_ORDER, project, file, null) 
					!= DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
				continue;
			}
			
			// Each tree element holds only the file's path string, with no children.
			elements.add(new TreeElement(path.path, null));
		}
		
		return elements;
	}
	
	@Override
	public IRfKind getKind(IRfDefElement element) {
		RfKind kind = RfKind.of(element.getNamedElement());
		// UNKNOWN is treated like a missing kind, so callers get null in both cases.
		if(kind == null || kind.equals(RfKind.UNKNOWN)) {
			return null;
		}
		return kind;
	}
}
