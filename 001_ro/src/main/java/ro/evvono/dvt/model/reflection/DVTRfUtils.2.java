package ro.evvono.dvt.model.reflection;

import java.util.Deque;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import ro.evvono.dvt.diagrams.wave.DVTOpenMode;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.HidFlatteningOption;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.test.ObjectionManager;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.pathmanager.IDesignPathProvider;
import ro.evvono.dvt.ui.search.FileSynchedAndAvailableManager;
import ro.evvono.dvt.ui.search.RWKind;
import ro.evvono.dvt.ui.search.SearchHit;
import ro.evvono.dvt.ui.trace.connections.model.TCConnSignal;
import ro.evvono.dvt.ui.trace.connections.model.TCNode;
import ro.evvono.dvt.ui.trace.connections.model.TCPathPoint;
import ro.evvono.dvt.ui.trace.connections.utils.TCOperation;
import ro.evvono.dvt.ui.trace.connections.utils.TCUtils;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.WSignalElementPath;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * Contains various DVT reflection Utils
 */
public class DVTRfUtils {

    public static final Set<Class<? extends IRfNamedElement>> MEMBERS_DESIGN = new HashSet<>();
    public static final Set<Class<? extends IRfNamedElement>> MEMBERS_OTHERS = new HashSet<>();
    public static final Set<Class<? extends IRfNamedElement>> MEMBERS_TYPES = new HashSet<>();
    public static final Set<Class<? extends IRfNamedElement>> MEMBERS_PARAM_ELEMENT = new HashSet<>();
    public static final Set<Class<? extends IRfNamedElement>> MEMBERS_SPECIALIZED = new HashSet<>();

    public static final Set<Class<? extends IRfNamedElement>> MEMBERS_TYPES_NO_TYPE_ALIAS = new HashSet<>();
    public static final Set<Class<? extends IRfNamedElement>> MEMBERS_TYPES_NO_TYPE_PARAM = new HashSet<>();
    public static final Set<Class<? extends IRfNamedElement>> MEMBERS_GENERIC_TYPE_ELEMENTS = new HashSet<>();

    public static final Set<Class<? extends IRfNamedElement>> MEMBERS_METHOD = new HashSet<>();
    public static final Set<Class<? extends IRfNamedElement>> MEMBERS_CONFIG = new HashSet<>();

    public static final Map<IRfNamedElement, Map<ParserPath, ListContainer<IHidObject>>> DESIGN_ELEMENTS_HIDS_HOTSWAP_CACHE = new HashMap<>();

    /**
     * methods for clearing DESIGN_ELEMENTS_HIDS_HOTSWAP_CACHE
     */
    public static void clearHotSwapDesignElementsHidsCache() {
        // Each cached entry is first removed from its owning element's own cache before the map is
        // cleared, so no element keeps a reference to a hid map that this class no longer tracks.
        for (Map.Entry<IRfNamedElement, Map<ParserPath, ListContainer<IHidObject>>> entry : DESIGN_ELEMENTS_HIDS_HOTSWAP_CACHE.entrySet()) {
            entry.getKey().removeCache(entry.getValue());
        }
        DESIGN_ELEMENTS_HIDS_HOTSWAP_CACHE.clear();
    }

