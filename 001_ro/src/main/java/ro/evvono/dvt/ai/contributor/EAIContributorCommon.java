/*
 * Connects the e-language reflection model to the AI contributor interface. It builds outline
 * wrapper trees, turns named elements into code snippets taken from unprotected files, and runs
 * workspace reference and field-constraint searches. It also lists a project's imported modules
 * and gathers the types a struct layer depends on, ranked by how close each use is to an editor
 * position. The two static class sets are shared by the selection and type queries and are
 * returned as the same instances on every call. Most lookups return null rather than an empty
 * result when the project, module or element cannot be resolved.
 */
package ro.evvono.dvt.ai.contributor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.Match;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.AIExpansionUtils;
import ro.evvono.dvt.ai.AIProtectManager;
import ro.evvono.dvt.ai.AIUtils;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.DependencySource;
import ro.evvono.dvt.ai.model.EditorPosition;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.ai.model.SnippetSelectionType;
import ro.evvono.dvt.ai.model.TreeElement;
import ro.evvono.dvt.ai.search.constraints.ConstraintsSearchQuery;
import ro.evvono.dvt.ai.tools.GetFieldConstraintsAITool;
import ro.evvono.dvt.model.reflection.IRfDefContainer;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfKind;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.guifilters.DVTCompileOrderGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.search.BaseReferencesInWorkspaceAction;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.base.model.reflection.RfActionBlockLayer;
import ro.evvono.edt.base.model.reflection.RfArg;
import ro.evvono.edt.base.model.reflection.RfArgLayer;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfKind;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.RfVarLayer;
import ro.evvono.edt.base.model.reflection.views.RfTreeElementWrapper;
import ro.evvono.edt.base.ui.editor.actions.ReferencesInWorkspaceActionCommon;
import ro.evvono.edt.base.ui.editor.lazy.outline.EOutlineUtil;
import ro.evvono.edt.base.ui.search.ReferenceSearchQuery;
import ro.evvono.edt.base.ui.search.text.FileSearchResult;
import ro.evvono.edt.core.EPluginConfig;

/**
 * Common AI contributor for the 'e' language.
 */
public abstract class EAIContributorCommon implements IAILangContributor {

    /**
     * Returned as-is for CONTAINER selections and by getElementClasses, so callers share this one
     * mutable instance.
     */
    private static final Set<Class<?>> containerTypes = new HashSet<>(Arrays.asList(
        RfStructLayer.class, RfModule.class, RfMethodLayer.class, RfStruct.class));
    /**
     * The container set without RfMethodLayer. It is returned unchanged by getTypeClasses.
     */
    private static final Set<Class<?>> dependencyTypes = new HashSet<>(Arrays.asList(
        RfStructLayer.class, RfModule.class, RfStruct.class));

    @Override
    public IDVTElementWrapper createWrapper(IRfDefContainer rfDefContainer) {
        // The root wrapper covers the container itself, and its outline descendants are attached
        // recursively below it. The raw Collection cast lets the child list be passed where
        // RfDefElement elements are expected.
        IDVTElementWrapper parent = new RfTreeElementWrapper(rfDefContainer, true);
        addOutlineChildren(parent, (Collection) rfDefContainer.getChildren());
        return parent;
    }

