/*
 * Static helpers behind the Verilog find-references, read/write and rename features.
 * searchReferences is the main entry point. It builds five reference visitors that share one
 * macro-hit map, runs a predefined, type or non-type search over the file-sorted dependency set
 * from getSortedDependencies, and then revisits design instances for ports and parameters. A
 * background job scans comments at the same time and is joined before the instance pass. Around
 * this sit hierarchy walkers that collect overrides through one shared visited set, element
 * matchers, macro-call and not-compiled text searches, and checkNameConflicts, which turns prefix
 * lookups in the enclosing scope into rename errors.
 */
package ro.evvono.vlogdt.model.reflection.util;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.indexer.GreyCodePair;
import ro.evvono.dvt.model.indexer.IdentifierIndexerManager;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfConfigurationRule;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProvider;
import ro.evvono.dvt.ui.refactor.rename.NameConflictStatus;
import ro.evvono.dvt.ui.refactor.rename.NameConflictStatusType;
import ro.evvono.dvt.ui.refactor.rename.RenameAcrossHierarchyInfo;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.ui.search.RWSearchTypeEnum;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.utils.SearchedElementWrapper;
import ro.evvono.vlogdt.model.indexer.IdentifierIndexer;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.IRfMacroVisitor;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfChecker;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfConfiguration;
import ro.evvono.vlogdt.model.reflection.RfConfigurationRule;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfCovergroup;
import ro.evvono.vlogdt.model.reflection.RfCoverpoint;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfModport;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedActionBlock;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPackage;
import ro.evvono.vlogdt.model.reflection.RfProgram;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.RfResultImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfScalarType;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.RfStruct;
import ro.evvono.vlogdt.model.reflection.RfSuperImplicitVariable;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.SearchDependencyContainer;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedTypeAlias;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.parser.CodePreprocFileInfo;
import ro.evvono.vlogdt.parser.CodePreprocLineInfo;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.ui.editor.VlogWordFinder;
import ro.evvono.vlogdt.ui.editor.pathmanager.VlogDesignPathProvider;
import ro.evvono.vlogdt.ui.preferences.PrefConst;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameRefactorInfo;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameWithFileInfo;
import ro.evvono.vlogdt.ui.search.MacroCallSearchStatus;
import ro.evvono.vlogdt.ui.search.MacroSearchVisitor;
import ro.evvono.vlogdt.ui.search.RfSearchQueryElement;
import ro.evvono.vlogdt.ui.search.new_engine.ForceHidOperatorVisitor;
import ro.evvono.vlogdt.ui.search.new_engine.MacroCallHitsInfo;
import ro.evvono.vlogdt.ui.search.new_engine.MacroCallParameterHit;
import ro.evvono.vlogdt.ui.search.new_engine.OffsetNamedElementFilePair;
import ro.evvono.vlogdt.ui.search.new_engine.ReferenceCommentDefElementVisitor;
import ro.evvono.vlogdt.ui.search.new_engine.ReferenceHidOperatorVisitor;
import ro.evvono.vlogdt.ui.search.new_engine.ReferenceHidSearchVisitor;
import ro.evvono.vlogdt.ui.search.new_engine.ReferenceImportExportHidOperatorVisitor;
import ro.evvono.vlogdt.ui.search.new_engine.ReferenceNamedElementVisitor;
import ro.evvono.vlogdt.ui.search.new_engine.ReferencePotentialHidVisitor;
import ro.evvono.vlogdt.ui.search.new_engine.SearchMatchKindsWrapper;
import ro.evvono.vlogdt.ui.search.text.SearchMatchKindLineElement;
import ro.evvono.vlogdt.ui.search.text.VlogSearchHit;
import ro.evvono.vlogdt.utils.Utils;

public class VlogRfReferencesUtilsCommon extends RfReferencesUtils {

    /**
     * Passed as the length argument to RfBatchUtils.getCallRegionWithArgs in
     * createMacroCallSearch. It bounds how much text around a macro call is read from the document
     * and scanned with the call pattern.
     */
    private static final int MAX_SEARCH_REGION_LENGTH = 1000;
    /**
     * Prefix of the info line logged each time searchWithMacroEngine runs. The quoted element name
     * is appended after it.
     */
    private static final String OLD_ENGINE_LOG_PREFIX = "[REFERENCES ENGINE] Reverted to old search engine (macro) for ";

    /**
     * Builds the fallback location map for the macro engine: a single entry that maps the
     * workspace project to the project's compiled-files set. A null project, or a null or empty
     * compiled set, yields Collections.emptyMap, which is immutable, so callers must not add to
     * the result. The set is stored exactly as getCompiledFilesSet returned it.
     */
    private static Map<IProject, Set<ParserPath>> buildCompiledFilesMap(RfProject rfProject) {
        if (rfProject == null) {
            return Collections.<IProject, Set<ParserPath>>emptyMap();
        }
        Set<ParserPath> compiledFilesSet = rfProject.getCompiledFilesSet();
        if (compiledFilesSet == null || compiledFilesSet.isEmpty()) {
            return Collections.<IProject, Set<ParserPath>>emptyMap();
        }
        Map<IProject, Set<ParserPath>> map = new HashMap<IProject, Set<ParserPath>>();
        map.put(rfProject.getProject(), compiledFilesSet);
        return map;
    }
    /**
     * User-facing text for a selection whose scope cannot be determined. The two literal parts are
     * joined into one constant.
     */
    public static final String UNAVAILABLE_SELECTION_MESSAGE = "The operation is unavailable on the current selection (the scope could not be determined). "
        + "Please select another Verilog Language element name or the same element from another location.";
    public static final String PREDEFINED_SELECTION_MESSAGE = "The operation is not allowed on the current selection (the selected element is predefined). "
        + "Please select another Verilog Language element.";

    /**
     * Runs a reference search through MacroSearchVisitor instead of the visitor-based engine,
     * after logging the element name. Locations supplied by the index are used when present. A
     * null or empty map is replaced by buildCompiledFilesMap, which can itself be empty if the
     * project has no compiled files. Hits go to reportHitsListener, and the status returned is
     * whatever the visitor's search returns. searchedElement must be non-null because its name is
     * read first.
     */
    public static IStatus searchWithMacroEngine(IRfNamedElement searchedElement, RfProject rfProject,
            Pattern searchPattern, Map<IProject, Set<ParserPath>> indexSearchLocations,
            FileSynchedAndAvailableManager fileSyncStatus, boolean strictTypeSearch,
            IProgressMonitor monitor, IReportHitsListener<SearchHit> reportHitsListener) {

        String searchedLabel = searchedElement.getName();
        DVTLogger.INSTANCE.logInfo(OLD_ENGINE_LOG_PREFIX + '"' + searchedLabel + '"');
        Map<IProject, Set<ParserPath>> searchLocations = indexSearchLocations;
        if (searchLocations == null || searchLocations.isEmpty()) {
            searchLocations = buildCompiledFilesMap(rfProject);
        }
        return new MacroSearchVisitor(searchedElement, searchPattern, strictTypeSearch, searchedElement.getName(), reportHitsListener, fileSyncStatus).search(monitor,
            searchLocations);
    }

    /**
     * True for macro definitions and for search-query elements that report themselves as macros.
     * Every other element, including null, yields false because instanceof fails on null.
     */
    public static boolean isMacroElement(IRfNamedElement foundElem) {
        return (foundElem instanceof VlogMacroInfo)
                || (foundElem instanceof RfSearchQueryElement && ((RfSearchQueryElement) foundElem).isMacro());
    }

    /**
     * Gives each search-result line the design path of its element. All elements are resolved in
     * one getPathsByElement call relative to origPath. Each line is then either hidden or given
     * its path. A null map is a no-op.
     */
    public static void updateLineElementPaths(Map<LineElement, IRfNamedElement> lineElementsToElems, ElementPath origPath, IProject vProject) {

        if (lineElementsToElems == null) {
            return;
        }

        IDesignPathProvider pathProvider = VlogDesignPathProvider.getInstance();
        // Copying the values into a set removes duplicates, so an element shared by many lines is
        // resolved only once.
        Set<IRfNamedElement> elems = new HashSet<IRfNamedElement>(lineElementsToElems.values());
        Map<IRfNamedElement, ElementPath> resolvedPaths = pathProvider.getPathsByElement(elems, origPath, vProject);
        for (Map.Entry<LineElement, IRfNamedElement> entry : lineElementsToElems.entrySet()) {
            LineElement lineElement = entry.getKey();
            ElementPath elemPath = resolvedPaths.get(entry.getValue());
            // No resolved path means the element was not found under origPath, so the line is
            // hidden rather than shown with a wrong path.
            if (elemPath == null) {
                lineElement.setHidden(true);
                continue;
            }

            // Visibility is set explicitly in both directions, so a line hidden by an earlier pass
            // becomes visible again once its element resolves.
            lineElement.setHidden(false);
            // For instance elements the last path segment is dropped. For example, a resolved path
            // top.u1.u2 becomes top.u1.
            if (entry.getValue() instanceof IRfInstanceElement) {
                elemPath = elemPath.removeLastSegment();
            }
            lineElement.setElementPath(elemPath);
        }
    }

    /**
     * @return false if the hierarchical name is missing or cannot be resolved to an instance; true
     *         otherwise (it does not guarantee that the path is not hidden)
     */
    public static boolean resolveHidPath(IHid foundHid, LineElement lineElem, ElementPath origPath, IProject vProject) {
        ELManager hdlPathResolver = RfMixedLangManager.getInstance().getELManager(vProject);
        // A null hid marks the line hidden but still returns true. Callers therefore treat it as
        // handled, not as an unresolved path.
        if (foundHid == null) {
            lineElem.setHidden(true);
            return true;
        }

        ElementPath hierName = foundHid.getHierarchicalName();
        // Without a hierarchical name there is nothing to resolve. The method returns false and
        // leaves the line's hidden flag as it was.
        if (hierName == null || hierName.isEmpty()) {
            return false;
        }

        // Resolves hierName relative to origPath through the elaboration manager. A null instance
        // means the name leads nowhere in the elaborated design, and false is returned.
        ELInstance elInst = ELUtils.resolveInstance(origPath, hierName, hdlPathResolver, false);
        if (elInst == null) {
            return false;
        }

        // The line stays visible only when the resolved instance path equals origPath. Any other
        // instance means the hid points elsewhere, so the line is hidden and true is returned.
        boolean hidded = !elInst.getPath().equals(origPath);
        lineElem.setHidden(hidded);
        if (hidded) {
            return true;
        }

        // At this point hidPath equals origPath. If it is no longer than hierName, no prefix would
        // remain after stripping the name, so the element path is left unchanged.
        ElementPath hidPath = elInst.getPath();
        if (hidPath.length() <= hierName.length()) {
            return true;
        }

        // Strips trailing segments of hidPath that match hierName, comparing from the end.
        // Example: hidPath top.u1.u2 with hierName u1.u2 compares u2 with u2 and then u1 with u1,
        // leaving top as the line's element path. The loop stops at the first mismatch or when
        // hierName is used up.
        int i = hierName.length() - 1;
        int k = hidPath.length() - 1;
        while (i >= 0 && hierName.getSegment(i).equals(hidPath.getSegment(k))) {
            i--;
            k--;
            hidPath = hidPath.removeLastSegment();
        }

        if (!hidPath.isEmpty()) {
            lineElem.setElementPath(hidPath);
        }
        return true;
    }

    /**
     * Decides whether resultElem is the same-named argument of an override of the virtual function
     * that owns searchedElement. Each guard returns false when: the option is off; searchedElement
     * is not an argument of a function; the names differ; the function is predefined or a
     * constructor; or the function has no enclosing class. For an argument result, the function
     * names must also match. The result's class must be the topmost virtual-declaring class from
     * findVirtualDeclaringClass or one of its subclasses. A null resultElem passes the name check
     * but fails the final instanceof test.
     */
    public static boolean isOverriddenArgument(IRfNamedElement searchedElement, IRfNamedElement resultElem, boolean searchOverridden) {
        if (!searchOverridden) {
            return false;
        }
        // Collect also overridden arguments if searched one is argument of virtual function
        if (!(searchedElement instanceof RfField && ((RfField) searchedElement).isArgument())) {
            return false;
        }

        IRfScopeElement currentScope = searchedElement.getEnclosingScope();
        if (!(currentScope instanceof RfFunction)) {
            return false;
        }

        if (resultElem != null && resultElem.getName() != null && !resultElem.getName().equals(searchedElement.getName())) {
            return false;
        }

        RfFunction rfFunc = (RfFunction) searchedElement.getEnclosingScope();
        if (rfFunc.isPredefined() || rfFunc.isConstructor()) {
            return false;
        }

        RfClass searchedClass = rfFunc.getEnclosingScope(RfClass.class);
        if (searchedClass == null) {
            return false;
        }

        if (resultElem instanceof RfField && ((RfField) resultElem).isArgument()) {
            // Find the class that declared virtual the function
            IRfScopeElement func = resultElem.getEnclosingScope();
            if (!(func instanceof RfFunction)) {
                return false;
            }

            RfClass resultClass = resultElem.getEnclosingScope(RfClass.class);
            if (resultClass == null) {
                return false;
            }

            if (!func.getName().equals(rfFunc.getName())) {
                return false;
            }

            // Example: class A declares virtual f, B extends A and C extends B both override f,
            // and the searched argument belongs to C.f. The declaring class is A, so arguments of
            // that name in A.f, B.f, C.f, or in any other subclass of A, are accepted.
            RfClass searchedVirtualClass = findVirtualDeclaringClass(searchedClass, rfFunc);
            if (searchedVirtualClass == null) {
                return false;
            }

            if (resultClass != searchedVirtualClass && !resultClass.isSubClass(searchedVirtualClass)) {
                return false;
            }

            return true;
        }
        return false;
    }

    /**
     * Walks up the parent chain from searchedClass and returns the highest ancestor whose local
     * function of the same name is virtual. If no ancestor qualifies but the function itself is
     * virtual, searchedClass is returned; if nothing in the chain is virtual, the result is null.
     * Example: searched class C has a non-virtual f, its parent B has a virtual f and the
     * grandparent A has no f; the result is B. The loop ends only when getParent returns null.
     */
    private static RfClass findVirtualDeclaringClass(RfClass searchedClass, RfFunction function) {
        RfClass searchedVirtualClass = searchedClass;
        RfClass crtClass = searchedClass;
        String funcName = function.getName();
        boolean foundVirtual = function.hasVirtualQualifier();
        while (true) {
            crtClass = crtClass.getParent();
            if (crtClass == null) {
                if (foundVirtual) {
                    return searchedVirtualClass;
                }
                return null;
            }

            RfFunction f = crtClass.getLocalMember(RfFunction.class, funcName, true);
            if (f != null && f.hasVirtualQualifier()) {
                foundVirtual = true;
                searchedVirtualClass = crtClass;
            }
        }
    }

    /**
     * Maps an element to a short kind label for display. Typedefs are labeled by what they
     * translate to, one level deep. A typedef of a class gives "Typedef (Class)", while a typedef
     * of another typedef, or with no translated type, gives plain "Typedef". Types not listed
     * here, and an RfStruct that is neither struct, enum nor union, fall through to "Text".
     */
    public static String getElementKindLabel(IRfNamedElement elem) {
        if (elem instanceof RfTypeAlias) {
            RfTypeAlias typeAlias = (RfTypeAlias) elem;
            IRfNamedElement translatedType = typeAlias.getTranslatedType();
            if (translatedType == null || translatedType instanceof RfTypeAlias) {
                return "Typedef";
            } else {
                return "Typedef (" + getElementKindLabel(translatedType) + ")";
            }

        } else if (elem instanceof RfScalarType) {

            return "Scalar";

        } else if (elem instanceof RfStruct) {

            if (((RfStruct) elem).isStruct()) {
                return "Struct";
            } else if (((RfStruct) elem).isEnum()) {
                return "Enum";
            } else if (((RfStruct) elem).isUnion()) {
                return "Union";
            }

        }
        // The chain restarts with a plain if, so an RfStruct that matched none of its three kinds
        // is tested against the remaining types before reaching the "Text" default.
        if (elem instanceof RfClass) {

            return "Class";

        } else if (elem instanceof RfProgram) {

            return "Program";

        } else if (elem instanceof RfModule) {

            return "Module";

        } else if (elem instanceof RfPackage) {

            return "Package";

        } else if (elem instanceof RfInterface) {

            return "Interface";

        } else if (elem instanceof RfCovergroup) {

            return "Cover group";

        } else if (elem instanceof RfField) {

            if (((RfField) elem).isEvent()) {
                return "Event";
            } else {
                return "Field";
            }

        } else if (elem instanceof RfFunction) {

            if (((RfFunction) elem).isTask()) {
                return "Task";
            } else {
                return "Function";
            }

        } else if (elem instanceof VlogMacroInfo) {

            return "Macro";

        }
        return "Text";
    }