    /**
     * Finds enclosing scope of the specific element starting from the element's scope.
     *      If 'objToSearch' is null, null is returned.
     * @param startFromScope is scope of 'objToSearch' or one of its enclosing scopes (null is allowed)
     * @param objToSearch
     * @param useGenericForSpecialized - if true then generic elements will be compared for specialized elements.
     *		e.g. if you search for enclosing scope of element 'Foo' specialized like 'Foo<1>'
     *				and there exists enclosing scope 'Foo' then the result will be 'Foo' scope - not the 'Foo<1>' scope.
     */
    public static <T extends IRfNamedElement> T findScope(IRfScopeElement startFromScope, T objToSearch, boolean useGenericForSpecialized) {
        // A null element has no enclosing scope, so the walk is skipped entirely.
        if(objToSearch == null) return null;

        IRfScopeElement runScope = startFromScope;

        while(runScope != null) {
            // With generic comparison both sides are reduced to their generic element, so a
            // specialized scope such as Foo<1> matches a search for Foo; the returned value is
            // still the scope as found in the chain, not its generic.
            if(useGenericForSpecialized == true) {
                IRfNamedElement runScopeGeneric = (runScope instanceof IRfSpecializedTypeElement == true ? ((IRfSpecializedTypeElement)runScope).getGenericElement() : runScope);
                T objToSearchGeneric = (objToSearch instanceof IRfSpecializedTypeElement == true ? (T)((IRfSpecializedTypeElement)objToSearch).getGenericElement() : objToSearch);

                if(runScopeGeneric.equals(objToSearchGeneric) == true) {
                    return (T)runScope;
                }
            } else {
                if(runScope.equals(objToSearch) == true) {
                    return (T)runScope;
                }
            }

            // Walks outward one enclosing scope at a time; the loop ends with null once the
            // outermost scope has no enclosing scope.
            runScope = runScope.getEnclosingScope();
        }

        return null;
    }

    public static void goToDeclaration(IRfNamedElement toOpen, boolean activate) {
        // Elements with no source location cannot be opened, so nothing happens for them.
        GoToInfo goToInfo = GoToInfo.sourceOf(toOpen);
        if (goToInfo == null) {
            return;
        }
        goToInfo.open(ro.evvono.dvt.utils.DVTUtilsCommon.INSTANCE.getProject(toOpen), activate);
    }

    /**
     * Tries to retrieve port connection for given element, using provided request and variable hids map.
     * If no connection is found, navigates to declaration
     *
     * @param toOpen
     * @param request
     * @param portToConnectionHid
     * @param activate 
     * @return whether a connection was open, as opposed to declaration
     */
    public static DVTOpenMode goToPortConnectionOrDeclaration(IRfNamedElement toOpen, DesignUtils.DesignRequest request, Map<IRfInstanceElement, Set<DummyPort>> portToConnectionHid, boolean activate) {
        // Navigation targets the first segment, because the last segment may be an array selection
        // rather than the selected object.
        if (toOpen instanceof HierarchicalElement) {
            // take first segment to get the slected object, lastSegment can be an array selection
            toOpen = ((HierarchicalElement) toOpen).getFirstSegment();
        }
        // A port connection is preferred; the declaration is only the fallback when no connection
        // is opened.
        DVTOpenMode openedConnection = openPortConnection(toOpen, request, portToConnectionHid, activate);
        if (openedConnection != null) {
            return openedConnection;
        }
        goToDeclaration(toOpen, activate);
        return DVTOpenMode.DECLARATION;
    }

    /**
     * Tries to retrieve port connection for given element, using variable hids map computed from T operation.
     * If no connection is found, navigates to declaration
     *
     * @param toOpen
     * @param node - node computed from T operation to use for drive operation, if root node didn't improve select only DRIVE
     *             It is expected that it is on the same scope with toOpen
     * @param activate - activate the window after opening
     */
    public static void goToPortConnectionOrDeclaration(IRfNamedElement toOpen, TCNode node, boolean activate) {
        // Without both an element and a trace node there is nothing to query, so no navigation
        // happens at all, not even to the declaration.
        if (toOpen == null || node == null) {
            return;
        }
        if (toOpen instanceof HierarchicalElement) {
            // take first segment to get the slected object, lastSegment can be an array selection
            toOpen = ((HierarchicalElement) toOpen).getFirstSegment();
        }
        // Order matters: port connection first, then the first driver from a DRIVE trace, and the
        // declaration only if both yield nothing.
        if (openPortConnection(toOpen, node.getDesignRequest(), node.portToConnectionHid, activate) != null) {
            return;
        }
        if (openDriveConnection(toOpen, node, activate) != null) {
            return;
        }
        goToDeclaration(toOpen, activate);
    }