    /**
     * Recursively mirrors the outline-relevant part of the element tree into wrappers. A null
     * collection adds nothing.
     */
    private void addOutlineChildren(IDVTElementWrapper parentWrapper, Collection<RfDefElement> elements) {
        if (elements == null) {
            return;
        }
        for (RfDefElement element : elements) {
            // An element whose child collection is the very collection being walked is skipped,
            // because recursing into it would walk the same list again without end. Elements the
            // outline does not show are skipped as well.
            if (element.getChildren() == elements ||
                !EOutlineUtil.INSTANCE.isOutlineElement(element)) {
                continue;
            }

            IDVTElementWrapper wrapper = new RfTreeElementWrapper(element, true);
            parentWrapper.addChild(wrapper);

            // wrap children in the tree only if the element is a possible outline parent
            if (EOutlineUtil.INSTANCE.isPossibleOutlineParent(element)) {
                addOutlineChildren(wrapper, element.getChildren());
            }
        }
    }

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.E;
    }

    @Override
    public boolean acceptsWrapper(IDVTElementWrapper wrapper) {
        return RfStruct.isPackageElement(wrapper.getRfElement(), false);
    }

    /**
     * Turns each layer of the element into one snippet. Layers without a file path, or in a
     * protected file, are left out, and layers sharing the same start, end and path yield only one
     * snippet. With no reflection project the result is an empty list, not null.
     */
    @Override
    public List<CodeSnippet> expandNamedElement(IRfNamedElement namedElement) {
        RfNamedElement element = (RfNamedElement) namedElement;
        List<CodeSnippet> selection = new ArrayList<>();
        Set<DefinitionLocation> definitionLocations = new HashSet<>();
        IRfSingleLangProject rfProject = namedElement.getRfProject();
        if (rfProject == null) {
            return selection;
        }
        
        for (RfDefElement layer : element.getLayers()) {
            int startOffset = layer.getStartOffset();
            int endOffset = layer.getEndOffset();
            ParserPath parserPath = layer.getParserPath();
            if (parserPath == null || parserPath.path == null) {
                continue;
            }

            // Protection is checked one path at a time, so the single answer is the first entry of
            // the returned list.
            boolean isProtected = AIProtectManager.INSTANCE.areFilesProtected(Collections.singletonList(parserPath.path),
                rfProject.getProject()).get(0);

            // if file protected - skip
            if (isProtected) {
                continue;
            }

            DefinitionLocation defLocation = new DefinitionLocation(startOffset, endOffset, parserPath);
            // The set add fails for a repeated location. For example, two layers both spanning
            // 10..50 in the same file produce only the first snippet.
            if (definitionLocations.add(defLocation)) {
                // A null snippet is dropped, but its location stays recorded, so a later layer at
                // the same span is not tried again.
                CodeSnippet snippet = AIExpansionUtils.INSTANCE.expandDefElement(layer, null, true);
                if (snippet == null) {
                    continue;
                }

                selection.add(snippet);
            }
        }

        return selection;
    }

    @Override
    public Set<Class<?>> getClassesForSelection(SnippetSelectionType type) {
        if (type == null) {
            return null;
        }

        switch (type) {
            case STRUCT : {
                return new HashSet<>(Arrays.asList(
                    RfStructLayer.class, RfStruct.class));
            }
            case CLASS : {
                return new HashSet<>(Arrays.asList(
                    RfStructLayer.class, RfStruct.class));
            }
            case INTERFACE : {
                return new HashSet<>(Arrays.asList(
                    RfStructLayer.class, RfStruct.class));
            }
            case UNIT : {
                return new HashSet<>(Arrays.asList(
                    RfStructLayer.class, RfStruct.class));
            }
            case ACTION_BLOCK : {
                return new HashSet<>(Arrays.asList(
                    RfActionBlockLayer.class));
            }
            case ELEMENT : {
                return new HashSet<>(Arrays.asList(
                    RfDefElement.class));
            }
            case METHOD : {
                return new HashSet<>(Arrays.asList(
                    RfMethodLayer.class));
            }
            case CONTAINER : {
                return containerTypes;
            }
        }

        return null;
    }

    @Override
    public Set<Class<?>> getTypeClasses() {
        return dependencyTypes;
    }

    @Override
    public Set<Class<?>> getElementClasses() {
        return containerTypes;
    }

    @Override
    public List<GetFieldConstraintsAITool.ConstraintLocation> findConstraintLocations(IRfNamedElement namedElement) {
        RfNamedElement fieldNamedElement = toFieldElement(namedElement);
        if (fieldNamedElement == null) {
            return null;
        }
        
        return new ConstraintsSearchQuery(fieldNamedElement).getConstraintLocations();
    }

    /**
     * A definition element is first replaced by its named element, so both a field and a field's
     * definition reach the RfField check.
     */
    private RfNamedElement toFieldElement(IRfNamedElement namedElement) {
        if (namedElement == null) {
            return null;
        }
        
        if (namedElement instanceof RfDefElement) {
            namedElement = ((RfDefElement) namedElement).getNamedElement();
        }
        
        if (!(namedElement instanceof RfField)) {
            return null;
        }
        
        return (RfNamedElement) namedElement;
    }

    @Override
    public void collectReferences(Set<EditorRange> result, IRfNamedElement namedElement, IProject rfProject) {
        try {
            if (rfProject == null) {
                return;
            }
            
            if (!(namedElement instanceof RfNamedElement)) {
                return;
            }
            
            RfNamedElement element = (RfNamedElement) namedElement;
            
            String[] b = BaseReferencesInWorkspaceAction.collectFileExtensions(rfProject).toArray(new String[0]);
            
            String kindName = element.getKindName();
            if (kindName == null) {
                return;
            }
            
            // Capitalises only the first letter of the kind name. For example, "field" becomes
            // "Field".
            String s = kindName.substring(0, 1).toUpperCase() + kindName.substring(1);
            EPluginConfig customPluginConfig = EPluginConfig.getInstance();
            FileTextSearchScope scope = FileTextSearchScope.newSearchScope(new IResource[] { rfProject }, b, false);
            int kindFilter = ReferencesInWorkspaceActionCommon.getSearchTypeConstant(element);
            ReferenceSearchQuery query = new ReferenceSearchQuery(customPluginConfig, rfProject, s, element, element.getFullNameLabel(), false, true, true, scope, 1, false, kindFilter);
            // The query runs synchronously on the calling thread. The empty progress monitor
            // reports nothing to the user.
            query.run(new NullProgressMonitor());
            Object searchResult = query.getSearchResult();
            // Only a file search result is read; any other result type adds no ranges.
            if (searchResult instanceof FileSearchResult == false) {
                return;
            }
            
            FileSearchResult fileSearchResult = (FileSearchResult) searchResult;
            Object[] elements = fileSearchResult.getElements();
            for (Object obj : elements) {
                // Elements of the result that are not files contribute nothing.
                if (obj instanceof IFile) {
                    IFile file = (IFile) obj;
                    Match[] matches = fileSearchResult.getMatches(file);
                    for (Match match : matches) {
                        // The range end is the offset plus the length. For example, a match at
                        // offset 120 with length 8 becomes 120..128.
                        result.add(new EditorRange(file, match.getOffset(), match.getOffset() + match.getLength()));
                    }
                }
            }
        } catch (final Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    @Override
    public List<IRfDefElement> getFileChildren(String filePath, IProject project, boolean includeChildren) {
        if (project == null) {
            return null;
        }

        IRfSingleLangProject lazyProject = RfMixedLangManager.getInstance().getRfSingleLangProject(project, LanguageKind.E.NATURE_ID, false);
        if (!(lazyProject instanceof RfProject)) {
            return null;
        }

        RfModule module = ((RfProject) lazyProject).getModule(new ParserPath(filePath));
        if (module == null) {
            return null;
        }

        return new ArrayList<>(module.getChildren());
    }

    @Override
    public List<DependencySource> findDependencies(IRfDefElement defElement, EditorPosition editorPosition,
        BooleanSupplier validation) {
        if (!(defElement instanceof RfStructLayer)) {
            return null;
        }
        Map<IRfDefElement, Integer> results = new HashMap<>();
        for (RfDefElement dep : ((RfStructLayer) defElement).getChildren()) {
            AIUtils.getInstance().runWhen(validation, "dependencies of");
            RfNamedElement childElement = dep.getNamedElement();
            if (childElement == null) {
                continue;
            }
            
            // struct member types
            if (childElement instanceof RfStructMember) {
                // The distance is measured from the member itself, so a type used in several
                // places keeps its closest use.
                addDependency(((RfStructMember) childElement).getAssociatedType(), results,
                    AIUtils.getInstance().distanceToPosition(childElement, editorPosition));
            }
            
            if (dep instanceof RfMethodLayer) {
                for (RfArgLayer rfArgLayer : ((RfMethodLayer) dep).getArgs()) {
                    AIUtils.getInstance().runWhen(validation, "dependencies of");
                    RfArg rfArg = rfArgLayer.getArgument();
                    if (rfArg == null) {
                        continue;
                    }
                    addDependency(rfArg.getAssociatedType(), results,
                        AIUtils.getInstance().distanceToPosition(rfArg, editorPosition));
                }

                // variables
                for (RfDefElement child : ((RfMethodLayer) dep).getChildren()) {
                    AIUtils.getInstance().runWhen(validation, "dependencies of");
                    if (child instanceof RfVarLayer) {
                        RfVar rfVar = ((RfVarLayer) child).getVariable();
                        addDependency(rfVar.getAssociatedType(), results,
                            AIUtils.getInstance().distanceToPosition(rfVar, editorPosition));
                    }

                    // action block variables
                    if (child instanceof RfActionBlockLayer) {
                        // Only the direct children of an action block are scanned, so variables
                        // nested deeper inside it are not collected.
                        for (RfDefElement ab : child.getChildren()) {
                            if (ab instanceof RfVarLayer) {
                                RfVar rfVar = ((RfVarLayer) ab).getVariable();
                                addDependency(rfVar.getAssociatedType(), results,
                                    AIUtils.getInstance().distanceToPosition(rfVar, editorPosition));
                            }
                        }
                    }
                }
            }
        }

        // Every collected declaration becomes one non-local dependency carrying its minimum
        // distance. The list is then reordered by sortDependencies before it is returned.
        List<DependencySource> depList = new ArrayList<>();
        for (Map.Entry<IRfDefElement, Integer> entry : results.entrySet()) {
            AIUtils.getInstance().runWhen(validation, "dependencies of");
            IRfDefElement e2 = entry.getKey();
            DependencySource source = new DependencySource(false, false, null, e2, entry.getValue());
            depList.add(source);
        }
        sortDependencies(depList);
        return depList;
    }

    /**
     * Records the declaration of a user-defined type. A list type is unwrapped one level to its
     * element type. Null, predefined and undeclared types are ignored.
     */
    private void addDependency(RfType type, Map<IRfDefElement, Integer> results, int depth) {
        if (type == null) {
            return;
        }

        if (type instanceof RfListType) {
            type = ((RfListType) type).get_element_type();
        }
        if (type == null) {
            return;
        }
        if (type.isPredefined()) {
            return;
        }
        RfDefElement declaration = type.getDeclaration();
        if (declaration == null) {
            return;
        }
        // Keeps the smaller distance. A first sighting at depth 7 gives min(7, MAX_VALUE) = 7, and
        // a later sighting at 3 lowers it to 3, while a later 9 leaves it at 3.
        results.put(declaration, Integer.min(depth, results.getOrDefault(declaration, Integer.MAX_VALUE)));
    }

    @Override
    public boolean isFileWrapper(IDVTElementWrapper wrapper) {
        if (wrapper == null) {
            return false;
        }
        return wrapper.getRfElement() instanceof RfModule;
    }

    @Override
    public ParserPath getParserPath(IDVTElementWrapper wrapper) {
        if (wrapper == null) {
            return null;
        }
        RfModule rfModule = wrapper.getRfElement(RfModule.class);
        if (rfModule == null) {
            return null;
        }
        return rfModule.getParserPath();
    }

    @Override
    public boolean isSameNamedElement(IRfDefElement inputElement, IRfDefElement editorElement) {
        if (inputElement instanceof RfStructLayer && editorElement instanceof RfStructLayer) {
            RfStructLayer inputLayer = (RfStructLayer) inputElement;
            RfStructLayer editorLayer = (RfStructLayer) editorElement;
            return inputLayer.getInfo().equals(editorLayer.getInfo()) &&
                inputLayer.isLike() == editorLayer.isLike() &&
                inputLayer.isExtend() == editorLayer.isExtend() &&
                inputLayer.isUnit() == editorLayer.isUnit() &&
                inputLayer.isWhen() == editorLayer.isWhen() &&
                inputLayer.isIs() == editorLayer.isIs();
        }
        return IAILangContributor.super.isSameNamedElement(inputElement, editorElement);
    }

    @Override
    public List<TreeElement> getProjectTreeElements(IProject project) {
        // get imported files of the project
        if (project == null) {
            return null;
        }

        IRfSingleLangProject lazyProject = RfMixedLangManager.getInstance().getRfSingleLangProject(project, LanguageKind.E.NATURE_ID, false);
        if (!(lazyProject instanceof RfProject)) {
            return null;
        }

        List<RfModule> rfImportedModules = Arrays.asList(((RfProject) lazyProject).getImportedModules());
        if (rfImportedModules.isEmpty()) {
            return null;
        }

        List<TreeElement> children = new ArrayList<>();
        for (RfModule rfModule : rfImportedModules) {
            ParserPath parserPath = rfModule.getParserPath();
            if (parserPath == null || parserPath.path == null) {
                continue;
            }

            // if file not gui filtered
            if (DVTCompileOrderGUIFilterMatcher.getFilterResult(ViewSet.ViewName.COMPILE_ORDER, project, rfModule,
                null) == DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
                children.add(new TreeElement(parserPath.path, null));
            }
        }
        return children;
    }

    @Override
    public IRfKind getKind(IRfDefElement defElement) {
        RfKind kind = RfKind.of(defElement.getNamedElement());
        if (kind == null || kind.equals(RfKind.UNKNOWN)) {
            return null;
        }
        return kind;
    }

    /**
     * The key used to drop duplicate layers in expandNamedElement. Equality and hashing use all
     * three fields, so changing a field after the key is added to a set would break later lookups.
     */
    static private class DefinitionLocation {
        public int startOffset;
        public int endOffset;
        public ParserPath parserPath;

        DefinitionLocation(int startOffset, int endOffset, ParserPath parserPath) {
            this.startOffset = startOffset;
            this.endOffset = endOffset;
            this.parserPath = parserPath;
        }

        @Override
        public int hashCode() {
            return Objects.hash(startOffset, endOffset, parserPath);
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            DefinitionLocation other = (DefinitionLocation) obj;
            return startOffset == other.startOffset &&
                endOffset == other.endOffset &&
                Objects.equals(parserPath, other.parserPath);
        }
    }

}
