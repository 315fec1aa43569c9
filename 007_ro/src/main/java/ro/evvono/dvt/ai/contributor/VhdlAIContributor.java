/*
 * Adapts the VHDL reflection model to the AI assistant's language-neutral contract. The
 * implemented methods cover outline trees built from definition elements, the top-level
 * definitions of a file, a container's dependency declarations ranked by distance to the cursor,
 * extra entity context for architectures, the files left visible in the compile-order view, and
 * kind lookup for a definition. Each method does its work on demand from the project's reflection
 * model and keeps no state between calls. Most methods return null, not an empty list, when the
 * project, element or file cannot be resolved.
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
import ro.evvono.vhdldt.model.reflection.IRfAssociatedType;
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
import ro.evvono.vhdldt.model.reflection.RfVariable;
import ro.evvono.vhdldt.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.vhdldt.parser.VhdlFileInstance;
import ro.evvono.vhdldt.ui.editor.lazy.outline.VhdlOutlineUtil;

public class VhdlAIContributor implements IAILangContributor {
    @Override
    public IDVTElementWrapper getOutlineWrapper(IRfDefContainer rootDef) {
        // The root is always wrapped, so a container that is not an IRfDefElement still yields a
        // valid wrapper that has no children.
        RfTreeElementWrapper root = new RfTreeElementWrapper(rootDef, true);
        if (!(rootDef instanceof IRfDefElement iRootDef)) {
            return root;
        }
        addElements(root, iRootDef);

        return root;
    }


    /**
     * Walks the definition tree depth-first and mirrors it into wrappers. Only RfDefElement nodes
     * are expanded, and a child appears only when VhdlOutlineUtil accepts it as an outline
     * element, so the wrapper tree can be sparser than the model.
     */
    private void addElements(IDVTElementWrapper root, IRfDefElement iRootDef) {
        if(!(iRootDef instanceof RfDefElement rootDef)) {
            return;
        }
        Collection<RfDefElement> childrenDef = rootDef.getChildren();
        // A leaf definition may report null children; that ends this branch of the recursion.
        if (childrenDef == null) {
            return;
        }
        for (RfDefElement elementDef : childrenDef) {
            // skip children sharing the parent's collection to avoid endless recursion
            if (elementDef.getChildren() == childrenDef || !VhdlOutlineUtil.INSTANCE.isOutlineElement(elementDef)) {
                continue;
            }
            RfTreeElementWrapper wrapper = new RfTreeElementWrapper(elementDef, true);
            root.addChild(wrapper);
            // Only children that can hold outline children are descended into; any other accepted
            // child becomes a leaf wrapper.
            if (VhdlOutlineUtil.INSTANCE.isPossibleOutlineParent(elementDef)) {
                addElements(wrapper, elementDef);
            }
        }
    }

    @Override
    public LanguageKind getLanguage() {
        return LanguageKind.VHDL;
    }

    @Override
    public List<IRfDefElement> getContainersInFile(String fullPath, IProject iProject, boolean allowExternFunctions) {

        // With no workspace project there is no VHDL model to query, so the caller gets null
        // rather than an empty list.
        if(iProject == null) {
            return null;
        }
        IRfSingleLangProject iRfProject = RfMixedLangManager.getInstance()
                .getRfSingleLangProject(iProject, LanguageKind.VHDL.NATURE_ID, false);

        // This covers both a missing VHDL nature (null) and a project model of another
        // implementation.
        if(!(iRfProject instanceof RfProject project)) {
            return  null;
        }

        // The path is resolved through the parser's path form, and a file the model has not parsed
        // gives null.
        RfFileDef fileDef = project.getFile(new ParserPath(fullPath));
        if (fileDef == null) {
            return null;
        }
        // The children are copied into a new ArrayList, so callers can change the result without
        // touching the file definition.
        return  new ArrayList<IRfDefElement>(fileDef.getChildren());
    }

    /**
     * Gathers the declarations a container depends on, each tagged with a distance to the cursor,
     * in a map keyed by declaration so that a declaration reached several ways appears once. Type
     * references come from the container's local members and, for functions, from their arguments
     * and locals. Structural partners (entity, architectures, package, package body) are then
     * merged, and the map is turned into sorted DependencySource entries.
     */
    @Override
    public List<DependencySource> getContainerDependencySources(IRfDefElement container, EditorPosition cursorPosition,
                                                                BooleanSupplier isCanceled) {
        IRfNamedElement namedElement = container.getNamedElement();
        // Without a VHDL named element there is nothing to inspect, so null is returned instead of
        // an empty list.
        if(!(namedElement instanceof RfNamedElement rfNamedElement)) {
            return null;
        }
        Map<IRfDefElement, Integer> dependencyToDistance = new HashMap<>();
        List<IRfNamedElement> localMembers = rfNamedElement.getLocalMembers(true, IRfNamedElement.class);
        if(localMembers != null) {
            for(IRfNamedElement localMember : localMembers) {
                // Cancellation is polled once per local member, so a large container can be
                // abandoned between members.
                AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");
                // Only members carrying an associated type can contribute a type dependency; other
                // members are skipped.
                if(!(localMember instanceof IRfAssociatedType)) {
                    continue;
                }
                AIUtils.getInstance().addAssociatedTypeAsDependency((IRfAssociatedType) localMember, namedElement,
                        dependencyToDistance, AIUtils.getInstance().getNamedElementDistanceToCursor(localMember, cursorPosition));
                // A function is also scanned inside: each argument's type and the type of each of
                // its own local members are added, all measured by their own distance to the
                // cursor.
                if(localMember instanceof RfFunction) {
                    List<RfVariable> arguments = ((RfFunction) localMember).getArguments();
                    for(IRfFieldElement argument: arguments) {
                        AIUtils.getInstance().addAssociatedTypeAsDependency(argument, namedElement,
                                dependencyToDistance, AIUtils.getInstance().getNamedElementDistanceToCursor(argument, cursorPosition));
                    }
                    List<IRfNamedElement> functionLocalMembers = ((RfFunction) localMember).getLocalMembers(false, IRfNamedElement.class);
                    if(functionLocalMembers != null) {
                        AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");
                        for (IRfNamedElement functionLocalMember : functionLocalMembers) {
                            if (functionLocalMember instanceof IRfAssociatedType) {
                                AIUtils.getInstance().addAssociatedTypeAsDependency(
                                        (IRfAssociatedType) functionLocalMember, namedElement, dependencyToDistance,
                                        AIUtils.getInstance().getNamedElementDistanceToCursor(functionLocalMember, cursorPosition));
                            }
                        }
                    }
                }
            }
        }

        // Related design units are tied in both directions: an architecture pulls in its entity,
        // an entity all its architectures, a package its body and a body its package. Null
        // partners are left out.
        List<IRfNamedElement> otherDependencies = new ArrayList<>();
        if(namedElement instanceof RfArchitecture) {
            RfEntity entity = ((RfArchitecture) namedElement).getEntity();
            if(entity != null) {
                otherDependencies.add(entity);
            }
        }
        if(namedElement instanceof RfEntity) {
            List<RfArchitecture> architectures = ((RfEntity) namedElement).getArchitectures();
            if(architectures != null) {
                otherDependencies.addAll(architectures);
            }
        }
        if(namedElement instanceof RfPackage){
            RfPackageBody packageBody = ((RfPackage) namedElement).getPackageBody();
            if(packageBody != null) {
                otherDependencies.add(packageBody);
            }
        }
        if(namedElement instanceof RfPackageBody) {
            RfPackage packageElem = ((RfPackageBody) namedElement).getPackage();
            if(packageElem != null) {
                otherDependencies.add(packageElem);
            }
        }
        for(var otherDependency: otherDependencies) {
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");
            // The map is keyed by declarations, so a partner without one cannot be recorded and is
            // skipped.
            IRfDefElement declaration = otherDependency.getDeclaration();
            if(declaration != null) {
                int distance = AIUtils.getInstance().getNamedElementDistanceToCursor(otherDependency, cursorPosition);
                // The smallest distance wins. A declaration first seen has no entry, so
                // getOrDefault gives Integer.MAX_VALUE and the new distance is stored. If 40 is
                // already stored and this partner is 12 away, min(12, 40) stores 12.
                int prevDistance = dependencyToDistance.getOrDefault(declaration, Integer.MAX_VALUE);
                int newDistance = Integer.min(distance, prevDistance);
                dependencyToDistance.put(declaration,newDistance);
            }
        }
        // HashMap iteration order is unspecified, so the list only gets a meaningful order from
        // sortDependencySources below.
        List<DependencySource> results = new ArrayList<>();
        for(var entry : dependencyToDistance.entrySet()) {
            AIUtils.getInstance().checkSnippetSolvingCancellation(isCanceled, "dependencies of");
            IRfDefElement defElement = entry.getKey();
            results.add(new DependencySource(false, false, null, defElement, entry.getValue()));
        }
        sortDependencySources(results);
        return results;
    }

    @Override
    public List<CodeSnippet> getAdditionalExpansionsForDefElement(IRfDefElement defElement, DVTEditor editor) {
        IRfNamedElement namedElement = defElement.getNamedElement();
        if(!(namedElement instanceof RfArchitecture)) {
            return null;
        }
        RfEntity entity = ((RfArchitecture) namedElement).getEntity();
        if(entity == null) {
            return null;
        }
        CodeSnippet entityExpansion = AIExpansionUtils.INSTANCE.expandDefElement(entity.getDefElement(), editor, false);
        return entityExpansion == null ? null : new ArrayList<>(Arrays.asList(entityExpansion));
    }

    @Override
    public List<TreeElement> getAdditionalOutlinesForDefElement(IRfDefElement defElement) {
        IRfNamedElement namedElement = defElement.getNamedElement();
        if(!(namedElement instanceof RfArchitecture)) {
            return null;
        }
        RfEntity entity = ((RfArchitecture) namedElement).getEntity();
        if(entity == null) {
            return null;
        }
        IDVTElementWrapper elementWrapper = AISnippetSolver.getInstance().getOutlineDataForDefElement(entity.getDefElement());
        if(elementWrapper == null) {
            return null;
        }
        TreeElement root = AISnippetSolver.getInstance().convertToOutlineTreeElement(elementWrapper);
        return root == null ? null : new ArrayList<>(Arrays.asList(root));
    }

    @Override
    public List<TreeElement> getCompiledFilesTree(IProject iProject) {
        if(iProject == null) {
            return null;
        }
        IRfSingleLangProject iRfProject = RfMixedLangManager.getInstance()
                .getRfSingleLangProject(iProject, LanguageKind.VHDL.NATURE_ID, false);
        if(!(iRfProject instanceof RfProject rfProject)) {
            return  null;
        }
        List<VhdlFileInstance> fileInstances = rfProject.getFiles();
        if(fileInstances == null || fileInstances.isEmpty()) {
            return null;
        }
        List<TreeElement> result = new ArrayList<>();
        for(VhdlFileInstance fileInstance : fileInstances) {
            ParserPath parserPath = fileInstance.getParserPath();
            // Files without a usable parser path cannot be named in the tree, so they are dropped.
            if((parserPath == null) || (parserPath.path == null)) {
                continue;
            }
            DVTGUIFilterMatcher.GUIFilterResult filterElement = DVTCompileOrderGUIFilterMatcher.filterElement(ViewSet.ViewName.COMPILE_ORDER, iProject, fileInstance, null);
            // Only files the compile-order view shows unfiltered are kept, so the list matches
            // what that view displays.
            if(filterElement != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
                continue;
            }
            result.add(new TreeElement(parserPath.path, null));
        }
        return result;
    }

    @Override
    public IRfKind getDefElementKind(IRfDefElement element) {
        // Both a null kind and RfKind.UNKNOWN come back as null, so callers only need a null check
        // to detect an unclassified element.
        RfKind of = RfKind.of(element.getNamedElement());
        if((of != null) && !of.equals(RfKind.UNKNOWN)) {
            return  of;
        }
        return null;
    }
}