    private static DVTOpenMode openPortConnection(IRfNamedElement toOpen, DesignUtils.DesignRequest request, Map<IRfInstanceElement, Set<DummyPort>> portToConnectionHid, boolean activate) {
        // Only ports with a design request are looked up; any other element returns null so the
        // caller can fall back.
        if (toOpen instanceof IRfPortElement && request != null) {
            Set<TCConnSignal> connectionSignals = ro.evvono.dvt.model.reflection.util.DesignUtils.mapInstancePortConnections(request, portToConnectionHid, EnumSet.of(HidFlatteningOption.IGNORE_IMPLICITS)).get(toOpen);
            // A port with no mapped connection signals counts as not connected, and null tells the
            // caller to try the next option.
            if (connectionSignals == null || connectionSignals.isEmpty()) {
                return null;
            }
            // Only the first connection signal is used; when a port has several, which one is
            // opened depends on the set's iteration order.
            GoToInfo connectionLocation = connectionSignals.iterator().next().target.goToInfo;
            if (connectionLocation != null) {
                String name = toOpen.getName();
                // The location is copied with the port's own name in place of the target's name,
                // and an empty string is used when the name is null.
                connectionLocation = new GoToInfo(connectionLocation.filePath, connectionLocation.offset,
                        connectionLocation.virtualOffset, connectionLocation.line, connectionLocation.endLine,
                        name == null ? "" : name, connectionLocation.languageKind);
                connectionLocation.open(ro.evvono.dvt.utils.DVTUtilsCommon.INSTANCE.getProject(toOpen), activate);
            }
            // CONNECTION is reported even when the target had no location and nothing was opened,
            // so the caller does not fall back to the declaration.
            return DVTOpenMode.CONNECTION;
        }
        return null;
    }

    private static DVTOpenMode openDriveConnection(IRfNamedElement toOpen, TCNode node, boolean activate) {
        if (node == null) {
            return null;
        }
        // now query for root node
        TCPathPoint fromPoint = TCPathPoint.create(node, toOpen, null);
        // Traces drivers of the element from the given node; only the first driver returned is
        // opened.
        List<TCPathPoint> drivers = ro.evvono.dvt.ui.trace.connections.utils.TCUtils.computePathPoints(TCOperation.DRIVE, fromPoint, node, null, false);
        if (drivers == null || drivers.isEmpty()) {
            return null;
        }
        TCPathPoint driver = drivers.get(0);
        // A driver without a statement or source location counts as no connection.
        if (driver.statement == null || driver.statement.goToInfo == null) {
            return null;
        }
        driver.statement.goToInfo.open(ro.evvono.dvt.utils.DVTUtilsCommon.INSTANCE.getProject(toOpen), activate);
        return DVTOpenMode.CONNECTION;
    }