    /**
     * Decides whether a found element counts as a reference to the searched one. A null result
     * never matches, and non-functions always use checkEquals. For functions with strictTypeMatch
     * off, two virtual functions are compared with computeEquals, and any acceptable match kind
     * counts. That comparison uses the class family of the result function, cached in
     * searchedFuncFamilies. Other functions use checkEquals. With strictTypeMatch on, a match
     * needs identity, or equal names plus the same concrete class and enclosing scopes that pass
     * checkEquals.
     */
    public static boolean matchesReference(IRfNamedElement searchedElem, RfTypesResolver searchedElemTypesResolver,
            IRfNamedElement resultElement, RfTypesResolver resultElemTypesResolver, boolean strictTypeMatch,
            Map<RfFunction, LinkedHashSet<RfClass>> searchedFuncFamilies) {
        if (resultElement == null) {
            return false;
        } else if (!(resultElement instanceof RfFunction)) {
            // For all the rest do not filter results by interface
            return resultElement.checkEquals(searchedElem);
        }

        // For functions
        if (!strictTypeMatch) {
            if (resultElement instanceof RfFunction && ((RfFunction) resultElement).isVirtual()
                    && searchedElem instanceof RfFunction && ((RfFunction) searchedElem).isVirtual()) {
                LinkedHashSet<RfClass> searchedFamily = getClassFamilyCached((RfFunction) resultElement,
                        searchedFuncFamilies);

                SearchMatchKindsWrapper computedEquals = ((RfFunction) resultElement).computeEquals(
                        resultElemTypesResolver, searchedElem, searchedElemTypesResolver, searchedFamily);
                return computedEquals.isAcceptable();
            }
            return resultElement.checkEquals(searchedElem);

        }

        if (resultElement == searchedElem) {
            return true;
        }
        if (!resultElement.getName().equals(searchedElem.getName())) {
            return false;
        }
        // The classes are equal here, so both casts to RfNamedElement either succeed or fail
        // together. searchedElemParent holds resultElement's enclosing scope, which is compared
        // with the searched element's enclosing scope.
        if (resultElement.getClass() == searchedElem.getClass()) {
            RfNamedElement searchedElemParent = ((RfNamedElement) resultElement).getEnclosingScope();
            if (((RfNamedElement) searchedElem).getEnclosingScope().checkEquals(searchedElemParent)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for a non-static variable whose immediate enclosing scope is a for or foreach
     * action block. A variable with any other immediate scope yields false, even if a loop
     * encloses it further out.
     */
    public static boolean isLoopVariable(IRfNamedElement searchedElement) {
        if (!(searchedElement instanceof RfField && ((RfField) searchedElement).isVariable() && !((RfField) searchedElement).isStorageStatic())) {
            return false;
        }
        if (searchedElement.getEnclosingScope() instanceof RfActionBlock
                && ((RfActionBlock) searchedElement.getEnclosingScope()).isForOrForeach()) {
            return true;
        }
        return false;
    }

    /**
     * Looks up the type named by type.getType() as a member visible from scope, or from
     * crtElement's enclosing scope when scope is null. A null type, a null type name or no scope
     * gives null. The member-kind filter passed is DVTRfUtils.MEMBERS_TYPES, and
     * searchDownScopeChain is passed on to getMember.
     */
    public static IRfNamedElement findTypeMember(RfNamedElement crtElement, DataType type, boolean searchDownScopeChain, IRfNamedElement scope) {
        if (type == null) {
            return null;
        }
        if (type.getType() == null) {
            return null;
        }

        // Resolve local element with this Name
        IRfNamedElement currentScope = scope;
        if (currentScope == null) {
            currentScope = crtElement.getEnclosingScope();
        }
        if (currentScope == null) {
            return null;
        }

        return currentScope.getMember(type.getType(), DVTRfUtils.MEMBERS_TYPES, null, searchDownScopeChain, true, false, true, false);
    }

    /**
     * Transforms the provided set by keeping only the top level elements that enclose the rest of
     * the elements from the list
     */
    public static Set<IRfNamedElement> toTopLevelElements(Set<IRfNamedElement> implicitFuncMembers) {

        // Builds a new set and leaves the input unchanged. Each element is kept unless an ancestor
        // in the input set encloses it. Example: for {library L, package P in L, class C in P}, C
        // is dropped because P is in the set. P is kept because its only enclosing member, L, is a
        // library. L is kept if it has no enclosing scope.
        Set<IRfNamedElement> topLevelElements = new HashSet<IRfNamedElement>();
        for (IRfNamedElement origElem : implicitFuncMembers) {
            IRfScopeElement parent = origElem.getEnclosingScope();
            // Bind instances are kept unconditionally, whatever scopes enclose them.
            if (origElem instanceof RfInstance.RfBindInstance) {
                topLevelElements.add(origElem);
                continue;
            }
            while (true) {
                if (parent == null) {
                    topLevelElements.add(origElem);
                    break;
                }
                // A parent in the set ends the walk and drops the element, except for a library
                // parent. A library parent drops the element only when the element is an instance
                // and that parent is also a module. In all other library cases the walk continues
                // upward.
                if ((implicitFuncMembers.contains(parent) && !(parent instanceof RfLibrary))
                        || (implicitFuncMembers.contains(parent) && origElem instanceof RfInstance && parent instanceof RfModule)) {
                    break;
                }
                parent = parent.getEnclosingScope();
            }

        }
        return topLevelElements;
    }

    /**
     * @return the list of overriding functions or an empty list
     */
    public static List<RfNamedElement> collectOverridingFunctions(RfFunction func, boolean collectReferencesForCalls) {
        // Functions are collected from every class reached by looking up a local member with
        // func's name. No virtual qualifier or signature is checked here.
        List<RfNamedElement> overridingFuncs = new ArrayList<RfNamedElement>();
        // Get the parent class
        Object closestTypeContainer = func.getClosestTypeContainer();
        // Only functions whose closest type container is a class have a hierarchy to search. For
        // any other function the list stays empty.
        if (!(closestTypeContainer instanceof RfClass)) {
            return overridingFuncs;
        }

        RfClass parentClass = (RfClass) closestTypeContainer;
        // iteratedClasses is shared by the parent walk and both recursive helpers. A class reached
        // twice, for example through the parent chain and again as a child or interface parent, is
        // searched once, and a cyclic parent chain stops the loop.
        Set<RfClass> iteratedClasses = new HashSet<RfClass>();
        iteratedClasses.add(parentClass);
        RfClass crtClass = parentClass.getParent();
        while (crtClass != null && !iteratedClasses.contains(crtClass)) {
            iteratedClasses.add(crtClass);

            // Check whether an overriding function is declared in this parent class
            RfFunction overridingFunc = crtClass.getLocalMember(RfFunction.class, func.getName(), true);
            if (overridingFunc != null) {
                overridingFuncs.add(overridingFunc);
            }

            collectFromParentInterfaces(crtClass, overridingFuncs, iteratedClasses, func, collectReferencesForCalls);
            // When references for calls are wanted, each ancestor's descendants are also searched,
            // so overrides in sibling branches are collected.
            if (collectReferencesForCalls) {
                collectFromChildren(crtClass, overridingFuncs, iteratedClasses, func, collectReferencesForCalls);
            }

            // Search in parent of the parent
            crtClass = crtClass.getParent();
        }

        collectFromParentInterfaces(parentClass, overridingFuncs, iteratedClasses, func, collectReferencesForCalls);

        // Search also the children hierarchy (for overridden functions)
        if (collectReferencesForCalls || parentClass.isInterfaceClass()) {
            collectFromChildren(parentClass, overridingFuncs, iteratedClasses, func, collectReferencesForCalls);
        }

        return overridingFuncs;
    }

    /**
     * Recursively collects same-named functions from the interface parents of crtParentClass and
     * from their own interface parents. Each interface is marked in the shared set before
     * descending, so diamond-shaped hierarchies are visited once. With bNeedsParentFunction set,
     * each interface's children are searched too, which can recurse back into this method through
     * collectFromChildren.
     */
    private static void collectFromParentInterfaces(RfClass crtParentClass, List<RfNamedElement> overridingFuncs, Set<RfClass> parentOrChildClasses,
            RfFunction originalFunc, boolean bNeedsParentFunction) {
        Collection<RfClass> parentInterfaces = crtParentClass.getParentInterfaces();
        if (parentInterfaces == null || parentInterfaces.isEmpty()) {
            return;
        }

        for (RfClass parentInterface : parentInterfaces) {
            if (parentOrChildClasses.contains(parentInterface)) {
                continue;
            }

            parentOrChildClasses.add(parentInterface);
            RfFunction overridingFunc = parentInterface.getLocalMember(RfFunction.class, originalFunc.getName(), true);
            if (overridingFunc != null) {
                overridingFuncs.add(overridingFunc);
            }
            if (bNeedsParentFunction) {
                collectFromChildren(parentInterface, overridingFuncs, parentOrChildClasses, originalFunc, bNeedsParentFunction);
            }

            collectFromParentInterfaces(parentInterface, overridingFuncs, parentOrChildClasses, originalFunc, bNeedsParentFunction);
        }
    }

    /**
     * Depth-first walk over all descendants of crtParentClass that adds each child's local
     * function of the same name. Each child is marked visited before its subtree is searched. With
     * bNeedsParentFunction set, the interface parents of every child are searched as well.
     */
    private static void collectFromChildren(RfClass crtParentClass, List<RfNamedElement> overridingFuncs, Set<RfClass> parentOrChildClasses,
            RfFunction originalFunc, boolean bNeedsParentFunction) {
        Collection<RfClass> childClasses = crtParentClass.getChildren();
        if (childClasses == null || childClasses.isEmpty()) {
            return;
        }

        for (RfClass childClass : childClasses) {
            if (parentOrChildClasses.contains(childClass)) {
                continue;
            }

            parentOrChildClasses.add(childClass);
            RfFunction overridingFunc = childClass.getLocalMember(RfFunction.class, originalFunc.getName(), true);
            if (overridingFunc != null) {
                overridingFuncs.add(overridingFunc);
            }
            if (bNeedsParentFunction) {
                collectFromParentInterfaces(childClass, overridingFuncs, parentOrChildClasses, originalFunc, bNeedsParentFunction);
            }

            collectFromChildren(childClass, overridingFuncs, parentOrChildClasses, originalFunc, bNeedsParentFunction);
        }
    }

    /**
     * Same traversal as collectOverridingFunctions, but children and interface parents are always
     * searched. What is collected is the argument that getArgumentWithPrefix returns for arg's
     * name inside each same-named function. A same-named function without such an argument adds
     * nothing. The result is an empty list when currentFunc's closest type container is not a
     * class.
     */
    public static List<RfNamedElement> collectArgumentOverrides(RfField arg, RfFunction currentFunc) {
        List<RfNamedElement> overridingFuncsArgs = new ArrayList<RfNamedElement>();

        // Get the parent class
        Object closestTypeContainer = currentFunc.getClosestTypeContainer();
        if (!(closestTypeContainer instanceof RfClass)) {
            return overridingFuncsArgs;
        }

        RfClass parentClass = (RfClass) closestTypeContainer;
        Set<RfClass> iteratedClasses = new HashSet<RfClass>();
        iteratedClasses.add(parentClass);
        RfClass crtClass = parentClass.getParent();
        while (crtClass != null && !iteratedClasses.contains(crtClass)) {
            iteratedClasses.add(crtClass);

            // Search all arguments that are overriding current arg (arguments with the same name in
            // functions with the same name)
            RfFunction overridingFunc = crtClass.getLocalMember(RfFunction.class, currentFunc.getName(), true);
            if (overridingFunc != null) {
                RfField overridingArg = overridingFunc.getArgumentWithPrefix(arg.getName(), 1);
                if (overridingArg != null) {
                    overridingFuncsArgs.add(overridingArg);
                }
            }

            collectArgumentsFromParentInterfaces(arg, crtClass, overridingFuncsArgs, iteratedClasses, currentFunc);
            collectArgumentsFromChildren(arg, crtClass, overridingFuncsArgs, iteratedClasses, currentFunc);

            // Search in parent of the parent
            crtClass = crtClass.getParent();
        }
        collectArgumentsFromParentInterfaces(arg, parentClass, overridingFuncsArgs, iteratedClasses, currentFunc);

        // Search also the children hierarchy (for overridden functions)
        collectArgumentsFromChildren(arg, parentClass, overridingFuncsArgs, iteratedClasses, currentFunc);

        return overridingFuncsArgs;
    }

    /**
     * Mirrors collectFromParentInterfaces for arguments. Each interface parent not yet in the
     * shared set is marked and searched for the function and its argument. It is then expanded
     * upward through its own interface parents and downward through its children.
     */
    private static void collectArgumentsFromParentInterfaces(RfField arg, RfClass parentClass, List<RfNamedElement> overridingFuncsArgs,
            Set<RfClass> parentOrChildClasses, RfFunction currentFunc) {
        Collection<RfClass> parentInterfaces = parentClass.getParentInterfaces();
        if (parentInterfaces == null || parentInterfaces.isEmpty()) {
            return;
        }

        for (RfClass parent : parentInterfaces) {
            if (parentOrChildClasses.contains(parent)) {
                continue;
            }

            parentOrChildClasses.add(parent);
            // Search all arguments that are overriding current arg (arguments with the same name in
            // functions with the same name)
            RfFunction overridingFunc = parent.getLocalMember(RfFunction.class, currentFunc.getName(), true);
            if (overridingFunc != null) {
                RfField overridingArg = overridingFunc.getArgumentWithPrefix(arg.getName(), 1);
                if (overridingArg != null) {
                    overridingFuncsArgs.add(overridingArg);
                }
            }
            collectArgumentsFromParentInterfaces(arg, parent, overridingFuncsArgs, parentOrChildClasses, currentFunc);

            collectArgumentsFromChildren(arg, parent, overridingFuncsArgs, parentOrChildClasses, currentFunc);
        }
    }

    /**
     * Mirrors collectFromChildren for arguments. Unlike the function walk, the interface parents
     * of every child are always searched, with no flag to turn that off.
     */
    private static void collectArgumentsFromChildren(RfField arg, RfClass parentClass, List<RfNamedElement> overridingFuncsArgs, Set<RfClass> parentOrChildClasses,
            RfFunction currentFunc) {
        Collection<RfClass> childClasses = parentClass.getChildren();
        if (childClasses == null || childClasses.isEmpty()) {
            return;
        }

        for (RfClass childClass : childClasses) {
            if (parentOrChildClasses.contains(childClass)) {
                continue;
            }

            parentOrChildClasses.add(childClass);
            // Search all arguments that are overriding current arg (arguments with the same name in
            // functions with the same name)
            RfFunction overridingFunc = childClass.getLocalMember(RfFunction.class, currentFunc.getName(), true);
            if (overridingFunc != null) {
                RfField overridingArg = overridingFunc.getArgumentWithPrefix(arg.getName(), 1);
                if (overridingArg != null) {
                    overridingFuncsArgs.add(overridingArg);
                }
            }
            collectArgumentsFromParentInterfaces(arg, childClass, overridingFuncsArgs, parentOrChildClasses, currentFunc);

            collectArgumentsFromChildren(arg, childClass, overridingFuncsArgs, parentOrChildClasses, currentFunc);
        }
    }

    /**
     * Finds constraints with the same name in the class's ancestors, in their interface parents
     * and descendants, and in the whole descendant tree of the constraint's own class. One shared
     * visited set is used throughout. A constraint that is not inside a class gets an empty list.
     */
    public static List<RfNamedElement> collectConstraintOverrides(RfConstraint constraint) {
        List<RfNamedElement> overridingConstraints = new ArrayList<RfNamedElement>();
        // Get the parent class
        Object closestTypeContainer = constraint.getClosestTypeContainer();
        if (!(closestTypeContainer instanceof RfClass)) {
            return overridingConstraints;
        }

        RfClass parentClass = (RfClass) closestTypeContainer;
        Set<RfClass> iteratedClasses = new HashSet<RfClass>();
        iteratedClasses.add(parentClass);
        RfClass crtClass = parentClass.getParent();
        while (crtClass != null && !iteratedClasses.contains(crtClass)) {
            iteratedClasses.add(crtClass);

            RfConstraint overridingConstraint = crtClass.getLocalMember(RfConstraint.class, constraint.getName(), true);
            if (overridingConstraint != null) {
                overridingConstraints.add(overridingConstraint);
            }

            collectConstraintsFromParentInterfaces(crtClass, overridingConstraints, iteratedClasses, constraint);
            collectConstraintsFromChildren(crtClass, overridingConstraints, iteratedClasses, constraint);

            // Search in parent of the parent
            crtClass = crtClass.getParent();
        }
        collectConstraintsFromParentInterfaces(parentClass, overridingConstraints, iteratedClasses, constraint);

        // Search also the children hierarchy (for overridden constraints)
        collectConstraintsFromChildren(parentClass, overridingConstraints, iteratedClasses, constraint);

        return overridingConstraints;
    }

    /**
     * Constraint version of the interface-parent walk. It marks each unseen interface parent, adds
     * that parent's local constraint of the same name, then searches both upward and downward from
     * it.
     */
    private static void collectConstraintsFromParentInterfaces(RfClass crtClass, List<RfNamedElement> overridingConstraints, Set<RfClass> parentOrChildClasses,
            RfConstraint constraint) {
        Collection<RfClass> parentInterfaces = crtClass.getParentInterfaces();
        if (parentInterfaces == null || parentInterfaces.isEmpty()) {
            return;
        }

        for (RfClass parent : parentInterfaces) {
            if (parentOrChildClasses.contains(parent)) {
                continue;
            }

            parentOrChildClasses.add(parent);

            RfConstraint overridingConstraint = parent.getLocalMember(RfConstraint.class, constraint.getName(), true);
            if (overridingConstraint != null) {
                overridingConstraints.add(overridingConstraint);
            }
            collectConstraintsFromParentInterfaces(parent, overridingConstraints, parentOrChildClasses, constraint);

            collectConstraintsFromChildren(parent, overridingConstraints, parentOrChildClasses, constraint);
        }
    }

    /**
     * Constraint version of the child walk. It visits every descendant once and also searches each
     * descendant's interface parents.
     */
    private static void collectConstraintsFromChildren(RfClass crtClass, List<RfNamedElement> overridingConstraints, Set<RfClass> parentOrChildClasses,
            RfConstraint constraint) {
        Collection<RfClass> childClasses = crtClass.getChildren();
        if (childClasses == null || childClasses.isEmpty()) {
            return;
        }

        for (RfClass childClass : childClasses) {
            if (parentOrChildClasses.contains(childClass)) {
                continue;
            }

            parentOrChildClasses.add(childClass);
            RfConstraint overridingConstraint = childClass.getLocalMember(RfConstraint.class, constraint.getName(), true);
            if (overridingConstraint != null) {
                overridingConstraints.add(overridingConstraint);
            }
            collectConstraintsFromParentInterfaces(childClass, overridingConstraints, parentOrChildClasses, constraint);

            collectConstraintsFromChildren(childClass, overridingConstraints, parentOrChildClasses, constraint);
        }
    }

    /**
     * An implicit result variable inside a function is replaced by that function, so the search
     * treats the function as the searched element. Anything else is returned unchanged.
     */
    private static IRfNamedElement resolveImplicitResultTarget(IRfNamedElement searchedElement) {
        if (searchedElement instanceof RfResultImplicitVariable && searchedElement.getEnclosingScope() instanceof RfFunction) {
            return (RfFunction) searchedElement.getEnclosingScope();
        }
        return searchedElement;
    }

    /**
     * Returns the searched element, or its function for an implicit result variable, followed by
     * related declarations. These are overrides of a virtual function, same-named constraints
     * across the class hierarchy, or, when overriddenArgsAsWell is set, matching arguments of
     * overriding virtual functions. With collectReferencesForCalls set, only the first element is
     * returned. overriddenArgsAsWell is also passed to collectOverridingFunctions as its
     * collectReferencesForCalls flag, which widens that walk to sibling branches.
     */
    public static List<IRfNamedElement> collectRelatedElements(IRfNamedElement searchedElement, boolean overriddenArgsAsWell, boolean collectReferencesForCalls) {
        List<IRfNamedElement> elements = new ArrayList<IRfNamedElement>();
        IRfNamedElement resolvedElement = resolveImplicitResultTarget(searchedElement);
        elements.add(resolvedElement);
        if (collectReferencesForCalls) {
            return elements;
        }

        if (resolvedElement instanceof RfFunction && ((RfFunction) resolvedElement).isVirtual()) {
            List<RfNamedElement> overridingFuncs = collectOverridingFunctions((RfFunction) resolvedElement, overriddenArgsAsWell);
            elements.addAll(overridingFuncs);

        }
        if (resolvedElement instanceof RfConstraint) {
            elements.addAll(collectConstraintOverrides((RfConstraint) resolvedElement));
        } else if (overriddenArgsAsWell && resolvedElement instanceof RfField && resolvedElement.getEnclosingScope() instanceof RfFunction
                && ((RfFunction) resolvedElement.getEnclosingScope()).isVirtual()) {
            elements.addAll(collectArgumentOverrides((RfField) resolvedElement, (RfFunction) resolvedElement.getEnclosingScope()));
        }

        return elements;
    }

    /**
     * True when overridden matches are included and the match is not strict: either the call kind
     * is something other than STRICT, or the type match kind is something other than STRICT_MATCH.
     * The call kind is tested first. A null wrapper or null kinds count as exact.
     */
    public static boolean isInexactMatch(boolean includeOverridden, SearchMatchKindsWrapper matchKinds) {
        if (!includeOverridden) {
            return false;
        }

        if (matchKinds == null) {
            return false;
        }
        if (matchKinds.getCallKind() != null && matchKinds.getCallKind() != RfFunction.FunctionCallKind.STRICT) {
            return true;
        } else if (matchKinds.getTypeMatchKind() != null
                && matchKinds.getTypeMatchKind() != RfField.TypeCompatibilityMatchKind.STRICT_MATCH) {
            return true;
        }
        return false;
    }

    /**
     * True for an RfField that is a field directly inside a class, or an argument directly inside
     * a function. Any other RfField, such as one whose enclosing scope is a module, yields false.
     */
    public static boolean isFieldOrArgument(IRfNamedElement elem) {
        if (!(elem instanceof RfField)) {
            return false;
        }

        RfField field = (RfField) elem;
        if (field.isField() && field.getEnclosingScope() instanceof RfClass) {
            return true;
        }

        if (field.isArgument() && field.getEnclosingScope() instanceof RfFunction) {
            return true;
        }
        return false;
    }

    /**
     * Walks outward from originalScope and returns true if crtRfElement is reached before any
     * scope that declares a local field named searchedId. Example: crtRfElement is module M and
     * originalScope is task T inside M. A local field with that name in T gives false; otherwise
     * the walk moves to M and returns true. Running out of scopes gives false.
     */
    public static boolean resolvesToScope(IRfNamedElement crtRfElement, RfNamedElement originalScope, String searchedId) {
        if (crtRfElement == null || originalScope == null) {
            return false;
        }
        if (crtRfElement == originalScope) {
            return true;
        }
        // Check if the searched id is declared locally in originalScope
        RfField localMember = originalScope.getLocalMember(RfField.class, searchedId, false);
        if (localMember != null) { // This means that it will resolve to the local Field in
                                   // originalScope
            return false;
        }

        return resolvesToScope(crtRfElement, originalScope.getEnclosingScope(), searchedId);

    }

    /**
     * Reports hits, labeled " [Not Compiled]", for identifier occurrences found by the identifier
     * indexer for text. Each indexer pair goes through addNotCompiledHit, which drops duplicates
     * of hits already in searchHits. Cancellation is checked on the 21st pair and on every 21st
     * pair after it, throwing OperationCanceledException. Exceptions from reading the document
     * propagate to the caller.
     */
    public static void searchNotCompiledFiles(Set<SearchHit> searchHits, DocumentManager documentManager, FileSynchedAndAvailableManager fileSyncStatus,
            RfProject rfProject, IProject vProject, IReportHitsListener<SearchHit> reportHitsListener, IProgressMonitor monitor,
            String text) throws Exception {
        IdentifierIndexerManager identifierIndexerMgr = IdentifierIndexerManager.getInstance();
        Collection<GreyCodePair> idPairs = identifierIndexerMgr.getIdentifierPairs(vProject, IdentifierIndexer.class, text);
        if (idPairs == null || idPairs.isEmpty()) {
            return;
        }

        int noChecks = 0;
        // Loop through resulted pairs, evaluate them and add them as hits to the search engine
        Map<ParserPath, CodePreprocLineInfo[]> cachedPreprocFileInfo = new HashMap<ParserPath, CodePreprocLineInfo[]>();
        for (GreyCodePair pair : idPairs) {
            // The counter is compared before it is incremented. Values 0 to 19 pass, the check
            // fires when the compared value is 20, and the reset to 0 starts the next run of 21
            // pairs.
            if (noChecks++ == 20) {
                if (monitor.isCanceled()) {
                    throw new OperationCanceledException();
                }
                noChecks = 0;
            }

            addNotCompiledHit(reportHitsListener, pair, searchHits, cachedPreprocFileInfo, documentManager, fileSyncStatus, rfProject, vProject, text);
        }
    }

    private static void addNotCompiledHit(IReportHitsListener<SearchHit> reportHitsListener, GreyCodePair pair,
            Set<SearchHit> searchHits, Map<ParserPath, CodePreprocLineInfo[]> cachedPreprocFileInfo, DocumentManager documentManager,
            FileSynchedAndAvailableManager fileSyncStatus, RfProject rfProject, IProject vProject, String text) throws BadLocationException {
        // Get the line and column information and the file name
        final int lineNo = pair.getLine();
        final int colNo = pair.getColumn();
        final int fileIndex = pair.getFileIndex();
        String fileName;

        // Get and create the resources for this hit
        fileName = IdentifierIndexerManager.getInstance().getFileName(vProject, IdentifierIndexer.class, fileIndex);
        ParserPath parsPath = new ParserPath(fileName);
        if (!fileSyncStatus.isAvailable(parsPath, vProject)) {
            return;
        }
        IDocument document = documentManager.getDocument(parsPath, vProject);
        if (document == null) {
            // No file to add the match
            return;
        }
        IRegion lineInfo = document.getLineInformation(lineNo - 1);
        int start = lineInfo.getOffset();
        final int offset = start + (colNo - 1);
        String strLine = document.get(lineInfo.getOffset(), lineInfo.getLength());
        // Create the Search Hit
        SearchHit hit = new VlogSearchHit(parsPath, lineNo, offset, strLine, text.length(), vProject, null);

        hit.setDescription(" [Not Compiled]");
        // Add contextual information to the hit
        int startWSCount = VlogRfReferencesUtils.countStartWS(strLine);
        if (startWSCount >= 0) {
            hit.setContextInfo(text, offset - start - startWSCount, true);
        }

        // searchHits may be null, in which case no duplicate filtering takes place.
        if (searchHits != null && searchHits.contains(hit)) {
            // A reported hit is available in the compiled content => ignore to avoid duplicates
            return;
        }

        if (isInPreprocessedRegion(rfProject, cachedPreprocFileInfo, parsPath, document, offset)) {
            // Add the hit to the reportHitsListener
            reportHitsListener.addMatch(hit);
        }
    }

    private static boolean isInPreprocessedRegion(RfProject rfProject, Map<ParserPath, CodePreprocLineInfo[]> cachedPreprocFileInfo, ParserPath parsPath,
            IDocument document, int offset) throws BadLocationException {
        // Check if the offset is inside one of the preprocessed code regions (start/end pairs)
        CodePreprocLineInfo[] preprocLineInfos = getPreprocLineInfos(rfProject, cachedPreprocFileInfo, parsPath);
        if (preprocLineInfos == null || preprocLineInfos.length == 0) {
            return false;
        }

        for (int i = 0; i < preprocLineInfos.length; i += 2) {
            // Check if hit occurs in a preproc line
            int preprocOffsetStart2 = document.getLineOffset(preprocLineInfos[i].getLine() - 1) + preprocLineInfos[i].getColumn();

            int preprocOffsetEnd2 = document.getLineOffset(preprocLineInfos[i + 1].getLine() - 1) + preprocLineInfos[i + 1].getColumn();

            if (preprocOffsetStart2 <= offset && offset <= preprocOffsetEnd2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Memoizes preprocessing line info per file. containsKey is used instead of a null check, so a
     * file already known to have no info (a stored null) is not looked up again.
     */
    private static CodePreprocLineInfo[] getPreprocLineInfos(RfProject rfProject, Map<ParserPath, CodePreprocLineInfo[]> cachedPreprocFileInfo,
            ParserPath parsPath) {
        CodePreprocLineInfo[] preprocLineInfos;

        if (cachedPreprocFileInfo.containsKey(parsPath)) {
            preprocLineInfos = cachedPreprocFileInfo.get(parsPath);
        } else {
            CodePreprocFileInfo fileInfo = Utils.getInstance().getPreprocInfo(rfProject, parsPath);
            preprocLineInfos = fileInfo == null ? null : fileInfo.getCodePreprocLineInfo();
            cachedPreprocFileInfo.put(parsPath, preprocLineInfos);
        }
        return preprocLineInfos;
    }

    /**
     * Main entry of the visitor-based search. It builds the five reference visitors from the same
     * arguments and runs the predefined, type or non-type search. It then waits for the comment
     * job. For ports, parameters and design elements it also visits the elaborated instances of
     * the design. Hits reach reportHitsListener through the visitors, and nothing is returned.
     * Exceptions not caught in the helpers propagate, as does InterruptedException from Job.join.
     */
    public static void searchReferences(IReportHitsListener<SearchHit> reportHitsListener, RfProject rfProject, IProject vProject, IProgressMonitor monitor,
            FileSynchedAndAvailableManager fileSyncStatus, boolean collectReadWriteRefs, boolean includeImplicitMembers, boolean collectReferencesForCalls,
            Map<OffsetNamedElementFilePair, MacroCallHitsInfo> currentMacroHits, DocumentManager documentManager, IRfNamedElement searchedElement,
            String searchedId, boolean collectFuncsFromSuperClasses, Map<Integer, List<SearchedElementWrapper>> fileOffsetsToSearchedElem,
            RenameAcrossHierarchyInfo renameInfo, SearchedElementWrapper currentWrapper, RfTypesResolver searchedElemTypesResolver, boolean hasMacros)
            throws Exception {

        // A DummyElement named force_assignments is a special query. It reports force assignments
        // through ForceHidOperatorVisitor and skips the normal search entirely.
        if (searchedElement instanceof DummyElement && "force_assignments".equals(searchedElement.getName())) {
            searchForceAssignments(reportHitsListener, monitor, documentManager, fileSyncStatus, rfProject, vProject);
            return;
        }

        // Search comments in a separate thread
        Job searchCommentsJob = null;
        // Comments are searched only when includeImplicitMembers is set, the preference does not
        // ignore doc comments, and the element is not local to a function or action-block
        // definition. The job is a system job, so Eclipse hides it from progress views. It runs
        // while this thread continues the main search, logs its own errors and always returns OK.
        if (includeImplicitMembers && !PrefConst.getIgnoreJavadocComments() && !isFunctionOrActionBlockDef(searchedElement.getEnclosingScope())) {
            searchCommentsJob = new Job("Searching for references in comments") {

                @Override
                protected IStatus run(IProgressMonitor arg0) {
                    try {
                        long start = System.currentTimeMillis();
                        rfProject.accept(new ReferenceCommentDefElementVisitor(searchedElement, documentManager, rfProject, reportHitsListener,
                                collectReferencesForCalls));
                        long end = System.currentTimeMillis();
                        logDebug("[SEARCH ENGINE: VLOGDT] Searching in JavaDoc via def visitor: " + ((end - start) / 1000.0));

                    } catch (Exception e) {
                        DVTLogger.INSTANCE.logError(e);
                    }

                    return Status.OK_STATUS;
                }

            };
            searchCommentsJob.setSystem(true);
            searchCommentsJob.schedule();
        }

        // The operator, hid-search and named-element visitors all receive this same map object.
        HashMap visitedHits = new HashMap<>();

        ReferenceHidOperatorVisitor hidOperatorVisitorImpl = new ReferenceHidOperatorVisitor(monitor, fileSyncStatus, searchedElement,
                collectFuncsFromSuperClasses, collectReferencesForCalls, vProject, includeImplicitMembers, currentMacroHits, documentManager, collectReadWriteRefs,
                reportHitsListener, fileOffsetsToSearchedElem, renameInfo, currentWrapper, visitedHits, searchedElemTypesResolver, hasMacros);
        ReferenceHidSearchVisitor hidSearchVisitorImpl = new ReferenceHidSearchVisitor(monitor, fileSyncStatus, searchedElement, searchedId,
                collectFuncsFromSuperClasses, collectReferencesForCalls, vProject, includeImplicitMembers, currentMacroHits, documentManager,
                collectReadWriteRefs, reportHitsListener, currentWrapper, visitedHits, searchedElemTypesResolver, hasMacros);
        ReferenceImportExportHidOperatorVisitor importExportHidOperatorVisitor = new ReferenceImportExportHidOperatorVisitor(monitor, fileSyncStatus,
                searchedElement, vProject, includeImplicitMembers, currentMacroHits, documentManager, reportHitsListener, searchedElemTypesResolver, hasMacros);
        ReferenceNamedElementVisitor namedElementVisitorImpl = new ReferenceNamedElementVisitor(monitor, fileSyncStatus, searchedElement,
                collectFuncsFromSuperClasses, collectReadWriteRefs, includeImplicitMembers, vProject, collectReferencesForCalls, currentMacroHits, documentManager,
                reportHitsListener, currentWrapper, visitedHits, searchedElemTypesResolver, hasMacros);
        ReferencePotentialHidVisitor potentialHidVisitorImpl = new ReferencePotentialHidVisitor(monitor, fileSyncStatus, searchedElement, vProject,
                includeImplicitMembers, currentMacroHits, documentManager, reportHitsListener, searchedElemTypesResolver, hasMacros);

        // Only used in debug log messages; "Refactoring" appears when includeImplicitMembers is
        // set.
        String logPrefix = includeImplicitMembers ? "Refactoring" : "Searching";

        // Predefined elements are searched across the whole project through searchProjectHids
        // instead of through a dependency set.
        if (searchedElement.isPredefined()) {
            logDebug("[SEARCH ENGINE: VLOGDT] " + logPrefix + " for predefined " + searchedElement.getKindName() + " '" + searchedElement.getName() + "'");
            searchProjectHids(hidOperatorVisitorImpl, hidSearchVisitorImpl, importExportHidOperatorVisitor, namedElementVisitorImpl, rfProject);
        }
        // Check whether the searched element is a type or local element
        else if (RfSearchUtils.isTypeElement(searchedElement, vProject)) {
            logDebug("[SEARCH ENGINE: VLOGDT] " + logPrefix + " for type " + searchedElement.getKindName() + " '" + searchedElement.getName() + "'");
            searchTypeReferences(searchedElement, importExportHidOperatorVisitor, namedElementVisitorImpl, hidSearchVisitorImpl, rfProject,
                    collectReadWriteRefs, collectFuncsFromSuperClasses);
        } else {
            logDebug("[SEARCH ENGINE: VLOGDT] " + logPrefix + " for non-type " + searchedElement.getKindName() + " '" + searchedElement.getName() + "'");
            searchNonTypeReferences(searchedElement, potentialHidVisitorImpl, hidOperatorVisitorImpl, hidSearchVisitorImpl, namedElementVisitorImpl,
                    importExportHidOperatorVisitor, rfProject, collectReadWriteRefs, collectFuncsFromSuperClasses);
        }

        // Wait for search comment job
        if (searchCommentsJob != null) {
            // Blocks this thread until the comment job finishes, so comment hits are complete
            // before the instance pass runs or the method returns.
            searchCommentsJob.join();
        }
        // The instance pass applies only to ports, parameters and design elements. For a port or
        // parameter the design is its enclosing scope; for a design element it is the element
        // itself.
        if (!RfSearchUtils.isPortOrParameterElement(searchedElement) && !(searchedElement instanceof IRfDesignElement)) {
            return;
        }
        Object parentScope = searchedElement instanceof IRfDesignElement ? searchedElement : searchedElement.getEnclosingScope();
        if (!(parentScope instanceof IRfDesignElement)) {
            return;
        }
        // Instances are looked up in the elaboration memory. The boolean passed is true only for
        // VHDL entities, and Integer.MAX_VALUE is passed as the last argument.
        IRfDesignElement designElem = (IRfDesignElement) parentScope;
        // Visit the instances of the design element
        List<ELInstance> instances = rfProject.getELManager().getMemory().findInstancesOf(designElem,
                designElem.getKind() == IRfNamedElement.ElementKind.VHDL_ENTITY, Integer.MAX_VALUE);
        if (instances == null || instances.isEmpty()) {
            return;
        }
        // Before the instance pass, the operator visitor is put in rename mode and the
        // named-element visitor in full-name mode. The named-element visitor's visited offsets are
        // cleared so offsets seen in the main pass are not skipped now.
        hidOperatorVisitorImpl.enableRenameMode();
        namedElementVisitorImpl.setFullNameMode();
        namedElementVisitorImpl.clearVisitedOffsets();
        for (final ELInstance elInst : instances) {
            if (elInst == null) {
                continue;
            }

            IRfInstanceElement instanceElem = elInst.getElement();
            // Null entries, dummy instances and instance elements that are not RfInstance are
            // skipped.
            if (!(instanceElem instanceof RfInstance) || instanceElem instanceof DummyInstance) {
                continue;
            }

            IRfConfiguration configElem = elInst.getConfiguration();
            IRfConfigurationRule configRule = elInst.getRule();

            // && binds tighter than ||. An instance is visited when it has a non-dummy
            // configuration or any configuration rule; an instance with neither is skipped.
            if (configElem != null && !configElem.isDummyConfig() || configRule != null) {
                // A rule that itself supplies port connections (when searching a port) or
                // parameter overrides (when searching a parameter) causes the instance to be
                // skipped.
                if (configRule != null) {
                    if (searchedElement instanceof IRfPortElement) {
                        List portConnections = configRule.getPortConnections(false, false, false);
                        if (portConnections != null && !portConnections.isEmpty()) {
                            continue;
                        }
                    } else if (RfSearchUtils.isParameterElement(searchedElement)) {
                        Map parameterOverrides = configRule.getParameterOverrides(false, false);
                        if (parameterOverrides != null && !parameterOverrides.isEmpty()) {
                            continue;
                        }
                    }
                }
                instanceElem.visitHidObject(null, hidOperatorVisitorImpl);
                RfInstance instanceToVisit = (RfInstance) instanceElem;
                namedElementVisitorImpl.visit(instanceToVisit);
            }
        }
    }

    /**
     * True when the scope is a function or action-block definition; used to keep local elements
     * out of the comment search.
     */
    private static boolean isFunctionOrActionBlockDef(IRfScopeElement parentScope) {
        return parentScope instanceof RfFunctionDef || parentScope instanceof RfActionBlockDef;
    }

    /**
     * Visits every hid object in the project with ForceHidOperatorVisitor, which reports to the
     * given listener.
     */
    private static void searchForceAssignments(IReportHitsListener<SearchHit> reportHitsListener, IProgressMonitor monitor,
            DocumentManager documentManager, FileSynchedAndAvailableManager fileSyncStatus, RfProject rfProject, IProject vProject) {
        rfProject.visitHidObject(null, new ForceHidOperatorVisitor(monitor, documentManager, fileSyncStatus, reportHitsListener, vProject));
    }

    /**
     * Searches references to a type over its dependency set. Direct library members are visited
     * first, and later visits skip libraries. Packages get dependencies without nested
     * definitions; other types get them with nested definitions. For each dependency, hids are
     * searched and pending matches resolved before import/export operators run. Then the element
     * itself is visited with the named-element visitor, and configurations also have their
     * instance rules visited. Declarations are visited last when collectReadWriteRefs is set.
     */
    static void searchTypeReferences(IRfNamedElement searchedElem, ReferenceImportExportHidOperatorVisitor importExportHidOperatorVisitor,
            ReferenceNamedElementVisitor namedElementVisitor, ReferenceHidSearchVisitor hidSearchVisitor, RfProject rfProject, boolean collectReadWriteRefs,
            boolean collectFuncsFromSuperClasses) throws Exception {
        // Visit library members first, then skip libraries in later visits
        rfProject.visitDirectMembersOfLibraries(namedElementVisitor);
        namedElementVisitor.setSkipLibraries(true);
        Set<IRfNamedElement> dependentElems = null;
        if (searchedElem instanceof RfPackage) {
            dependentElems = getSortedDependencies(searchedElem, rfProject, collectReadWriteRefs, collectFuncsFromSuperClasses, false);
        } else {
            dependentElems = getSortedDependencies(searchedElem, rfProject, collectReadWriteRefs, collectFuncsFromSuperClasses, true);
        }

        logDebug("[SEARCH ENGINE: VLOGDT] Dependencies for type " + searchedElem.getKindName() + " '" + searchedElem.getName() + "' are: "
                + dependentElems);

        // Null entries, which the comparator sorts to the front, are skipped.
        for (IRfNamedElement matchedElem : dependentElems) {
            if (matchedElem == null) {
                continue;
            }

            // Visit members for implicit hids (not found through Hid search)
            matchedElem.visitHidObject(null, hidSearchVisitor);

            // Resolve pending calls to implicit members of the type
            hidSearchVisitor.resolvePendingMatches();

            // Search for all nodes that call static members or use enum elements
            matchedElem.visitHidObject(null, importExportHidOperatorVisitor);

            // A library that is the only dependency is visited in full by the else branch.
            // Otherwise only selected members of searchedElem are visited here, not the library
            // itself.
            if (matchedElem instanceof RfLibrary && dependentElems.size() > 1) {
                // Visit the extern functions and the constraints with multiple declarations of the
                // searched element
                Collection<? extends IRfNamedElement> members = searchedElem.getMembers(true, true);
                if (members == null || members.isEmpty()) {
                    continue;
                }
                for (IRfNamedElement srcMember : members) {
                    if (!(srcMember instanceof RfNamedElement)) {
                        continue;
                    }

                    if (srcMember instanceof RfFunction && ((RfFunction) srcMember).isExtern()) {
                        namedElementVisitor.visit((RfFunction) srcMember);
                    }
                    if (srcMember instanceof RfConstraint && ((RfConstraint) srcMember).getDeclarations().size() > 1) {
                        namedElementVisitor.visit((RfConstraint) srcMember);
                    }
                }
            } else if (matchedElem instanceof RfNamedElement) {
                // Dependencies for this type => visit all object to search the searchedId
                ((RfNamedElement) matchedElem).accept(null, namedElementVisitor);
            }

            // Configurations are also visited rule by rule. Null or empty rule lists, and entries
            // that are not RfConfigurationRule, are skipped.
            if (matchedElem instanceof RfConfiguration) {
                RfConfiguration config = (RfConfiguration) matchedElem;
                Map<ElementPath, List<IRfConfigurationRule>> instRules = config.getInstanceRules();
                if (instRules == null) {
                    continue;
                }

                for (List<IRfConfigurationRule> configRuleList : instRules.values()) {
                    if (configRuleList == null || configRuleList.isEmpty()) {
                        continue;
                    }
                    for (Object origRuleObj : configRuleList) {
                        if (!(origRuleObj instanceof RfConfigurationRule)) {
                            continue;
                        }

                        RfConfigurationRule origConfigRule = (RfConfigurationRule) origRuleObj;
                        namedElementVisitor.visit(origConfigRule);
                    }
                }
            }
        }

        // Search also the declarations
        if (collectReadWriteRefs) {
            logDebug("[SEARCH ENGINE: VLOGDT] Searching for declarations of " + searchedElem.getKindName() + " '" + searchedElem.getName() + "'");
            // collectReferencesForCalls is true only for query elements. In that case
            // collectRelatedElements returns just the element itself.
            visitDeclarationsOf(namedElementVisitor, searchedElem, true, searchedElem instanceof RfSearchQueryElement);
        }
    }

    /**
     * Visits the searched element and its related declarations from collectRelatedElements. The
     * library skipping set earlier is switched off first, so declarations inside libraries are not
     * skipped. Entries that are not RfNamedElement are ignored.
     */
    private static void visitDeclarationsOf(ReferenceNamedElementVisitor namedElementVisitor, IRfNamedElement searchedElem, boolean collectFuncsFromSuperClasses,
            boolean collectReferencesForCalls) {
        List<IRfNamedElement> collectedElems = collectRelatedElements(searchedElem, collectFuncsFromSuperClasses, collectReferencesForCalls);
        if (collectedElems == null || collectedElems.isEmpty()) {
            return;
        }

        namedElementVisitor.setSkipLibraries(false);
        for (Object elemObj : collectedElems) {
            if (!(elemObj instanceof RfNamedElement)) {
                continue;
            }

            RfNamedElement collectedElem = (RfNamedElement) elemObj;
            namedElementVisitor.visit(collectedElem);
        }
    }

    /**
     * Visits the whole project with each visitor in turn: hid search, resolution of its pending
     * matches, hid operators, import/export operators, and finally named elements. A failure while
     * resolving pending matches is logged and does not stop the later passes. A failure in the
     * final named-element pass is logged as well.
     */
    static void searchProjectHids(ReferenceHidOperatorVisitor hidOperatorVisitor, ReferenceHidSearchVisitor hidSearchVisitor,
            ReferenceImportExportHidOperatorVisitor importExportHidOperatorVisitor, ReferenceNamedElementVisitor namedElementVisitor,
            RfProject rfProject) {
        rfProject.visitHidObject(null, hidSearchVisitor);

        try {
            hidSearchVisitor.resolvePendingMatches();
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        rfProject.visitHidObject(null, hidOperatorVisitor);

        rfProject.visitHidObject(null, importExportHidOperatorVisitor);

        try {
            rfProject.accept(namedElementVisitor);
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
    }

    /**
     * Search all dependencies of a non type
     */
    public static void searchNonTypeReferences(IRfNamedElement searchedElem, ReferencePotentialHidVisitor potentialHidVisitorImpl,
            ReferenceHidOperatorVisitor hidOperatorVisitorImpl, ReferenceHidSearchVisitor hidSearchVisitorImpl, ReferenceNamedElementVisitor namedElementVisitor,
            ReferenceImportExportHidOperatorVisitor importExportHidOperatorVisitor, RfProject rfProject, boolean collectReadWriteRefs,
            boolean collectFuncsFromSuperClasses) {

        // Dependencies come without nested definitions. The enclosing scope is then added to the
        // LinkedHashSet, so it is visited last unless it was already in the set.
        Set<IRfNamedElement> dependentElems = getSortedDependencies(searchedElem, rfProject, collectReadWriteRefs, collectFuncsFromSuperClasses, false);
        IRfScopeElement parentElem = searchedElem.getEnclosingScope();

        // Add parent element to visit
        if (parentElem instanceof IRfNamedElement) {
            dependentElems.add((IRfNamedElement) parentElem);
        }
        logDebug("[SEARCH ENGINE VLOGDT] Dependencies for " + searchedElem.getKindName() + " '" + searchedElem.getName() + "' are:\n" + dependentElems);

        // Visit the elements that reference the searched name
        if (parentElem instanceof RfClass || parentElem instanceof RfStruct) {
            // Only members of classes and structs get this extra pass. It covers every element
            // that findElementsReferencingName reports as using the name, visited with the
            // potential-hid visitor.
            Set<IRfNamedElement> arrowReferencers = findElementsReferencingName(searchedElem.getName(), rfProject);
            if (arrowReferencers != null) {
                for (IRfNamedElement resolvedRef : arrowReferencers) {
                    resolvedRef.visitHidObject(null, potentialHidVisitorImpl);
                }
            }
        }

        // For type parameters and parameters, direct library members are visited once up front,
        // and libraries are skipped in the per-dependency visits that follow.
        if (isTypeOrParameterField(searchedElem)) {
            // Visit library members first, then skip libraries in later visits
            rfProject.visitDirectMembersOfLibraries(namedElementVisitor);
            namedElementVisitor.setSkipLibraries(true);
        }
        // Import/export operators are checked only when the element's enclosing scope is a
        // package.
        boolean insidePackage = parentElem instanceof IRfPackageElement;

        // For all dependent elements, call the visitor's visit function
        for (IRfNamedElement matchedElem : dependentElems) {
            // Entries that are not RfNamedElement, including null ones sorted to the front, are
            // skipped.
            if (!(matchedElem instanceof RfNamedElement)) {
                continue;
            }

            // A hid (thing that references another element)
            matchedElem.visitHidObject(null, hidOperatorVisitorImpl);

            matchedElem.visitHidObject(null, hidSearchVisitorImpl);

            // Cancellation is rethrown so it stops the whole search. Any other failure while
            // resolving pending matches is logged, and the loop moves to the next dependency.
            try {
                hidSearchVisitorImpl.resolvePendingMatches();
            } catch (OperationCanceledException e) {
                throw e;
            } catch (Exception e) {
                DVTLogger.INSTANCE.logError(e);
            }

            if (insidePackage) {
                // Search also for references of enum elements found inside the package
                matchedElem.visitHidObject(null, importExportHidOperatorVisitor);
            }

            ((RfNamedElement) matchedElem).accept(null, namedElementVisitor);
        }

        if (collectReadWriteRefs) {
            // Search also the declarations
            visitDeclarationsOf(namedElementVisitor, searchedElem, true, collectFuncsFromSuperClasses);
            logDebug("[SEARCH ENGINE: VLOGDT] Searching for declarations of " + searchedElem.getKindName() + " '" + searchedElem.getName() + "'");
        }
    }

    /**
     * Collects, in visit order, elements whose exact runtime class is in
     * CLOSEST_TYPE_CONTAINER_FOR_REFERENCES and that report a reference to the name. getClass is
     * compared exactly, so subclasses of the listed classes do not qualify. The lambda returns
     * false for a collected element and true otherwise.
     */
    private static Set<IRfNamedElement> findElementsReferencingName(final String searchedName, RfProject rfProject) {
        final Set<IRfNamedElement> arrowReferencers = new LinkedHashSet<>();
        rfProject.accept(elem -> {
            if (CLOSEST_TYPE_CONTAINER_FOR_REFERENCES.contains(elem.getClass())
                    && elem.hasReferenceToIdentifierName(searchedName)) {
                arrowReferencers.add(elem);
                return false;
            }
            return true;
        });
        return arrowReferencers;
    }

    /**
     * True for RfFields that are type parameters, parameters, or parameters without a data type.
     */
    private static boolean isTypeOrParameterField(IRfNamedElement searchedElem) {
        if (!(searchedElem instanceof RfField)) {
            return false;
        }

        RfField field = (RfField) searchedElem;
        return field.isTypeParameter() || field.isParameter() || field.isParameterNoDataType();
    }

    /**
     * Fetches dependencies from SearchDependencyContainer and returns them ordered by file
     * location. The result is a new LinkedHashSet, so the order is kept and later add calls append
     * at the end. The comparator puts null first and elements without a file last. Files are
     * ordered by their OS path string, e.g. /a/b.sv before /a/c.sv. Collections.sort is stable, so
     * elements in the same file keep the order in which the container's set iterated them.
     */
    public static Set<IRfNamedElement> getSortedDependencies(IRfNamedElement originalDef, IRfSingleLangProject rfProject,
            boolean collectReadWriteRefs, boolean collectFuncsFromSuperClasses, boolean addNestedDefs) {

        Set<IRfNamedElement> resultSet = SearchDependencyContainer.findDependencies(originalDef, rfProject, collectReadWriteRefs,
                collectFuncsFromSuperClasses, addNestedDefs, true);

        List<IRfNamedElement> resultList = new ArrayList<IRfNamedElement>(resultSet);

        // Sort based on file location (alphabetically); null elements go first and elements
        // without a file go last.
        Collections.sort(resultList, new Comparator<IRfNamedElement>() {
            @Override
            public int compare(IRfNamedElement o1, IRfNamedElement o2) {

                if (o1 == null) {
                    if (o2 == null) {
                        return 0;
                    }
                    return -1;
                }

                if (o2 == null) {
                    return 1;
                }

                IResource o1File = o1.getFileAdapter();
                IResource o2File = o2.getFileAdapter();

                if (o1File == null) {
                    if (o2File == null) {
                        return 0;
                    }
                    return 1;
                }

                if (o2File == null) {
                    return -1;
                }

                int fileCompare = o1File.getLocation().toOSString().compareTo(o2File.getLocation().toOSString());
                return fileCompare;
            }
        });

        Set<IRfNamedElement> result = new LinkedHashSet<IRfNamedElement>();
        result.addAll(resultList);
        return result;
    }

    /**
     * Returns the macro-call argument hits for the searched element at one offset in one file.
     * Results are memoized in currentMacroHits, keyed by offset, element and file. On a miss, the
     * call text at offset is matched against the element's name, and each match is resolved at its
     * end offset. With hasMacros set, no matches are resolved, but an entry with the trimmed text
     * and an empty list is still cached. Null means no call text could be read, and nothing is
     * cached then.
     */
    public static MacroCallHitsInfo getMacroCallHits(boolean collectFuncsFromSuperClass, IRfNamedElement searchedElem, RfTypesResolver typesResolver,
            RfProject rfProject, Map<OffsetNamedElementFilePair, MacroCallHitsInfo> currentMacroHits, int offset,
            ParserPath vFile, IDocument file, Map<RfFunction, LinkedHashSet<RfClass>> searchedFuncFamilies, boolean hasMacros) {
        OffsetNamedElementFilePair namedElementOffsetPair = new OffsetNamedElementFilePair(offset, searchedElem, vFile);
        MacroCallHitsInfo hitsInfo = currentMacroHits.get(namedElementOffsetPair);
        if (hitsInfo == null) {
            MacroCallSearchStatus macroCallMatch = createMacroCallSearch(searchedElem, rfProject, file, vFile, offset);
            if (macroCallMatch == null) {
                return null;
            }

            Matcher callMatcher = macroCallMatch.getMatcher();

            List<MacroCallParameterHit> callHits = new ArrayList<MacroCallParameterHit>();
            if (!hasMacros) {
                while (callMatcher.find()) {
                    // Get the start and end for the replace
                    int replacementRangeStart = callMatcher.start();
                    int replacementRangeEnd = callMatcher.end();
                    // Resolve the element found at the end of the match
                    RfWNamedElementAndScope foundResolution = RfBatchUtils.resolveElementAtPath(rfProject, vFile, file, offset + replacementRangeEnd, null, false,
                            true, null);
                    if (foundResolution == null) {
                        continue;
                    }
                    IRfNamedElement originalNamedElement = foundResolution.getIRfNamedElement();

                    boolean equals = true;
                    if (searchedElem instanceof RfFunction && originalNamedElement instanceof RfFunction) {
                        RfFunction searchedFunc = (RfFunction) searchedElem;
                        RfFunction originalFunc = (RfFunction) originalNamedElement;

                        LinkedHashSet<RfClass> searchedFunctionFamily = getClassFamilyCached(searchedFunc, searchedFuncFamilies);
                        RfTypesResolver originalTypesResolver = RfTypesResolver.forProject(foundResolution.resolveAssocElement(), rfProject, 8);

                        SearchMatchKindsWrapper computeEquals = searchedFunc.computeEquals(typesResolver, originalFunc, originalTypesResolver,
                                searchedFunctionFamily);
                        equals = computeEquals.isAcceptable();
                    } else {
                        equals = searchedElem.checkEquals(originalNamedElement);
                    }
                    // Without collectFuncsFromSuperClass only equal elements are kept. With it,
                    // every name match that resolves to some element is kept. Functions are
                    // compared through computeEquals using the searched function's cached class
                    // family.
                    if (!equals && !collectFuncsFromSuperClass) {
                        // Searching the exact name for element. Filter element that have different
                        // decl scope
                        continue;
                    }

                    // Each hit stores the matched text and its start shifted by offset. A match
                    // spanning 12 to 15 with offset 300 yields a three-character text at position
                    // 312.
                    final MacroCallParameterHit macroParamHit = new MacroCallParameterHit(
                            macroCallMatch.getText().substring(replacementRangeStart, replacementRangeEnd), offset + replacementRangeStart);
                    callHits.add(macroParamHit);
                }
            }
            hitsInfo = new MacroCallHitsInfo(callHits, macroCallMatch.getText().trim());
            currentMacroHits.put(namedElementOffsetPair, hitsInfo);
        }
        return hitsInfo;
    }

    /**
     * Asks RfBatchUtils for the call region at offset, passing MAX_SEARCH_REGION_LENGTH, then
     * prepares a multiline matcher over that text. Null is returned when there is no region or the
     * document read fails; the failure is logged. Names starting with "$" are matched literally,
     * so the dollar sign is not read as an anchor. Other names are wrapped in word boundaries, so
     * searching foo finds one match in `M(foo, foobar)` and none inside foobar.
     */
    private static MacroCallSearchStatus createMacroCallSearch(IRfNamedElement searchedElem, RfProject rfProject, IDocument file, ParserPath vFile, int offset) {
        // Get string to search
        IRegion searchRegion = RfBatchUtils.getCallRegionWithArgs(rfProject, vFile, file, offset, MAX_SEARCH_REGION_LENGTH, true, false);
        if (searchRegion == null) {
            return null;
        }

        String text = null;
        try {
            text = file.get(searchRegion.getOffset(), searchRegion.getLength());
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
            return null;
        }

        if (text == null) {
            return null;
        }

        String elementName = "";
        int flags = Pattern.MULTILINE;
        if (searchedElem.getName().startsWith("$")) {
            elementName = searchedElem.getName();
            flags |= Pattern.LITERAL;
        } else {
            elementName = "\\b" + searchedElem.getName() + "\\b";
        }

        // Search
        Pattern callPattern = Pattern.compile(elementName, flags);
        Matcher callMatcher = callPattern.matcher(text);
        return new MacroCallSearchStatus(callMatcher, text, searchedElem, offset);
    }

    /**
     * Tells whether a hid occurrence sits on a declaration of the searched element in this file.
     * It matches when a declaration's start line equals the occurrence's line, or when the line of
     * the declaration's end offset equals the line where the name ends. startLine gets one added
     * for comparison with getStartLine, while endLineNo is compared with another getLineOfOffset
     * value and keeps that numbering. Bad offsets are logged and give false.
     */
    public static boolean occurrenceMatchesDeclaration(HidOccurrence hidOcc, IRfNamedElement searchedElem, IRfNamedElement namedElem, ParserPath vFile,
            IDocument file) {

        try {
            if (searchedElem == null) {
                return false;
            }
            int startLine = file.getLineOfOffset(hidOcc.getOffset()) + 1;
            int endLineNo = file.getLineOfOffset(hidOcc.getOffset() + searchedElem.getName().length());

            IRfDefElement vDef = searchedElem.getDeclaration();
            if (vDef == null) {
                return false;
            }

            // When namedElem is a different element, a field whose scope is a modport or clocking
            // block never matches its declaration.
            if (searchedElem != namedElem && searchedElem instanceof RfField) {
                IRfScopeElement parent = searchedElem.getEnclosingScope();
                if (parent instanceof RfModport || parent instanceof RfClockingBlock) {
                    return false;
                }
            }

            if (searchedElem instanceof RfNamedElement) {
                Collection<? extends IRfDefElement> declarations = ((RfNamedElement) searchedElem).getDeclarations();
                if (declarations == null) {
                    return false;
                }
                // A null entry among the declarations ends the check with false rather than being
                // skipped.
                for (IRfDefElement vdefElem : declarations) {
                    if (vdefElem == null) {
                        return false;
                    }
                    if (vdefElem.getDefFile() != null && vdefElem.getDefFile().getParserPath().equals(vFile)) {
                        if (vdefElem.getStartLine() == startLine || file.getLineOfOffset(vdefElem.getEndOffset()) == endLineNo) {
                            return true;
                        }
                    }
                }
                return false;
            } else {
                if (vDef.getDefFile() != null && vDef.getDefFile().getParserPath().equals(vFile)) {
                    if (vDef.getStartLine() == startLine || file.getLineOfOffset(vDef.getEndOffset()) == endLineNo) {
                        return true;
                    }
                }
            }
            return false;
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return false;
    }

    /**
     * Shortcut for checkNameConflicts with mergeConflictsAndDuplicates off. Direct clashes then
     * carry conflict lists only when showConflictsAtTop is set.
     */
    public static IStatus checkNewName(String newName, IProject vProject, IRfNamedElement searchedElement, IRfNamedElement enclosingScope, boolean showConflictsAtTop) {
        return checkNameConflicts(newName, vProject, searchedElement, enclosingScope, showConflictsAtTop, false);
    }

    /**
     * Validates a new name against names visible from enclosingScope and returns the first problem
     * found, or OK. For each kind, the lookup with arguments 1, 1 is treated as a direct clash and
     * the lookup with 1, 3 as a shadowing candidate. A clash gives a NameConflictStatus carrying
     * the conflicts when showConflictsAtTop or mergeConflictsAndDuplicates is set, typed
     * NAME_CONFLICT or DUPLICATE. Otherwise a plain error Status is returned. A scope that is not
     * an RfNamedElement always passes.
     */
    public static IStatus checkNameConflicts(String newName, IProject vProject, IRfNamedElement searchedElement, IRfNamedElement enclosingScope,
            boolean showConflictsAtTop, boolean mergeConflictsAndDuplicates) {
        if (!(enclosingScope instanceof RfNamedElement)) {
            return Status.OK_STATUS;
        }

        // A type-like element is checked against all seven kinds of type names in this order: type
        // aliases, classes, cover groups, interfaces, programs, modules and modports. The first
        // clash or shadowing found is returned.
        if (searchedElement instanceof RfTypeAlias || searchedElement instanceof RfClass || searchedElement instanceof RfCovergroup
                || searchedElement instanceof RfInterface || searchedElement instanceof RfProgram || searchedElement instanceof RfModule
                || searchedElement instanceof RfModport) {

            List<? extends IRfNamedElement> res = ((RfNamedElement) enclosingScope).getTypeAliasesWithPrefix(newName, 1, 1, IRfNamedElement.AccessModifier.SHOW_PROTECTED);
            if (res != null && !res.isEmpty()) {
                if (showConflictsAtTop || mergeConflictsAndDuplicates) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt", "There is already a type with this name in this package.",
                            showConflictsAtTop ? NameConflictStatusType.NAME_CONFLICT : NameConflictStatusType.DUPLICATE);
                    status.setConflicts(res);
                    return status;
                }
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", "There is already a type with this name in this package.");
            }

            res = ((RfNamedElement) enclosingScope).getTypeAliasesWithPrefix(newName, 1, 3, IRfNamedElement.AccessModifier.SHOW_PROTECTED);
            if (res != null && !res.isEmpty()) {
                IRfNamedElement conflict = res.get(0);
                // Shadowing is reported when showConflictsAtTop differs from isInEnclosingScope.
                // At the top, a conflict outside the element's scope chain counts; otherwise only
                // one inside it counts. Only the first result is examined, but every result is
                // attached to the status.
                if (showConflictsAtTop && !VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict) || !showConflictsAtTop
                        && VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict)) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("{0} ''{1}'' shadows {2} ''{3}''.",
                                    new Object[] { VlogRfReferencesUtils.capitalize(VlogRfReferencesUtils.capitalize(searchedElement.getKindName())),
                                            searchedElement.getFullNameLabel(), conflict.getKindName(), conflict.getFullNameLabel() }),
                            NameConflictStatusType.SHADOWS);
                    status.setConflicts(res);
                    return status;
                }
            }

            res = ((RfNamedElement) enclosingScope).getClassesWithPrefix(newName, 1, 1);
            if (res != null && !res.isEmpty()) {
                if (showConflictsAtTop || mergeConflictsAndDuplicates) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt", "There is already a class with this name in this package.",
                            showConflictsAtTop ? NameConflictStatusType.NAME_CONFLICT : NameConflictStatusType.DUPLICATE);
                    status.setConflicts(res);
                    return status;
                }
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", "There is already a class with this name in this package.");
            }
            res = ((RfNamedElement) enclosingScope).getClassesWithPrefix(newName, 1, 3);
            if (res != null && !res.isEmpty()) {
                IRfNamedElement conflict = res.get(0);
                if (showConflictsAtTop && !VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict) || !showConflictsAtTop
                        && VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict)) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("{0} ''{1}'' shadows {2} ''{3}''.",
                                    new Object[] { VlogRfReferencesUtils.capitalize(searchedElement.getKindName()), searchedElement.getFullNameLabel(),
                                            conflict.getKindName(), conflict.getFullNameLabel() }),
                            NameConflictStatusType.SHADOWS);
                    status.setConflicts(res);
                    return status;
                }
            }

            res = ((RfNamedElement) enclosingScope).getCovergroupsWithPrefix(newName, 1, 1);
            if (res != null && !res.isEmpty()) {
                if (showConflictsAtTop || mergeConflictsAndDuplicates) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            "There is already a cover group with this name in this package.",
                            showConflictsAtTop ? NameConflictStatusType.NAME_CONFLICT : NameConflictStatusType.DUPLICATE);
                    status.setConflicts(res);
                    return status;
                }
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", "There is already a cover group with this name in this package.");
            }
            res = ((RfNamedElement) enclosingScope).getCovergroupsWithPrefix(newName, 1, 3);
            if (res != null && !res.isEmpty()) {
                IRfNamedElement conflict = res.get(0);
                if (showConflictsAtTop && !VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict) || !showConflictsAtTop
                        && VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict)) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("{0} ''{1}'' shadows {2} ''{3}''.",
                                    new Object[] { VlogRfReferencesUtils.capitalize(searchedElement.getKindName()), searchedElement.getFullNameLabel(),
                                            conflict.getKindName(), conflict.getFullNameLabel() }),
                            NameConflictStatusType.SHADOWS);
                    status.setConflicts(res);
                    return status;
                }
            }

            res = ((RfNamedElement) enclosingScope).getInterfacesWithPrefix(newName, 1, 1);
            if (res != null && !res.isEmpty()) {
                if (showConflictsAtTop || mergeConflictsAndDuplicates) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt", "There is already an interface with this name in this package.",
                            showConflictsAtTop ? NameConflictStatusType.NAME_CONFLICT : NameConflictStatusType.DUPLICATE);
                    status.setConflicts(res);
                    return status;
                }
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", "There is already an interface with this name in this package.");
            }
            res = ((RfNamedElement) enclosingScope).getInterfacesWithPrefix(newName, 1, 3);
            if (res != null && !res.isEmpty()) {
                IRfNamedElement conflict = res.get(0);
                if (showConflictsAtTop && !VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict) || !showConflictsAtTop
                        && VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict)) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("{0} ''{1}'' shadows {2} ''{3}''.",
                                    new Object[] { VlogRfReferencesUtils.capitalize(searchedElement.getKindName()), searchedElement.getFullNameLabel(),
                                            conflict.getKindName(), conflict.getFullNameLabel() }),
                            NameConflictStatusType.SHADOWS);
                    status.setConflicts(res);
                    return status;
                }
            }

            res = ((RfNamedElement) enclosingScope).getProgramsWithPrefix(newName, 1, 1);
            if (res != null && !res.isEmpty()) {
                if (showConflictsAtTop || mergeConflictsAndDuplicates) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt", "There is already a program with this name in this package.",
                            showConflictsAtTop ? NameConflictStatusType.NAME_CONFLICT : NameConflictStatusType.DUPLICATE);
                    status.setConflicts(res);
                    return status;
                }
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", "There is already a program with this name in this package.");
            }
            res = ((RfNamedElement) enclosingScope).getProgramsWithPrefix(newName, 1, 3);
            if (res != null && !res.isEmpty()) {
                IRfNamedElement conflict = res.get(0);
                if (showConflictsAtTop && !VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict) || !showConflictsAtTop
                        && VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict)) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("{0} ''{1}'' shadows {2} ''{3}''.",
                                    new Object[] { VlogRfReferencesUtils.capitalize(searchedElement.getKindName()), searchedElement.getFullNameLabel(),
                                            conflict.getKindName(), conflict.getFullNameLabel() }),
                            NameConflictStatusType.SHADOWS);
                    status.setConflicts(res);
                    return status;
                }
            }

            res = ((RfNamedElement) enclosingScope).getModulesWithPrefix(newName, 1, 1);
            if (res != null && !res.isEmpty()) {
                if (showConflictsAtTop || mergeConflictsAndDuplicates) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt", "There is already a module with this name in this package.",
                            showConflictsAtTop ? NameConflictStatusType.NAME_CONFLICT : NameConflictStatusType.DUPLICATE);
                    status.setConflicts(res);
                    return status;
                }
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", "There is already a module with this name in this package.");
            }
            res = ((RfNamedElement) enclosingScope).getModulesWithPrefix(newName, 1, 3);
            if (res != null && !res.isEmpty()) {
                IRfNamedElement conflict = res.get(0);
                if (showConflictsAtTop && !VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict) || !showConflictsAtTop
                        && VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict)) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("{0} ''{1}'' shadows {2} ''{3}''.",
                                    new Object[] { VlogRfReferencesUtils.capitalize(searchedElement.getKindName()), searchedElement.getFullNameLabel(),
                                            conflict.getKindName(), conflict.getFullNameLabel() }),
                            NameConflictStatusType.SHADOWS);
                    status.setConflicts(res);
                    return status;
                }
            }

            res = ((RfNamedElement) enclosingScope).getModportsWithPrefix(newName, 1, 1);
            if (res != null && !res.isEmpty()) {
                if (showConflictsAtTop || mergeConflictsAndDuplicates) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt", "There is already a modport with this name in this package.",
                            showConflictsAtTop ? NameConflictStatusType.NAME_CONFLICT : NameConflictStatusType.DUPLICATE);
                    status.setConflicts(res);
                    return status;
                }
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", "There is already a modport with this name in this package.");
            }
            res = ((RfNamedElement) enclosingScope).getModportsWithPrefix(newName, 1, 3);
            if (res != null && !res.isEmpty()) {
                IRfNamedElement conflict = res.get(0);
                if (showConflictsAtTop && !VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict) || !showConflictsAtTop
                        && VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict)) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("{0} ''{1}'' shadows {2} ''{3}''.",
                                    new Object[] { VlogRfReferencesUtils.capitalize(searchedElement.getKindName()), searchedElement.getFullNameLabel(),
                                            conflict.getKindName(), conflict.getFullNameLabel() }),
                            NameConflictStatusType.SHADOWS);
                    status.setConflicts(res);
                    return status;
                }
            }

            return Status.OK_STATUS;
        } else if (searchedElement instanceof RfFunction) {
            if (!(enclosingScope instanceof RfNamedElement)) {
                return Status.OK_STATUS;
            }

            List<? extends IRfNamedElement> functionsConflicts = ((RfNamedElement) enclosingScope).getFunctionsWithPrefix(newName, 1, 1,
                    IRfNamedElement.AccessModifier.SHOW_PROTECTED);
            if (functionsConflicts != null && !functionsConflicts.isEmpty()) {
                if (showConflictsAtTop || mergeConflictsAndDuplicates) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("There is already {0} with this name.", "a function"),
                            showConflictsAtTop ? NameConflictStatusType.NAME_CONFLICT : NameConflictStatusType.DUPLICATE);
                    status.setConflicts(functionsConflicts);
                    return status;
                }
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", MessageFormat.format("There is already {0} with this name.", "a function"));
            }

            List<? extends IRfNamedElement> tasksConflicts = ((RfNamedElement) enclosingScope).getTasksWithPrefix(newName, 1, 1,
                    IRfNamedElement.AccessModifier.SHOW_PROTECTED);
            if (tasksConflicts != null && !tasksConflicts.isEmpty()) {
                if (showConflictsAtTop || mergeConflictsAndDuplicates) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("There is already {0} with this name.", "a task"),
                            showConflictsAtTop ? NameConflictStatusType.NAME_CONFLICT : NameConflictStatusType.DUPLICATE);
                    status.setConflicts(tasksConflicts);
                    return status;
                }
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", MessageFormat.format("There is already {0} with this name.", "a task"));
            }

            // tasksConflicts is reused here for the function shadowing lookup.
            tasksConflicts = ((RfNamedElement) enclosingScope).getFunctionsWithPrefix(newName, 1, 3, IRfNamedElement.AccessModifier.SHOW_PROTECTED);
            if (tasksConflicts != null && !tasksConflicts.isEmpty()) {
                IRfNamedElement conflict = tasksConflicts.get(0);
                if (showConflictsAtTop && !VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict) || !showConflictsAtTop
                        && VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict)) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("{0} ''{1}'' shadows {2} ''{3}''.",
                                    new Object[] { VlogRfReferencesUtils.capitalize(searchedElement.getKindName()), searchedElement.getFullNameLabel(),
                                            conflict.getKindName(), conflict.getFullNameLabel() }),
                            NameConflictStatusType.SHADOWS);
                    status.setConflicts(tasksConflicts);
                    return status;
                }
            }

            tasksConflicts = ((RfNamedElement) enclosingScope).getTasksWithPrefix(newName, 1, 3, IRfNamedElement.AccessModifier.SHOW_PROTECTED);
            if (tasksConflicts != null && !tasksConflicts.isEmpty()) {
                IRfNamedElement conflict = tasksConflicts.get(0);
                if (showConflictsAtTop && !VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict) || !showConflictsAtTop
                        && VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict)) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("{0} ''{1}'' shadows {2} ''{3}''.",
                                    new Object[] { VlogRfReferencesUtils.capitalize(searchedElement.getKindName()), searchedElement.getFullNameLabel(),
                                            conflict.getKindName(), conflict.getFullNameLabel() }),
                            NameConflictStatusType.SHADOWS);
                    status.setConflicts(tasksConflicts);
                    return status;
                }
            }

            return Status.OK_STATUS;
        } else if (searchedElement instanceof RfCoverpoint) {
            // Coverpoints are checked only against other coverpoints, using the same
            // clash-then-shadowing pattern.
            List<? extends IRfNamedElement> res = ((RfNamedElement) enclosingScope).getCoverpointsWithPrefix(newName, 1, 1);
            if (res != null && !res.isEmpty()) {
                if (showConflictsAtTop || mergeConflictsAndDuplicates) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("There is already {0} with this name.", "a coverpoint"),
                            showConflictsAtTop ? NameConflictStatusType.NAME_CONFLICT : NameConflictStatusType.DUPLICATE);
                    status.setConflicts(res);
                    return status;
                }
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", MessageFormat.format("There is already {0} with this name.", "a coverpoint"));
            }

            res = ((RfNamedElement) enclosingScope).getCoverpointsWithPrefix(newName, 1, 3);
            if (res != null && !res.isEmpty()) {
                IRfNamedElement conflict = res.get(0);
                if (showConflictsAtTop && !VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict) || !showConflictsAtTop
                        && VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict)) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("{0} ''{1}'' shadows {2} ''{3}''.",
                                    new Object[] { VlogRfReferencesUtils.capitalize(searchedElement.getKindName()), searchedElement.getFullNameLabel(),
                                            conflict.getKindName(), conflict.getFullNameLabel() }),
                            NameConflictStatusType.SHADOWS);
                    status.setConflicts(res);
                    return status;
                }
            }

            return Status.OK_STATUS;
        } else if (searchedElement instanceof RfChecker) {
            // Checkers are checked only against other checkers, using the same
            // clash-then-shadowing pattern.
            List<? extends IRfNamedElement> res = ((RfNamedElement) enclosingScope).getCheckersWithPrefix(newName, 1, 1);
            if (res != null && !res.isEmpty()) {
                if (showConflictsAtTop || mergeConflictsAndDuplicates) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("There is already {0} with this name.", "a checker"),
                            showConflictsAtTop ? NameConflictStatusType.NAME_CONFLICT : NameConflictStatusType.DUPLICATE);
                    status.setConflicts(res);
                    return status;
                }
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", MessageFormat.format("There is already {0} with this name.", "a checker"));
            }

            res = ((RfNamedElement) enclosingScope).getCheckersWithPrefix(newName, 1, 3);
            if (res != null && !res.isEmpty()) {
                IRfNamedElement conflict = res.get(0);
                if (showConflictsAtTop && !VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict) || !showConflictsAtTop
                        && VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict)) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("{0} ''{1}'' shadows {2} ''{3}''.",
                                    new Object[] { VlogRfReferencesUtils.capitalize(searchedElement.getKindName()), searchedElement.getFullNameLabel(),
                                            conflict.getKindName(), conflict.getFullNameLabel() }),
                            NameConflictStatusType.SHADOWS);
                    status.setConflicts(res);
                    return status;
                }
            }

            return Status.OK_STATUS;
        } else if (searchedElement instanceof RfPropertySequence) {
            // Property and sequence lookups are filtered by the element's kind. The message calls
            // kind 1 a property, kind 2 a sequence, and any other kind an element.
            short kind = ((RfPropertySequence) searchedElement).getKind();
            final String what = kind == 1 ? "a property" : (kind == 2 ? "a sequence" : " an element");

            List<? extends IRfNamedElement> res = ((RfNamedElement) enclosingScope).getPropertiesSequencesWithPrefix(newName, kind, 1, 1);
            if (res != null && !res.isEmpty()) {
                if (showConflictsAtTop || mergeConflictsAndDuplicates) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("There is already {0} with this name.", what),
                            showConflictsAtTop ? NameConflictStatusType.NAME_CONFLICT : NameConflictStatusType.DUPLICATE);
                    status.setConflicts(res);
                    return status;
                }
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", MessageFormat.format("There is already {0} with this name.", what));
            }

            res = ((RfNamedElement) enclosingScope).getPropertiesSequencesWithPrefix(newName, kind, 1, 3);
            if (res != null && !res.isEmpty()) {
                IRfNamedElement conflict = res.get(0);
                if (showConflictsAtTop && !VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict) || !showConflictsAtTop
                        && VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict)) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("{0} ''{1}'' shadows {2} ''{3}''.",
                                    new Object[] { VlogRfReferencesUtils.capitalize(searchedElement.getKindName()), searchedElement.getFullNameLabel(),
                                            conflict.getKindName(), conflict.getFullNameLabel() }),
                            NameConflictStatusType.SHADOWS);
                    status.setConflicts(res);
                    return status;
                }
            }

            return Status.OK_STATUS;
        } else if (searchedElement instanceof RfField) {
            if (!(enclosingScope instanceof RfNamedElement)) {
                return Status.OK_STATUS;
            }

            List<? extends IRfNamedElement> res = ((RfNamedElement) enclosingScope).getEnumElementsWithPrefix(newName, 1, 1);
            if (res != null && !res.isEmpty()) {
                if (showConflictsAtTop || mergeConflictsAndDuplicates) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("There is already {0} with this name.", "an enum element"),
                            showConflictsAtTop ? NameConflictStatusType.NAME_CONFLICT : NameConflictStatusType.DUPLICATE);
                    status.setConflicts(res);
                    return status;
                }
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", MessageFormat.format("There is already {0} with this name.", "an enum element"));
            }

            List<? extends IRfNamedElement> fieldsConflicts = ((RfNamedElement) enclosingScope).getFieldsWithPrefix(newName, 1, 1,
                    IRfNamedElement.AccessModifier.SHOW_PROTECTED);
            if (fieldsConflicts != null && !fieldsConflicts.isEmpty()) {
                if (showConflictsAtTop || mergeConflictsAndDuplicates) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("There is already {0} with this name.", "a field"),
                            showConflictsAtTop ? NameConflictStatusType.NAME_CONFLICT : NameConflictStatusType.DUPLICATE);
                    status.setConflicts(fieldsConflicts);
                    return status;
                }
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", MessageFormat.format("There is already {0} with this name.", "a field"));
            }

            List<? extends IRfNamedElement> varsConflicts = ((RfNamedElement) enclosingScope).getVarsWithPrefix(-1, newName, 1);
            if (varsConflicts != null && !varsConflicts.isEmpty()) {
                if (showConflictsAtTop || mergeConflictsAndDuplicates) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("There is already {0} with this name.", "a variable"),
                            showConflictsAtTop ? NameConflictStatusType.NAME_CONFLICT : NameConflictStatusType.DUPLICATE);
                    status.setConflicts(varsConflicts);
                    return status;
                }
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", MessageFormat.format("There is already {0} with this name.", "a variable"));
            }

            List<? extends IRfNamedElement> argumentConflicts = ((RfNamedElement) enclosingScope).getArgumentsWithPrefix(newName, 1);
            if (argumentConflicts != null && !argumentConflicts.isEmpty()) {
                if (showConflictsAtTop || mergeConflictsAndDuplicates) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("There is already {0} with this name.", "an argument"),
                            showConflictsAtTop ? NameConflictStatusType.NAME_CONFLICT : NameConflictStatusType.DUPLICATE);
                    status.setConflicts(argumentConflicts);
                    return status;
                }
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", MessageFormat.format("There is already {0} with this name.", "an argument"));
            }

            argumentConflicts = ((RfNamedElement) enclosingScope).getParametersWithPrefix(newName, 128, 1, 1);
            if (argumentConflicts != null && !argumentConflicts.isEmpty()) {
                if (showConflictsAtTop || mergeConflictsAndDuplicates) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("There is already {0} with this name.", "a parameter"),
                            showConflictsAtTop ? NameConflictStatusType.NAME_CONFLICT : NameConflictStatusType.DUPLICATE);
                    status.setConflicts(argumentConflicts);
                    return status;
                }
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", MessageFormat.format("There is already {0} with this name.", "a parameter"));
            }

            res = ((RfNamedElement) enclosingScope).getFieldsWithPrefix(newName, 1, 3, IRfNamedElement.AccessModifier.SHOW_PROTECTED);
            if (res != null && !res.isEmpty()) {
                RfField conflict = (RfField) res.get(0);
                if (showConflictsAtTop && !VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict) || !showConflictsAtTop
                        && VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict)) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("{0} ''{1}'' shadows {2} ''{3}''.",
                                    new Object[] { VlogRfReferencesUtils.capitalize(searchedElement.getKindName()), searchedElement.getFullNameLabel(),
                                            conflict.getKindName(), conflict.getFullNameLabel() }),
                            NameConflictStatusType.SHADOWS);
                    status.setConflicts(res);
                    return status;
                }
            }

            res = ((RfNamedElement) enclosingScope).getParametersWithPrefix(newName, 128, 1, 3);
            if (res != null && !res.isEmpty()) {
                RfField conflict = (RfField) res.get(0);
                if (showConflictsAtTop && !VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict) || !showConflictsAtTop
                        && VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict)) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("{0} ''{1}'' shadows {2} ''{3}''.",
                                    new Object[] { VlogRfReferencesUtils.capitalize(searchedElement.getKindName()), searchedElement.getFullNameLabel(),
                                            conflict.getKindName(), conflict.getFullNameLabel() }),
                            NameConflictStatusType.SHADOWS);
                    status.setConflicts(res);
                    return status;
                }
            }

            res = ((RfNamedElement) enclosingScope).getEnumElementsWithPrefix(newName, 1, 3);
            if (res != null && !res.isEmpty()) {
                // Report a shadowing warning only
                RfField conflict = (RfField) res.get(0);
                if (showConflictsAtTop && !VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict) || !showConflictsAtTop
                        && VlogRfReferencesUtils.isInEnclosingScope(searchedElement, conflict)) {
                    NameConflictStatus status = new NameConflictStatus(IStatus.ERROR, "ro.evvono.vlogdt",
                            MessageFormat.format("{0} ''{1}'' shadows {2} ''{3}''.",
                                    new Object[] { VlogRfReferencesUtils.capitalize(searchedElement.getKindName()), searchedElement.getFullNameLabel(),
                                            conflict.getKindName(), conflict.getFullNameLabel() }),
                            NameConflictStatusType.SHADOWS);
                    status.setConflicts(res);
                    return status;
                }
            }

            return Status.OK_STATUS;
        } else if (searchedElement instanceof RfConstraint) {
            // Constraints, clocking blocks and asserts use only the wider lookup, with arguments
            // 1, 3. They always answer with a plain error Status, never a NameConflictStatus.
            List<? extends IRfNamedElement> res = ((RfNamedElement) enclosingScope).getConstraintsWithPrefix(newName, 1, 3);
            if (res != null && !res.isEmpty()) {
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", MessageFormat.format("There is already {0} with this name.", "a constraint"));
            }

            return Status.OK_STATUS;
        } else if (searchedElement instanceof RfClockingBlock) {
            List<? extends IRfNamedElement> res = ((RfNamedElement) enclosingScope).getClockingBlocksWithPrefix(newName, 1, 3);
            if (res != null && !res.isEmpty()) {
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", MessageFormat.format("There is already {0} with this name.", "a clocking block"));
            }

            return Status.OK_STATUS;
        } else if (searchedElement instanceof RfPackage) {
            // Packages use a two-argument lookup and likewise yield only a plain error Status.
            List<? extends IRfNamedElement> res = ((RfNamedElement) enclosingScope).getPackagesWithPrefix(newName, 1);
            if (res != null && !res.isEmpty()) {
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", MessageFormat.format("There is already {0} with this name.", "a package"));
            }

            return Status.OK_STATUS;
        } else if (searchedElement instanceof RfNamedActionBlock || searchedElement instanceof RfGenerateBlock && !((RfGenerateBlock) searchedElement).hasImplicitName()) {
            // Rename Begin End blocks
            if (!(enclosingScope instanceof RfNamedElement)) {
                return Status.OK_STATUS;
            }

            // Named begin-end blocks and explicitly named generate blocks clash with both
            // statement blocks and generate blocks in the scope. Because && binds tighter than ||,
            // a generate block with an implicit name does not enter this branch.
            List<? extends IRfNamedElement> res = ((RfNamedElement) enclosingScope).getNamedBlocksWithPrefix(newName, 1, 1);
            if (res != null && !res.isEmpty()) {
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", MessageFormat.format("There is already {0} with this name.", "a statement block"));
            }

            res = ((RfNamedElement) enclosingScope).getGenerateBlocksWithPrefix(newName, 1, 1);
            if (res != null && !res.isEmpty()) {
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", MessageFormat.format("There is already {0} with this name.", "a generate block"));
            }

            return Status.OK_STATUS;
        } else if (searchedElement instanceof VlogMacroInfo) {

            // Macros are checked project-wide, not within enclosingScope. The visitor answers
            // false for a macro already named newName and true otherwise, and a false result from
            // visitMacros is read as an existing macro.
            boolean noMacroFound = RfManager.getInstance().getVlogProject(vProject).visitMacros(new IRfMacroVisitor() {

                @Override
                public boolean visitMacro(VlogMacroInfo data) {
                    return !data.getName().equals(newName);
                }

                @Override
                public boolean continueVisiting() {
                    return true;
                }
            });

            if (!noMacroFound) {
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", MessageFormat.format("There is already {0} with this name.", "a macro"));
            }
            return Status.OK_STATUS;
        } else if (searchedElement instanceof RfAssertExpect) {
            List<? extends IRfNamedElement> res = ((RfNamedElement) enclosingScope).getAssertsExpectsWithPrefix(newName, 1, 3);
            if (res != null && !res.isEmpty()) {
                return new Status(IStatus.ERROR, "ro.evvono.vlogdt", MessageFormat.format("There is already {0} with this name.", "an assert expect"));
            }
            return Status.OK_STATUS;
        } else if (!(searchedElement instanceof RfNamedElement)) {
            // Elements outside the Rf model pass. An RfNamedElement of a kind not listed above
            // gets a generic error.
            return Status.OK_STATUS;
        } else {
            return new Status(IStatus.ERROR, "ro.evvono.vlogdt", "Unexpected error while checking new name");
        }
    }

    /**
     * True if searchedCrtElement's scope is crtElement's scope or one of its ancestors. Enum
     * elements on either side are lifted one extra scope level first. Example: a field in class C
     * inside package P, with a conflict whose scope is P: the walk tries C, then P, and returns
     * true. Reaching a null scope returns false.
     */
    public static boolean isInEnclosingScope(IRfNamedElement crtElement, IRfNamedElement searchedCrtElement) {
        IRfScopeElement parentScope = crtElement.getEnclosingScope();
        if (crtElement instanceof RfField && ((RfField) crtElement).isEnumElement()) {
            parentScope = parentScope.getEnclosingScope();
        }

        IRfScopeElement searchedParentScope = searchedCrtElement.getEnclosingScope();
        if (searchedCrtElement instanceof RfField && ((RfField) searchedCrtElement).isEnumElement()) {
            searchedParentScope = searchedParentScope.getEnclosingScope();
        }

        while (parentScope != null) {
            if (parentScope == searchedParentScope) {
                return true;
            }
            parentScope = parentScope.getEnclosingScope();
        }
        return false;
    }

    /**
     * Memoizes computeClassFamily per virtual function in the caller's map. Returns null when no
     * map is given or the function is not virtual. A family that was stored as null is computed
     * again on the next call.
     */
    public static LinkedHashSet<RfClass> getClassFamilyCached(final RfFunction searchedFunc, Map<RfFunction, LinkedHashSet<RfClass>> searchedFuncFamilies) {
        if (searchedFuncFamilies == null || !searchedFunc.isVirtual()) {
            return null;
        }
        LinkedHashSet<RfClass> searchedFamilyClasses = searchedFuncFamilies.get(searchedFunc);
        if (searchedFamilyClasses == null) {
            searchedFamilyClasses = searchedFunc.computeClassFamily();
            searchedFuncFamilies.put(searchedFunc, searchedFamilyClasses);
        }
        return searchedFamilyClasses;
    }

    /**
     * Linear scan of the system keywords from preferences; which list is used depends on
     * foundLiteralSym. Null or empty words are never predefined. Matching uses String.equals, so
     * it is exact and case-sensitive.
     */
    public static boolean isPredefinedName(String crtWord, boolean foundLiteralSym) {
        if (crtWord == null || crtWord.isEmpty()) {
            return false;
        }

        String[] systemKeywords = PrefConst.getSystemKeywords(foundLiteralSym);
        for (int i = 0; i < systemKeywords.length; i++) {
            if (systemKeywords[i].equals(crtWord)) {
                return true;
            }
        }

        return false;
    }

    /**
     * With a qualifier that prints as top.u1 and an element named sig, the label is "top.u1.sig".
     * Without a qualifier, RfNamedElement elements use the resolver-aware full name label and
     * other elements use the plain one.
     */
    public static String getQualifiedLabel(IRfNamedElement enclosedElement, RfTypesResolver cursorResolver, ElementPath qualifier) {
        String nameLabel = null;
        if (qualifier != null) {
            nameLabel = qualifier + "." + enclosedElement.getName();
        } else if (enclosedElement instanceof RfNamedElement) {
            nameLabel = ((RfNamedElement) enclosedElement).getFullNameLabel(cursorResolver);
        } else {
            nameLabel = enclosedElement.getFullNameLabel();
        }
        return nameLabel;
    }

    /**
     * Returns the word that VlogWordFinder finds at offset. An empty string is returned when there
     * is no word or the region cannot be read; read failures are logged.
     */
    public static String getWordAt(IDocument file, int offset) {
        IRegion wordReg = VlogWordFinder.getInstance().findWord(file, offset);
        if (wordReg == null) {
            return "";
        }
        try {
            return file.get(wordReg.getOffset(), wordReg.getLength());
        } catch (BadLocationException e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return "";
    }

    /**
     * True for fields declared rand or randc. Any other element, or a field with neither
     * qualifier, gives false.
     */
    public static boolean isRandomizable(IRfNamedElement enclosedElement) {
        if (!(enclosedElement instanceof RfField)) {
            return false;
        }

        if (!(((RfField) enclosedElement).isRand() || ((RfField) enclosedElement).isRandc())) {
            return false;
        }
        return true;
    }

    /**
     * Same test as isCallThroughHierarchyInScope without a search scope. A call with no parent hid
     * therefore counts only through the FULL or CHILDREN rules.
     */
    public static boolean isCallThroughHierarchy(RfFunction.FunctionCallKind functionCallKind, boolean skipCallsThroughSuperClass, Hid hid,
            IRfScopeElement resolvedEnclosingScope) {
        return isCallThroughHierarchyInScope(functionCallKind, skipCallsThroughSuperClass, hid, resolvedEnclosingScope, null);
    }

    /**
     * Classifies a function call as going through the class hierarchy. Never when super-class
     * calls are skipped or the kind is null or STRICT. Always for FULL, and for CHILDREN unless
     * the resolved scope is an interface class. Otherwise, for a class scope, the result is true
     * when the call goes through super or through a class-typed field of an unrelated class. With
     * no parent hid, it is true when the search scope's enclosing class is unrelated. All other
     * cases give false.
     */
    public static boolean isCallThroughHierarchyInScope(RfFunction.FunctionCallKind functionCallKind, boolean skipCallsThroughSuperClass, Hid hid,
            IRfScopeElement resolvedEnclosingScope, IRfScopeElement searchScope) {
        // Do not skip any function calls
        if (skipCallsThroughSuperClass || functionCallKind == null || functionCallKind == RfFunction.FunctionCallKind.STRICT) {
            return false;
        }

        // Calls through the full hierarchy
        if (functionCallKind == RfFunction.FunctionCallKind.FULL) {
            return true;
        }

        // Calls through children, unless the scope is an interface class
        if (functionCallKind == RfFunction.FunctionCallKind.CHILDREN
                && !(resolvedEnclosingScope instanceof RfClass && ((RfClass) resolvedEnclosingScope).isInterfaceClass())) {
            return true;
        }

        // Check the calls in related hierarchy
        if (hid != null && resolvedEnclosingScope instanceof RfClass) {
            RfClass hierarchyClass = (RfClass) resolvedEnclosingScope;

            Hid previousHid = hid.getParentHid();
            if (previousHid != null) {
                // Calls through super
                IRfNamedElement prevElem = previousHid.getElement();
                if (prevElem instanceof RfSuperImplicitVariable) {
                    return true;
                }

                // Calls through a field of an unrelated class
                if (prevElem instanceof RfField) {
                    IRfNamedElement associatedType = ((RfField) prevElem).getAssociatedType();
                    if (!(associatedType instanceof RfClass)) {
                        return false;
                    }

                    RfClass abstractClass = (RfClass) associatedType;
                    if (!areRelated(hierarchyClass, abstractClass)) {
                        return true;
                    }
                }
            } else if (searchScope instanceof RfNamedElement) {
                // No parent hid - use the class enclosing the search scope
                Object enclosingClass = ((RfNamedElement) searchScope).getClosestTypeContainer();
                if (!(enclosingClass instanceof RfClass)) {
                    return false;
                }
                if (!areRelated(hierarchyClass, (RfClass) enclosingClass)) {
                    return true;
                }
            } else {
                return false;
            }

        }
        return false;
    }

    /**
     * Walks from type1 through each class's generic class and that generic class's parent. It
     * returns the first generic class of which type2 is a subclass. Null is returned when the walk
     * runs out. Any exception thrown during the walk is logged and also gives null.
     */
    public static RfClass findCommonGenericAncestor(RfClass type1, RfClass type2) {
        try {

            RfClass crtClass = type1;
            while (crtClass != null) {

                RfClass genericClass = crtClass.getGenericClass();
                if (type2.isSubClass(genericClass)) {
                    return genericClass;
                }

                crtClass = genericClass.getParent();
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * True when either class is a child of the other, counting both class and interface
     * inheritance.
     */
    private static boolean areRelated(RfClass hierarchyClass, RfClass prevParentClass) {
        if (hierarchyClass.isChildOfClassOrInterface(prevParentClass) || prevParentClass.isChildOfClassOrInterface(hierarchyClass)) {
            return true;
        }
        return false;
    }

    /**
     * Builds the result-view element spanning the hit's start and end offsets, tied to
     * elementToSearch. Hits that are not VlogSearchHit get no match info.
     */
    public static LineElement createLineElement(IFile file, SearchHit hit, IRfNamedElement elementToSearch) {
        LineElement lineElem = new LineElement(file, hit.getStartOffset(), hit.getEndOffset(), hit.getSearchText(), elementToSearch);

        if (!(hit instanceof VlogSearchHit)) {
            return lineElem;
        }
        // Match info is copied onto every Verilog hit. Only hits with a match-kind wrapper are
        // wrapped in a SearchMatchKindLineElement.
        lineElem.setMatchInfo(hit.getContextText(), hit.getContextIndex(), hit.isContextual());
        if (((VlogSearchHit) hit).getMatchKinds() == null) {
            return lineElem;
        }

        return new SearchMatchKindLineElement(lineElem, ((VlogSearchHit) hit).getMatchKinds());
    }

    /**
     * True only when a wrapper is present and its type match kind is NON_TYPE_COMPATIBLE_MATCH.
     */
    public static boolean isNonTypeCompatibleMatch(SearchMatchKindsWrapper matchKinds) {
        return matchKinds != null && matchKinds.getTypeMatchKind() == RfField.TypeCompatibilityMatchKind.NON_TYPE_COMPATIBLE_MATCH;
    }

    /**
     * Line element with no associated searched element.
     */
    public static LineElement createLineElementForHit(IFile file, SearchHit hit) {
        return createLineElement(file, hit, null);
    }

    /**
     * Classifies the function that contains a hit as a reader or writer of searchedElement. It is
     * added to readers or writers according to searchTypeEnum; USAGES fills both. Only hits whose
     * scope is a function directly inside enclosingClass, or inside a subclass of it, are
     * considered. The function's operators are visited. An assignment whose left side resolves to
     * the element sets the assigned flag. A return whose values resolve to the element sets the
     * returned flag.
     */
    public static void collectReadersWriters(RWSearchTypeEnum searchTypeEnum, SearchHit hit, RfClass enclosingClass, IRfNamedElement searchedElement,
            Set<RfFunction> readers, Set<RfFunction> writers) {
        // Check if the hit is in a class that extends the parent class of searched element
        IRfScopeElement hitScope = hit.getScope();
        if (!(hitScope instanceof RfFunction)) {
            return;
        }
        IRfScopeElement hitTypeContainer = hitScope.getEnclosingScope();
        if (!(hitTypeContainer instanceof RfClass)) {
            return;
        }

        RfClass hitClass = (RfClass) hitTypeContainer;
        if (!(hitClass == enclosingClass || hitClass.isSubClass(enclosingClass))) {
            return;
        }

        // The hit is contained in a class that extend searched class
        // Check the function to see if it reads or writes the field
        final Boolean assigned[] = new Boolean[1];
        final Boolean returned[] = new Boolean[1];
        assigned[0] = false;
        returned[0] = false;

        final int stmtCnt[] = new int[1];
        stmtCnt[0] = 0;

        ((RfFunction) hitScope).visitHidObject(null, new IHidVisitor() {

            public boolean checkOperator(RfHidOperator curElem) {
                if (stmtCnt[0] == 1) {
                    returned[0] = false;
                    assigned[0] = false;
                    return false;
                }
                // Check if this hid is assigned to the field
                if (curElem.isAssignment()) {
                    IHidObject lhValue = curElem.getLHValue();
                    if (!HidUtils.isHid(lhValue)) {
                        return false;
                    }

                    Hid lhHid = (Hid) lhValue;
                    IRfNamedElement resElement = lhHid.getElement();
                    if (resElement != null && resElement.equals(searchedElement)) {
                        assigned[0] = true;
                    }
                } else if (curElem.isReturnStatement()) {
                    // Check if is in return statement
                    ListContainer<IHidObject> returnObjects = curElem.getRHValues();
                    if (returnObjects == null || returnObjects.isEmpty()) {
                        return false;
                    }

                    // The first non-hid value in a return ends this operator's check with false,
                    // so later values in the same return are not examined.
                    for (IHidObject origObj : returnObjects) {
                        if (!HidUtils.isHid(origObj)) {
                            return false;
                        }

                        Hid hid = (Hid) origObj;
                        IRfNamedElement resElement = hid.getElement();
                        if (resElement != null && resElement.equals(searchedElement)) {
                            returned[0] = true;
                        }
                    }
                }

                stmtCnt[0]++;
                return true;
            }

            @Override
            public Class<RfHidOperator> getType() {
                return RfHidOperator.class;
            }

            @Override
            public boolean visit(IHidObject object) {
                return checkOperator((RfHidOperator) object);
            }

        });

        if (returned[0]) {
            if (searchTypeEnum == RWSearchTypeEnum.READERS || searchTypeEnum == RWSearchTypeEnum.USAGES) {
                readers.add((RfFunction) hitScope);
            }
        }
        if (assigned[0]) {
            if (searchTypeEnum == RWSearchTypeEnum.WRITERS || searchTypeEnum == RWSearchTypeEnum.USAGES) {
                writers.add((RfFunction) hitScope);
            }
        }
    }

    /**
     * Chooses the rename info. VlogRenameWithFileInfo is used when the editor's resource is a file
     * named after the element, as isFileNamedAfterElement decides. Otherwise the plain
     * VlogRenameRefactorInfo is used. A null editor goes straight to the plain info.
     */
    public static VlogRenameRefactorInfo createRenameInfo(RfWNamedElementAndScope rfWrapper, IProject vProject, ITextEditor editor) {
        if (editor == null) {
            return new VlogRenameRefactorInfo(vProject, rfWrapper, editor);
        }
        IResource res = editor.getAdapter(IResource.class);
        IFile rfFile = null;
        if (res instanceof IFile) {
            rfFile = (IFile) res;
        }

        if (!isFileNamedAfterElement(rfFile, rfWrapper.getIRfNamedElement())) {
            // The file is not named after element (element is not current file or
            // file name does not match element's name
            return new VlogRenameRefactorInfo(vProject, rfWrapper, editor);
        }

        return new VlogRenameWithFileInfo(vProject, rfWrapper, editor, rfFile);
    }

    private static final Set<Class<? extends IRfNamedElement>> DECLARATION_KINDS = new HashSet<>();
    static {
        DECLARATION_KINDS.add(RfField.class);
        DECLARATION_KINDS.add(RfClass.class);
        DECLARATION_KINDS.add(RfModule.class);
        DECLARATION_KINDS.add(RfProgram.class);
        DECLARATION_KINDS.add(RfPredefinedClass.class);
        DECLARATION_KINDS.add(RfTypeAlias.class);
        DECLARATION_KINDS.add(RfPredefinedTypeAlias.class);
        DECLARATION_KINDS.add(RfInstance.class);
        DECLARATION_KINDS.add(RfInstance.RfBindInstance.class);
        DECLARATION_KINDS.add(RfModport.class);
    }

    /**
     * MessageFormat pattern. The {0} argument is inserted directly after "New name", so any
     * leading space must be part of the argument.
     */
    public static final String KEYWORD_NAME_MESSAGE = "New name{0} is a keyword.";

    /**
     * True when the element's exact class is in TYPE_ELEMENT_CLASSES and its name equals the
     * file's base name without extension; for example, module my_mod in /ws/src/my_mod.sv. The
     * comparison is case-sensitive. Null arguments and files without a local location give false.
     */
    public static boolean isFileNamedAfterElement(IFile rfFile, IRfNamedElement rfNamedElement) {
        if (rfFile == null || rfNamedElement == null) {
            return false;
        }

        if (!TYPE_ELEMENT_CLASSES.contains(rfNamedElement.getClass())) {
            return false;
        }

        IPath location = rfFile.getLocation();
        if (location == null) {
            return false;
        }

        IPath pathWithoutExt = location.removeFileExtension();
        String fileNoExt = pathWithoutExt.lastSegment();
        String name = rfNamedElement.getName();
        if (name.equals(fileNoExt)) {
            return true;
        }
        return false;
    }

    /**
     * True when the hid resolves to a field whose type is an RfStruct other than an enum, that is,
     * a struct or union. One list level and one typedef are unwrapped first. Example: an array
     * field whose element type is a typedef of a struct goes list, then alias, then struct, and
     * returns true.
     */
    public static boolean isStructTyped(IHid hid) {
        IRfNamedElement element = hid.getElement();
        if (!(element instanceof RfField)) {
            return false;
        }
        IRfNamedElement assocType = ((RfField) element).getAssociatedType();
        if (assocType instanceof RfListType) {
            assocType = ((RfListType) assocType).getAssociatedBaseType();
        }
        if (assocType instanceof RfTypeAlias) {
            assocType = ((RfTypeAlias) assocType).getTranslatedType();
        }
        if (assocType instanceof RfStruct && !((RfStruct) assocType).isEnum()) {
            // Struct typed
            return true;
        }
        return false;
    }

    /**
     * Exact runtime classes that isFileNamedAfterElement accepts. It is tested with getClass, so
     * subclasses of these classes do not qualify.
     */
    private static final Set<Class<? extends IRfNamedElement>> TYPE_ELEMENT_CLASSES = new HashSet<Class<? extends IRfNamedElement>>(
            Arrays.<Class<? extends IRfNamedElement>>asList(RfClass.class, RfModule.class, RfInterface.class, RfProgram.class, RfPackage.class, RfChecker.class, RfConfiguration.class));

    /**
     * Compares a matched element with the searched one and returns a strict,
     * NON_TYPE_COMPATIBLE_MATCH or NO_MATCH wrapper. For a searched class, both sides are first
     * resolved: the first resolver is applied to matchedElem and the second to searchedElem. A
     * specialization and its own generic class match strictly in either direction. Otherwise,
     * equality after resolution decides between strict and NO_MATCH.
     */
    public static SearchMatchKindsWrapper matchKind(RfNamedElement matchedElem, RfTypesResolver searchedElemTypesResolver, RfNamedElement searchedElem,
            RfTypesResolver searchedElemTypesResolver2) {

        RfNamedElement resolvedMatchedElem = matchedElem;
        RfNamedElement resolvedSearchedElem = searchedElem;
        if (searchedElem instanceof RfClass) {
            resolvedMatchedElem = searchedElemTypesResolver.resolveNamedElement(matchedElem);
            resolvedSearchedElem = searchedElemTypesResolver2.resolveNamedElement(searchedElem);
        }

        // Two different specializations of the same generic class are non-type-compatible. Equal
        // specializations, or ones with different generics, fall through to the final equality
        // test.
        if (resolvedMatchedElem instanceof RfSpecializedClass && resolvedSearchedElem instanceof RfSpecializedClass) {
            RfSpecializedClass matchedSpecClass = (RfSpecializedClass) resolvedMatchedElem;
            RfClass matchedGenericClass = matchedSpecClass.getGenericClass();

            RfSpecializedClass searchedSpecClass = (RfSpecializedClass) resolvedSearchedElem;
            RfClass searchedGenericClass = searchedSpecClass.getGenericClass();
            if (searchedGenericClass.equals(matchedGenericClass)) {
                if (!resolvedSearchedElem.equals(resolvedMatchedElem)) {
                    // These are different type parameters
                    return new SearchMatchKindsWrapper(RfField.TypeCompatibilityMatchKind.NON_TYPE_COMPATIBLE_MATCH);
                }
            }
        } else if (resolvedMatchedElem instanceof RfSpecializedClass) {
            RfClass searchedGenericClass = ((RfSpecializedClass) resolvedMatchedElem).getGenericClass();
            if (resolvedSearchedElem.equals(searchedGenericClass)) {
                return SearchMatchKindsWrapper.strict();
            }
        } else if (resolvedSearchedElem instanceof RfSpecializedClass) {
            RfClass matchedGenericClass = ((RfSpecializedClass) resolvedSearchedElem).getGenericClass();
            if (resolvedMatchedElem.equals(matchedGenericClass)) {
                return SearchMatchKindsWrapper.strict();
            }
        }

        if (resolvedSearchedElem != null && resolvedSearchedElem.equals(resolvedMatchedElem)) {
            return SearchMatchKindsWrapper.strict();
        }
        return new SearchMatchKindsWrapper(RfField.TypeCompatibilityMatchKind.NO_MATCH);
    }

    /**
     * True for elements that can be read or written and are ports, parameters, signals or
     * logic-typed fields nested in a design element other than a library.
     */
    public static boolean isReadableOrWritableInDesign(IRfNamedElement searchedElement) {
        if (RfSearchUtils.canBeReadOrWritten(searchedElement) && isInDesignElement(searchedElement)) {
            return true;
        }
        return false;
    }

    /**
     * Requires a port, parameter, signal or logic-typed field. The walk then checks every
     * enclosing scope, not only the immediate one, so nesting depth does not matter.
     */
    private static boolean isInDesignElement(IRfNamedElement searchedElement) {
        boolean isPortSignalOrParam = searchedElement instanceof IRfPortElement || RfSearchUtils.isParameterElement(searchedElement) || isLogicOrSignal(searchedElement);
        if (!isPortSignalOrParam) {
            // Only port, signal and parameters can be accessed from hierarchy
            return false;
        }

        IRfScopeElement enclosingScope = searchedElement.getEnclosingScope();
        while (enclosingScope != null) {
            if (isDesignNonLibrary(enclosingScope)) {
                return true;
            }

            enclosingScope = enclosingScope.getEnclosingScope();
        }
        return false;
    }

    /**
     * Signals qualify directly. Other fields qualify when their data type name starts with
     * "logic". A field with no data type or no type name does not qualify.
     */
    private static boolean isLogicOrSignal(IRfNamedElement searchedElement) {
        if (!(searchedElement instanceof RfField)) {
            return false;
        }

        RfField field = (RfField) searchedElement;
        if (field.isSignal()) {
            return true;
        }

        DataType dataType = field.getDataType();
        if (dataType == null) {
            return false;
        }

        String typeName = dataType.getType();
        if (typeName == null) {
            return false;
        }

        return typeName.startsWith("logic");
    }

    /**
     * Library scopes are excluded even though they pass the design-element test.
     */
    private static boolean isDesignNonLibrary(IRfScopeElement enclosingScope) {
        if (!(enclosingScope instanceof IRfDesignElement)) {
            return false;
        }

        if (enclosingScope instanceof RfLibrary) {
            return false;
        }
        return true;
    }

    /**
     * Returns the element itself if it is an instance, module, interface or generate block;
     * otherwise it recurses into the enclosing scope. Null is returned for null input, at the end
     * of the chain, or at a scope that is not a named element.
     */
    public static IRfNamedElement findEnclosingInstanceOrDesign(IRfNamedElement namedElement) {
        if (namedElement == null) {
            return null;
        }

        if (namedElement instanceof IRfInstanceElement || namedElement instanceof RfModule || namedElement instanceof RfInterface
                || namedElement instanceof RfGenerateBlock) {
            return namedElement;
        }

        IRfScopeElement enclosingScope = namedElement.getEnclosingScope();
        if (enclosingScope instanceof IRfNamedElement) {
            return findEnclosingInstanceOrDesign((IRfNamedElement) enclosingScope);
        }
        return null;
    }

}