    /**
     * Resolves where a parameter's elaborated value was assigned: a config type or value, a
     * defparam, or else a write found by reference search. Returns null whenever any lookup along
     * the way is missing.
     */
    public static GoToInfoWithElementPath computeGoToParamAssignment(IRfFieldElement fieldElem, IRfSingleLangProject lang, ElementPath elemPath) {
        if (fieldElem == null || lang == null) return null;

        ELManager elManager = lang.getELManager();
        IProject project = lang.getProject();
        if (elManager == null || project == null) return null;

        IELMemory elMem = elManager.getMemory();
        if (elMem == null) return null;

        ELParamValues saved = elMem.getParamValues(elemPath);
        if (saved == null) return null;
        IELParamValue paramValue = saved.getParamValue(fieldElem.getName());
        if (paramValue == null) return null;

        if (paramValue instanceof ELParamValues.ParamValueType.ParamValueTypeFromConfig) {
            int offset = ((ELParamValues.ParamValueType.ParamValueTypeFromConfig) paramValue).getTypeOffset();
            ParserPath path = ((ELParamValues.ParamValueType.ParamValueTypeFromConfig) paramValue).getParserPath();
            if (path == null) return null;
            // The jump length is the parameter name's length, starting at the offset of the
            // configured type.
            return new GoToInfoWithElementPath(offset, fieldElem.getName().length(), path.path, null, GoToInfoWithElementPath.WriteType.CONFIG_VAL);
        } else if (paramValue instanceof ELParamValues.ParamValueNumber.ParamValueNumberFromConfig) {
            int offset = ((ELParamValues.ParamValueNumber.ParamValueNumberFromConfig) paramValue).getValueOffset();
            ParserPath path = ((ELParamValues.ParamValueNumber.ParamValueNumberFromConfig) paramValue).getParserPath();
            if (path == null) return null;
            return new GoToInfoWithElementPath(offset, fieldElem.getName().length(), path.path, null, GoToInfoWithElementPath.WriteType.CONFIG_VAL);
        } else if (paramValue instanceof ELParamValues.ParamValueNumber.ParamValueNumberFromDefparam) {
            int offset = ((ELParamValues.ParamValueNumber.ParamValueNumberFromDefparam) paramValue).getValueOffset();
            ParserPath path = ((ELParamValues.ParamValueNumber.ParamValueNumberFromDefparam) paramValue).getParserPath();
            if (path == null) return null;
            ElementPath hierPath = ((ELParamValues.ParamValueNumber.ParamValueNumberFromDefparam) paramValue).getHierarchyPath();
            // Defparam values also carry the hierarchy path of the defparam, so it is passed on
            // with the location.
            return new GoToInfoWithElementPath(offset, fieldElem.getName().length(), path.path, hierPath, GoToInfoWithElementPath.WriteType.DEFPARAM_VAL);
        } else if (paramValue instanceof ELParamValues.ParamValueNumber) {
            ELInstance instance = elMem.getInstance(elemPath.toElaborationForm());
            if (instance == null) return null;
            IRfInstanceElement instElem = instance.getInstanceElement();
            if (instElem == null) return null;

            Set<SearchHit> hits = new HashSet<>();
            IReportHitsListener reporter = new IReportHitsListener() {
                public void reportMatch(SearchHit match) {
                    // The listener keeps only unique, non-excluded writes that have a file path
                    // and whose scope is either absent or this instance.
                    if (hits.contains(match)) return;
                    if (match.getRWKind() != RWKind.WRITE) return;
                    if (match.isExcluded()) return;

                    IRfNamedElement scope = match.getScopeElement();
                    if (scope != null && !scope.checkEquals(instElem)) return;

                    if (match.getParserPath() == null) return;

                    hits.add(match);
                }

                @Override
                public Set<SearchHit> getMatches() {
                    // Matches are collected in the enclosing hits set, not returned through this
                    // listener.
                    return null;
                }

                @Override
                public void addMatch(Object m) {
                    reportMatch((SearchHit) m);
                }
            };

            HashMap searchedFiles = new HashMap<>();
            NullProgressMonitor monitor = new NullProgressMonitor();
            FileSynchedAndAvailableManager manager = new FileSynchedAndAvailableManager(RfReferencesUtils.getSearchedFiles(searchedFiles), monitor);
            RfSearchUtils.computeReferences(reporter, project, fieldElem, null, fieldElem.getName(), monitor, searchedFiles, manager, false, false, false, false, false);

            if (hits.isEmpty()) return null;
            // When there are several writes, ones with a scope (instance overrides) are kept over
            // default writes without a scope.
            if (hits.size() > 1) {
                hits.removeIf(hit -> hit.getScopeElement() == null);
            }
            if (hits.isEmpty()) {
                return null;
            }
            SearchHit firstMatch = hits.iterator().next();
            // A write with a scope is reported as an instance value; one without a scope is the
            // default value.
            return new GoToInfoWithElementPath(firstMatch.getOffset(), firstMatch.getLength(), firstMatch.getParserPath().path, null,
                    firstMatch.getScopeElement() != null ? GoToInfoWithElementPath.WriteType.INSTANCE_VAL : GoToInfoWithElementPath.WriteType.DEFAULT_VAL);
        }
        return null;
    }

    public static void goToGenericConnectionOrDeclaration(IRfFieldElement fieldElem, IRfSingleLangProject lang, TreePath path, boolean activate) {
        // The search runs in a background job, and the editor is opened afterwards on the UI
        // thread through asyncExec.
        Job job = new Job("Go to generic connection") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                GoToInfoWithElementPath connection = DVTRfUtils.computeGoToParamAssignment(fieldElem, lang, ElementPath.create(path.getSegments()));

                Utils.asyncExec(() -> {
                    if (connection == null) {
                        DVTRfUtils.goToDeclaration(fieldElem, activate);
                        return;
                    }

                    connection.open(lang.getProject(), activate);

                    IDesignPathProvider.updateDesignPath(path);
                    // The objection is dropped only after a connection is opened; the declaration
                    // fallback leaves it raised.
                    ObjectionManager.getInstance().dropObjection(Objection.PARAMETER_JUMP);
                });
                return Status.OK_STATUS;
            }
        };
        job.setUser(true);
        job.schedule();
        // In test mode an objection is raised so tests can wait until the asynchronous jump has
        // completed.
        if (TestHelper.isTestMode() == true) {
            ObjectionManager.getInstance().raiseObjections(new Objection[]{Objection.PARAMETER_JUMP});
        }
    }

    public static void goToGenericConnectionOrDeclarationFromWaveViewer(IRfFieldElement fieldElem, IRfSingleLangProject lang, WSignalElementPath path, boolean activate) {
        Job job = new Job("Go to generic connection") {
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                GoToInfoWithElementPath connection = DVTRfUtils.computeGoToParamAssignment(fieldElem, lang, path.getElementPath());

                Utils.asyncExec(() -> {
                    if (connection == null) {
                        DVTRfUtils.goToDeclaration(fieldElem, activate);
                        DVTVCDUtils.reportOpenMode(path, DVTOpenMode.DECLARATION);
                        return;
                    }

                    connection.open(lang.getProject(), activate);

                    DVTVCDUtils.reportOpenMode(path, DVTOpenMode.CONNECTION);

                    ObjectionManager.getInstance().dropObjection(Objection.PARAMETER_JUMP);
                });
                return Status.OK_STATUS;
            }
        };
        job.setUser(true);
        job.schedule();
    }

    public static IFile getFile(IDVTFileInstance fileInst, IProject project) {
        // A missing file instance or parser path yields null rather than an error.
        if (fileInst == null || fileInst.getParserPath() == null || fileInst.getParserPath().path == null) return null;

        return DVTFileUtils.getInstance().getFile(project, fileInst.getParserPath().path);
    }

    public static boolean isTypeElement(IRfNamedElement elem) {
        // Fields are never treated as types, even when their class appears in MEMBERS_TYPES.
        if (elem instanceof IRfFieldElement) {
            return false;
        } else if (elem != null && MEMBERS_TYPES.contains(elem.getClass())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks that a name element is hierarchical; i.e. a.b
     *      or bit select; i.e. var[2]
     *
     * @param nameElemAndScope elem, scope and expressionInfo to check
     * @param currentOffset offset used to identify if we are in a declaration, 'name declaration should not be treated as hierarchical access'
     * @return true if is hierarchical, false otherwise
     */
    public static boolean isHierarchicalAccess(IRfNamedElementAndScope nameElemAndScope, int currentOffset) {
        if (nameElemAndScope == null) {
            return false;
        } else if (hasNamedElementOnStack(nameElemAndScope) == true || isOffsetOutsideDeclaration(nameElemAndScope, currentOffset) == true) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean hasNamedElementOnStack(IRfNamedElementAndScope nameElemAndScope) {
        Deque<IRfNamedElementAndScope> nameStack = nameElemAndScope.getElementAndScopeStack();
        if (nameStack != null
                && !nameStack.isEmpty()
                && nameStack.getFirst() != null
                && nameStack.getFirst().getIRfNamedElement() != null) {
            return true;
        }
        return false;
    }

    private static boolean isOffsetOutsideDeclaration(IRfNamedElementAndScope nameElemAndScope, int offset) {
        IRfNamedElement scopeElement = nameElemAndScope.getIRfNamedElement();
        // Instances are deliberately not excluded, so their selects are still checked against the
        // declaration; blocks always return false.
        if(scopeElement instanceof IRfInstanceElement){
            // exception case where declarations may be on left: i.e. instName[2] - bit select
        } else if (scopeElement instanceof IRfBlockElement) {
            // exception case where declarations may contain name: i.e. Block: name -- named scope
            return false;
        }
        if (scopeElement == null || scopeElement.getDeclaration() == null) {
            return false;
        }
        // An offset inside the declaration is the declaration itself, so it is not treated as
        // hierarchical access.
        boolean contains = scopeElement.getDeclaration().containsOffset(offset);
        return !contains;
    }
}
