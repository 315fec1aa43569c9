/*
 * Supplies the breadcrumb bar of the SLN editor: it finds the scope under the cursor, builds the
 * chain of segments from a language root down to that scope, lists what each segment's dropdown
 * shows, and picks each element's label and icon. findElementAt walks the file's module tree by
 * offset and keeps its answer in instance fields keyed on line and module; since getInstance hands
 * out one shared instance, that memo is shared by every caller. getSegments climbs enclosing
 * scopes from the selected element, then reverses the list so the synthetic root segment comes
 * first. getChildren and isHidden recognize that same root by its signature string.
 */
package ro.evvono.slndt.ui.editor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.reflection.DVTRfUtils;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSerializerRepo;
import ro.evvono.dvt.ui.editor.breadcrumb.IBreadcrumbSerializer;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbSerializer;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.AbstractRfManager;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.DummyScopeBCElement;
import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.IRfAssociatedType;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfFieldLayer;
import ro.evvono.edt.base.model.reflection.RfFieldPropConstraint;
import ro.evvono.edt.base.model.reflection.RfFieldTypeConstraint;
import ro.evvono.edt.base.model.reflection.RfKind;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfMacroLayer;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfMethodType;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfScalarTypeLayer;
import ro.evvono.edt.base.model.reflection.RfSpecman;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.RfVarLayer;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.views.EQuickViewersUtil;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.ui.editor.hyperlink.RfNamedElementActionHyperlink;
import ro.evvono.slndt.core.SLNPluginConfig;
import ro.evvono.slndt.model.reflection.RfManager;

/**
 * Utility used for constructing the breadcrumb labels and logic for the breadcrumbs in Sln Editor
 */
public class SLNScopeBreadcrumbUtils extends ScopeBreadcrumbUtils {
    /**
     * Lazily created single instance returned by getInstance; the cache fields below belong to it
     * and so are shared across all callers.
     */
    private static SLNScopeBreadcrumbUtils INSTANCE;
    private static final Object SYNC_OBJECT = new Object();
    /**
     * Synthetic root segment whose element carries the string that getNatureId also returns;
     * getSegments always puts it first, getChildren lists packages under it, and isHidden gives it
     * no icon.
     */
    private static final BreadcrumbSegment LANGUAGE_SEGMENT = new BreadcrumbSegment(new DummyScopeBCElement(null, "ro.evvono.slndt.slnnature"));
    /**
     * One-based line of the last lookup in findElementAt; with cachedModule it forms the key for
     * reusing cachedScope.
     */
    private int cachedLine;
    /**
     * Module of the last lookup, compared by identity, so a rebuilt module object for the same
     * file forces a fresh search.
     */
    private RfModule cachedModule;
    /**
     * Scope found by the last lookup; a null value never counts as a cache hit.
     */
    private IRfBreadcrumbElement cachedScope;

    /**
     * Creates the instance on first use under SYNC_OBJECT, checking for null again inside the lock
     * so two racing callers still end up with one object.
     */
    public static ScopeBreadcrumbUtils getInstance() {
        if (INSTANCE == null) {
            synchronized (SYNC_OBJECT) {
                if (INSTANCE == null) {
                    INSTANCE = new SLNScopeBreadcrumbUtils();
                }
            }
        }
        return INSTANCE;
    }

    @Override
    public String getViewerId() {
        return ScopeBreadcrumbViewer.class.getName();
    }

    /**
     * Extract scope element under cursor in the breadcrumb
     *
     * @param offset        in editor
     * @param overrideCache - ignore the cached scope and compute it again
     */
    public IRfBreadcrumbElement findElementAt(final ITextEditor editor, final int offset, final boolean overrideCache) {
        RfDefElement scope = null;
        try {
            final IProject project = getProject(editor);

            if (project == null) {
                return null;
            }

            final AbstractRfManager rfManager = SLNPluginConfig.getInstance().getRfManager();
            if (rfManager == null) {
                return null;
            }

            if (!DVTPlugin.getInstance().collect().isFeatureEnabled(project, rfManager.getPluginConfig().getNatureId())) {
                return null;
            }

            // get rf project for current project
            final RfProject rfProject = rfManager.getRfProject(project);
            if (rfProject == null) {
                return null;
            }

            final IFile file = (IFile) editor.getAdapter(IResource.class);
            if (file == null) {
                return null;
            }

            IDocument document = DVTFileUtils.getInstance().getDocument2(editor);
            if (document == null) {
                return null;
            }

            final int docLength = document.getLength();
            // An offset equal to the document length is allowed, so a caret after the last
            // character still resolves; for a 50-character document, offset 50 passes and 51
            // returns null.
            if (offset < 0 || offset > docLength) {
                return null;
            }
            // extract module
            final RfModule module = rfProject.getModule(file);

            if (module == null) {
                return null;
            }

            // get cursor line
            final int line = document.getLineOfOffset(offset) + 1;

            // reuse the cached scope while the line and the module are unchanged
            if (!overrideCache && line == cachedLine && module == cachedModule && cachedScope != null) {
                return cachedScope;
            }
            // getting module's children
            final List<RfDefElement> rfChildren = module.getChildren();
            // The cache key is stored before the search runs, so after an empty-module result or a
            // full search both the key and cachedScope describe this call.
            cachedLine = line;
            cachedModule = module;
            // A module with no children is its own scope.
            if (rfChildren == null || rfChildren.isEmpty()) {
                cachedScope = module;
                return cachedScope;
            }

            // The search works on a copy, so the list identity it compares against getChildren is
            // the copy's, not the module's own list.
            final List<RfDefElement> children = new ArrayList<RfDefElement>(rfChildren);
            cachedScope = getScopeRecursiveForBreadcrumb(line, offset, null, children);
            scope = (RfDefElement) cachedScope;


        } catch (final ConcurrentModificationException e) {
        } catch (BadLocationException e) {
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return scope;
    }

    /**
     * Finds the innermost element whose offset range encloses the cursor. It scans childrenList
     * from last to first, takes the first accepted child whose start and end offsets bracket the
     * offset and that lies inside the current result, and then recurses into that child's children
     * with it as the new result. The recursion stops when no child of the current level matches,
     * returning the deepest match; a null list returns the result unchanged. Because the scan runs
     * backwards, the later of two overlapping siblings wins.
     */
    private RfDefElement getScopeRecursiveForBreadcrumb(final int line,
                                                        final int offset,
                                                        RfDefElement result,
                                                        final List<RfDefElement> childrenList) {
        try {
            if (childrenList == null) {
                return result;
            }
            // acceleration code used for long lists
            final RfDefElement[] layers = childrenList.toArray(new RfDefElement[childrenList.size()]);
            // The probe distance is at least 100, so lists of 100 or fewer entries never skip; a
            // list of 30000 entries probes 300 back.
            final int adaptiveStep = Math.max(100, layers.length / 100);

            // go backwards so that the last matching element is returned
            for (int i = layers.length - 1; i >= 0; i--) {
                // the child
                RfDefElement child = null;

                // acceleration code used for long lists
                if (i - adaptiveStep >= 0) {
                    child = layers[i - adaptiveStep];
                    if (child.getChildren() == childrenList) {
                        continue;
                    }
                    // The probe compares offsets when the child tracks them and a real offset was
                    // given, and falls back to one-based line numbers otherwise.
                    final boolean isUsingOffsets = offset >= 0 && child.isUsingOffsets();
                    if ((isUsingOffsets && child.getStartOffset() > offset)
                            || (!isUsingOffsets && child.getStartLine() > line)) {
                        i -= adaptiveStep;
                        continue;
                    }
                }

                // the child
                child = layers[i];

                // Only struct, scalar-type, method and macro layers can become breadcrumb scopes;
                // other children are passed over, together with anything nested in them.
                if (!accepts(child)) {
                    continue;
                }

                // avoid cycles
                if (child.getChildren() == childrenList) {
                    continue;
                }

                // Matching uses offsets only and both ends are inclusive, so an offset sitting
                // exactly on a child's end offset still selects that child. The containment test
                // keeps the descent from jumping to a child that reaches outside the scope already
                // chosen.
                if (child.getStartOffset() <= offset
                        && child.getEndOffset() >= offset
                        && (result == null
                        || (result.containsOffset(child.getStartOffset()) && result.containsOffset(child.getEndOffset())))) {
                    result = child;
                    result = getScopeRecursiveForBreadcrumb(line, offset, result, result.getChildren());
                    return result;
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }
        return result;
    }

    /**
     * Checks if this specific type of element is valid for breadcrumb view.
     */
    public boolean accepts(final IRfBreadcrumbElement elem) {
        if (elem instanceof RfStructLayer ||
                elem instanceof RfScalarTypeLayer ||
                elem instanceof RfMethodLayer ||
                elem instanceof RfMacroLayer) {
            return true;
        }


        return false;
    }

    /**
     * @param editor
     * @return the corresponding project for current file.
     */
    private IProject getProject(final ITextEditor editor) {
        if (editor == null) {
            return null;
        }

        final IEditorInput editorInput = editor.getEditorInput();
        if (editorInput == null) {
            return null;
        }

        final IFile file = editorInput.getAdapter(IFile.class);
        if (file == null) {
            return null;
        }

        return file.getProject();
    }

    /**
     * children for the dropdown:
     * For library - all the units defined,
     * for other element - just the "next level" childrens
     */
    @Override
    public List<IRfBreadcrumbElement> getChildren(final IRfBreadcrumbElement scope, final IProject project, final int limit) {

        // if root - the internal language-nature package named breadcrumb element
        if (scope instanceof IRfNamedElement) {
            if ("ro.evvono.slndt.slnnature".equals(((IRfNamedElement) scope).getSignature())) {
                return getElements(project);
            }
        }

        final List<IRfBreadcrumbElement> result = new ArrayList<IRfBreadcrumbElement>();

        getChildren(result, scope, limit);

        return result;
    }

    /**
     * Picks one of three strategies by scope kind and appends into result, returning as soon as
     * result.size() equals limit. A package gets the layers of its non-predefined types that
     * belong to it; an SLN component or action gets its local actions that have layers and then
     * its declaration's members; a scalar-type layer gets its enums and a struct layer its member
     * layers. Any other scope adds nothing.
     */
    private void getChildren(final List<IRfBreadcrumbElement> result, IRfBreadcrumbElement scope, final int limit) {
        if (RfStruct.isPackageElement(scope, false)) {
            // -1- for package & libs - all top level types
            final Collection<RfType> types = ((RfStruct) scope).getTypes();
            for (final RfType type : types) {
                // skip predefined layers
                if (type.isPredefined()) {
                    continue;
                }

                for (final RfDefElement layer : type.getLayers()) {
                    // skip missing layers
                    if (layer == null) {
                        continue;
                    }

                    // only layers belonging to this package
                    if (!scope.getName().equals(layer.getPackageName())) {
                        continue;
                    }

                    // test if not already inserted as another override for same named field/method/etc
                    Determinant layerDeterminant = null;
                    if (layer instanceof RfStructLayer) {
                        layerDeterminant = ((RfStructLayer) layer).getDeterminant();
                    }
                    boolean already = false;
                    for (final IRfBreadcrumbElement elem : result) {
                        // for structs test if not already a layer of this same struct inserted
                        if (elem instanceof RfStructLayer && layer instanceof RfStructLayer) {
                            if (((RfStructLayer) elem).getDeterminant().equals(layerDeterminant)) {
                                already = true;
                                break;
                            }
                            // for scalar types test if not already a layer of the same type inserted
                        } else if (elem instanceof RfScalarTypeLayer) {
                            final RfNamedElement namedElement = ((RfScalarTypeLayer) elem).getNamedElement();
                            if (namedElement != null && namedElement.equals(layer.getNamedElement())) {
                                already = true;
                                break;
                            }
                        }
                    }
                    if (already) {
                        continue;
                    }

                    result.add(layer);
                    if (result.size() == limit) {
                        return;
                    }
                }
            }
        } else if (scope instanceof RfStruct
                && (((RfStruct) scope).isSLNComponent()
                || ((RfStruct) scope).isSLNAction())
                ) {
            // Local actions with no layers are skipped and the rest are listed before any member,
            // so with a small limit the dropdown may hold only actions.
            for (final RfStruct slnAction : ((RfStruct) scope).getLocalSLNActions()) {
                if (slnAction.hasNoLayers()) {
                    continue;
                }

                result.add(slnAction);
                if (result.size() == limit) {
                    return;
                }
            }

            // -2- for sln_component and sln_action -> children = the members of the declaration
            scope = ((RfStruct) scope).getDeclaration();
            if (scope == null) {
                return;
            }

            for (final RfDefElement memberLayer : ((RfDefElement) scope).getChildren()) {
                // if null skip to next elem
                if (memberLayer == null) {
                    continue;
                }
                // variables - not shown in breadcrumb
                if (memberLayer instanceof RfVarLayer) {
                    continue;
                }

                // non named elements - skip
                if (memberLayer.getNamedElement() == null) {
                    continue;
                }

                // if already is in result
                if (result.contains(memberLayer)) {
                    continue;
                }

                result.add(memberLayer);
                if (result.size() == limit) {
                    return;
                }
            }
            return;
        } else {
            if (!(scope instanceof RfDefElement)) {
                return;
            }

            // -3- for enums
            if (scope instanceof RfScalarTypeLayer) {
                // A null enum collection ends the call, while null entries inside it are only
                // skipped.
                final Collection<RfEnum> enums = ((RfScalarTypeLayer) scope).getEnums();
                if (enums == null) {
                    return;
                }
                for (final RfNamedElement member : enums) {

                    // non named elements - skip
                    if (member == null) {
                        continue;
                    }

                    // already in list?
                    if (result.contains(member)) {
                        continue;
                    }

                    result.add(member);
                    if (result.size() == limit) {
                        return;
                    }
                }
            } else if (scope instanceof RfStructLayer) {
                // Mirrors the declaration-member loop above: variable layers, nameless layers and
                // entries already listed are skipped.
                for (final RfDefElement memberLayer : ((RfStructLayer) scope).getChildren()) {
                    // if null skip to next elem
                    if (memberLayer == null) {
                        continue;
                    }
                    if (memberLayer instanceof RfVarLayer) {
                        continue;
                    }

                    if (memberLayer.getNamedElement() == null) {
                        continue;
                    }

                    // if already is in result
                    if (result.contains(memberLayer)) {
                        continue;
                    }

                    result.add(memberLayer);
                    if (result.size() == limit) {
                        return;
                    }
                }
            }
        }
    }

    @Override
    protected List<BreadcrumbSegment> getSegments(final AbstractBreadcrumbConfiguration scopeConfig) {
        final List<BreadcrumbSegment> ancestors = new ArrayList<BreadcrumbSegment>();

        if (!(scopeConfig instanceof ScopeBreadcrumbConfiguration)) {
            return ancestors;
        }
        final ScopeBreadcrumbConfiguration configuration = (ScopeBreadcrumbConfiguration) scopeConfig;

        final IFile file = configuration.getFile();
        if (file == null) {
            return ancestors;
        }

        final IProject project = file.getProject();
        if (project == null) {
            return ancestors;
        }

        final RfProject rfProject = RfManager.getInstance().getRfProject(project);
        if (rfProject == null) {
            return ancestors;
        }

        IRfBreadcrumbElement selectedScope = configuration.getBreadcrumbElement();
        if (selectedScope == null) {
            // if we have no selected element (non valid contents for eg.)
            // we want to display the language segment and the package of the file.
            ancestors.add(LANGUAGE_SEGMENT);
            addPackage(rfProject, ancestors, file);
            return ancestors;
        }

        final IRfBreadcrumbElement initialScope = selectedScope;
        // Cleared when the chain passes an SLN component or action, which then stands in for the
        // package segment.
        boolean shouldAddPackage = true;
        while (selectedScope != null) {
            if (selectedScope instanceof RfStruct
                    && (((RfStruct) selectedScope).isSLNComponent() || ((RfStruct) selectedScope).isSLNAction())
                    ) {
                shouldAddPackage = false;
                ancestors.add(new BreadcrumbSegment(selectedScope));
                final IRfScopeElement enclosingScope = selectedScope.getEnclosingScope();
                if (enclosingScope instanceof IRfBreadcrumbElement) {
                    selectedScope = (IRfBreadcrumbElement) enclosingScope;
                    continue;
                } else {
                    break;
                }
            } else if ((selectedScope instanceof RfStructLayer && !((RfStruct) ((RfStructLayer) selectedScope).getNamedElement()).isSLNAction() && !((RfStruct) ((RfStructLayer) selectedScope).getNamedElement()).isSLNComponent())
                    || (selectedScope instanceof RfScalarTypeLayer)
                    || (selectedScope instanceof RfMethodLayer)
                    || (selectedScope instanceof RfMacroLayer)
                    ) {
                ancestors.add(new BreadcrumbSegment(selectedScope));
                final IRfScopeElement enclosingScope = selectedScope.getEnclosingScope();
                if (enclosingScope instanceof IRfBreadcrumbElement) {
                    selectedScope = (IRfBreadcrumbElement) enclosingScope;
                    continue;
                } else {
                    break;
                }
            } else {
                /**
                 * other elements are not added in ancestors,
                 * only their enclosing scopes are visited
                 */
                final IRfScopeElement enclosingScope = selectedScope.getEnclosingScope();
                if (enclosingScope instanceof IRfBreadcrumbElement) {
                    selectedScope = (IRfBreadcrumbElement) enclosingScope;
                    continue;
                } else {
                    break;
                }
            }
        }
        // When the selection is itself a package, only that package and the root are shown,
        // whatever segments the walk collected; the package is added here even if the walk already
        // added it.
        if (RfStruct.isPackageElement(initialScope, true)) {
            ancestors.add(new BreadcrumbSegment(initialScope));
            ancestors.add(LANGUAGE_SEGMENT);
            Collections.reverse(ancestors);
            return ancestors;
        }
        if (shouldAddPackage) {
            addPackage(rfProject, ancestors, file);
        }

        ancestors.add(LANGUAGE_SEGMENT);
        Collections.reverse(ancestors);
        return ancestors;
    }

    /**
     * Finds the file's module and appends the package named by its package name; with no module
     * nothing is added, leaving only the root above the scopes.
     */
    private void addPackage(final RfProject rfProject, final List<BreadcrumbSegment> ancestors, final IFile file) {
        if (rfProject == null) {
            return;
        }
        final RfModule moduleDef = rfProject.getModule(file);
        if (moduleDef == null) {
            return;
        }
        final RfStruct pack = rfProject.getPackage(moduleDef.getPackageName());
        ancestors.add(new BreadcrumbSegment(pack));
    }

    @Override
    public String formatName(final IRfBreadcrumbElement element, final boolean isForDropdown) {
        Object o = element;
        if (!(o instanceof RfStructLayer) && isForDropdown) {
            return "";
        }
        // functions will use default name
        if (o instanceof RfMethodLayer) {
            return "";
        } else if (o instanceof RfStructLayer) {
            return ((RfStructLayer) o).getDeterminant().toString();
        } else if (o instanceof IRfDefElement) {
            o = ((IRfDefElement) o).getNamedElement();
        }
        if (!(o instanceof RfStructMember)) {
            return "";
        }
        RfStructMember structMember = (RfStructMember) o;

        String result = structMember.getName();
        String subtypeName = null;

        final FullName fullName = structMember.getFullName();
        if (fullName != null) {
            // substitute name with informal subtype name
            final Determinant determinant = fullName.getDeterminant();
            if (determinant != null && !determinant.toString().equals(determinant.getName())) {
                subtypeName = determinant.toString();
            }
        }

        if (subtypeName != null) {
            result = DVTStringUtil.concat(result, " [", subtypeName, "]");
        }
        return result;
    }

    @Override
    public void updateHost(final IDVTBreadcrumbHost editor, final Object scopeElement) {
        if (scopeElement instanceof IRfDefElement) {
            // go to definition
            final IRegion region =
                    new Region(((IRfDefElement) scopeElement).getStartOffset(), ((IRfDefElement) scopeElement).getEndOffset()
                            - ((IRfDefElement) scopeElement).getStartOffset() + 1);

            final RfNamedElementActionHyperlink actionHyperlink =
                    RfUtils.createOpenAction(((AbstractEEditor) editor).getRfProject3().getPluginConfig(),
                            (RfDefElement) scopeElement, editor.getProject(), region, false);
            if (actionHyperlink != null) {
                actionHyperlink.open();
            }
        } else {
            // go to declaration
            DVTRfUtils.goToDeclaration((IRfNamedElement) scopeElement, true);
        }
    }

    @Override
    public boolean isInstanceMember(Object element) {
        if (element instanceof RfMacroLayer) {
            return true;
        }
        return false;
    }

    /**
     * Tests if the specified element is macro object
     *
     * @param element - the element to be tested
     * @return true if a macro layer
     */
    public boolean isStaticMember(Object element) {
        return isInstanceMember(element);
    }

    @Override
    public boolean isHidden(Object element) {
        if (!(element instanceof RfNamedElement)) {
            return false;
        }

        final String language = ((RfNamedElement) element).getSignature();
        if (language != null && language.equals("ro.evvono.slndt.slnnature")) {
            return true;
        }
        return false;
    }

    @Override
    public boolean hasParameters(Object element) {
        return element instanceof RfMethodLayer;
    }

    /**
     * Computes only the valid libraries and packages which are sth in there. If a library/package is empty
     * there is no use for it into the breadcrumb UNTIL it is filled with same constructs
     *
     * @param project
     * @return
     */
    protected List<IRfBreadcrumbElement> getElements(final IProject project) {
        final List<IRfBreadcrumbElement> validPacks = new ArrayList<IRfBreadcrumbElement>();
        if (project == null) {
            return validPacks;
        }

        final RfProject rfProject = RfManager.getInstance().getRfProject(project);
        if (rfProject == null) {
            return validPacks;
        }

        final Collection<RfStruct> rfPackages = rfProject.getAllPackages();

        if (rfPackages == null || rfPackages.isEmpty()) {
            return validPacks;
        }

        final Collection<RfStruct> structsWithPrefix = new ArrayList<RfStruct>(rfPackages);
        for (final RfStruct packCandidate : structsWithPrefix) {
						/*
						 * For a given package there can be 3 resolutions
						 *   1) sln_component without layers => display it if one of its types has layers
						 *   2) sln_component with layers => display it
						 *   3) any other non predefined package => display it if one of its types has layers
						 */

            // 1)
            if (packCandidate.isSLNComponent() && packCandidate.hasNoLayers() == true) {
                final Collection<RfType> types = packCandidate.getTypes();
                final boolean containsUserExtendedType = containsUserExtendedType(types);
                if (containsUserExtendedType) {
                    // from all the users types there is atleast one that has layers
                    // so display the package
                    validPacks.add(packCandidate);
                }

                continue;
            }

            // 2)
            if (packCandidate.isSLNComponent() && packCandidate.hasNoLayers() == false) {
                validPacks.add(packCandidate);
                continue;
            }

            // 3)
            // if is a predefined package skip
            if (packCandidate.isPredefined()) {
                continue;
            }

            final Collection<RfType> rfTypes = packCandidate.getTypes();
            if (rfTypes == null || rfTypes.isEmpty()) {
                continue;
            }

            // The list only records whether some type has layers; a package with even one such
            // type qualifies.
            List<RfNamedElement> children = new ArrayList<RfNamedElement>();
            final Collection<RfType> types = new ArrayList<RfType>(rfTypes);
            for (final RfType type : types) {
                if (type.hasNoLayers()) {
                    continue;
                }

                children.add(type);
            }

            if (!children.isEmpty()) {
                validPacks.add(packCandidate);
            }
        }

        return validPacks;
    }

    /**
     * Returns true at the first non-null type that has layers, so an empty collection or one of
     * only null or layer-less types yields false.
     */
    private boolean containsUserExtendedType(final Collection<RfType> types) {
        for (final RfType type : types) {
            if (type == null) {
                continue;
            }

            if (type.hasNoLayers()) {
                continue;
            }

            return true;
        }

        return false;
    }

    @Override
    public Image getIcon(Object element) {
        if (!(element instanceof IRfBreadcrumbElement)) {
            return null;
        }
        // Hidden checks run on the named element, so a definition layer of the synthetic root is
        // hidden too.
        if (element instanceof RfDefElement) {
            element = ((RfDefElement) element).getNamedElement();
        }

        if (this.isHidden(element)) {
            return null;
        }

        RfNamedElement namedElement = null;
        Image result = null;
        // Reached when a definition element's named element is itself a definition element; that
        // gets unwrapped once more.
        if (element instanceof RfDefElement) {
            namedElement = ((RfDefElement) element).getNamedElement();
        } else if (!(element instanceof RfNamedElement)) {
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        } else {
            namedElement = (RfNamedElement) element;
        }

        if (namedElement instanceof RfMacro) {
            return DVTImages.imageCache.getImage(DVTImages.MACROS);
        } else if (RfStruct.isPackageElement(namedElement, false)) {
            return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
        } else if (namedElement instanceof RfMethodType) {
            result = DVTImages.imageCache.getImage(DVTImages.METHOD_TYPE);
        } else if (namedElement instanceof RfStruct) {
            final RfStruct struct = (RfStruct) namedElement;
            // first test for non SV flavoured images
            if (struct.isSLNToken()) {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_TOKEN);
            } else if (struct.isSDLAgent()) {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SDL_AGENT);
            } else if (struct.isSDLScenario()) {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SDL_SCENARIO);
            } else if (struct.isSLNComponent()) {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_COMPONENT);
            } else if (struct.isSLNAction()) {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_ACTION);
            } else if (struct.isInterface()) {
                if (struct.isPredefined()) {
                    result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_CLASS_GRAY);
                } else {
                    result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_CLASS);
                }
            } else if (struct.isUnit()) {
                // Predefined units and structs that also have at least one layer get the half
                // image, the others the plain predefined one.
                if (struct.isPredefined()) {
                    if (struct.getFirstLayer() != null) {
                        result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PUNIT_HALF);
                    } else {
                        result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PUNIT);
                    }
                } else {
                    result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT);
                }
            } else if (struct.getFirstLayer() != null && struct.isLike("any_sequence")) {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SEQUENCE);
            } else if (struct.isPredefined()) {
                if (struct.getFirstLayer() != null) {
                    result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PSTRUCT_HALF);
                } else {
                    result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PSTRUCT);
                }
            } else {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT);
            }
        } else if (namedElement instanceof RfMethod) {
            result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_METHOD);
        } else if (namedElement instanceof RfField) {
            final RfField field = (RfField) namedElement;
            // The type-name comparisons below call equals on this value, so a field without an
            // associated type name would raise a NullPointerException here.
            final String associatedTypeName = field.getAssociatedTypeName();
            final int direction = field.getDirection();
            // direction 1 is in, 2 is out
            if (associatedTypeName.equals("any_simple_port")) {
                if (direction == 1) {
                    result = DVTImages.imageCache.getImage(DVTImages.PORT_SIMPLE_IN);
                } else if (direction == 2) {
                    result = DVTImages.imageCache.getImage(DVTImages.PORT_SIMPLE_OUT);
                } else {
                    result = DVTImages.imageCache.getImage(DVTImages.PORT_SIMPLE_INOUT);
                }
            } else if (associatedTypeName.equals("any_event_port")) {
                if (direction == 1) {
                    result = DVTImages.imageCache.getImage(DVTImages.PORT_EVENT_IN);
                } else if (direction == 2) {
                    result = DVTImages.imageCache.getImage(DVTImages.PORT_EVENT_OUT);
                } else {
                    result = DVTImages.imageCache.getImage(DVTImages.PORT_EVENT_INOUT);
                }
            } else if (associatedTypeName.equals("any_buffer_port")) {
                // Buffer and method ports, and interface ports below, have no in-out image: any
                // direction other than 1 gets the out image.
                if (direction == 1) {
                    result = DVTImages.imageCache.getImage(DVTImages.PORT_BUFFER_IN);
                } else {
                    result = DVTImages.imageCache.getImage(DVTImages.PORT_BUFFER_OUT);
                }
            } else if (associatedTypeName.equals("any_method_port")) {
                if (direction == 1) {
                    result = DVTImages.imageCache.getImage(DVTImages.PORT_METHOD_IN);
                } else {
                    result = DVTImages.imageCache.getImage(DVTImages.PORT_METHOD_OUT);
                }
            } else if (RfSpecman.isTLMPort(associatedTypeName)) {
                if (direction == 1) {
                    result = DVTImages.imageCache.getImage(DVTImages.PORT_INTERFACE_IN);
                } else {
                    result = DVTImages.imageCache.getImage(DVTImages.PORT_INTERFACE_OUT);
                }
            } else if (field.isInstance()) {
                if (field.isPredefined()) {
                    result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PUNIT_INSTANCE);
                } else {
                    result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_INSTANCE);
                }
            } else if (field instanceof RfFieldPropConstraint) {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRAINT);
            } else if (field instanceof RfFieldTypeConstraint) {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRAINT);
            } else {
                result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
            }
        } else if (namedElement instanceof RfScalarType) {
            result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
        } else if (namedElement instanceof RfEvent) {
            result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_EVENT);
        }

        if (result != null) {
            return result;
        }

        // use RfKind for placing the appropriate image
        final RfKind kind = RfKind.of((IRfNamedElement) element);
        ImageDescriptor id = DVTImages.NONE;
        switch (kind) {
            case FIELD:
                id = DVTImages.OUTLINE_FIELD;
                break;
            case CONSTRAINT:
                id = DVTImages.OUTLINE_CONSTRAINT;
                break;
            case ENUM_ELEMENT:
                id = DVTImages.OUTLINE_ENUM_ITEM;
                break;
            case PORT_SIMPLE_IN:
                id = DVTImages.PORT_SIMPLE_IN;
                break;
            case PORT_SIMPLE_OUT:
                id = DVTImages.PORT_SIMPLE_OUT;
                break;
            case PORT_SIMPLE_INOUT:
                id = DVTImages.PORT_SIMPLE_INOUT;
                break;
            case PORT_EVENT_IN:
                id = DVTImages.PORT_EVENT_IN;
                break;
            case PORT_EVENT_OUT:
                id = DVTImages.PORT_EVENT_OUT;
                break;
            case PORT_EVENT_INOUT:
                id = DVTImages.PORT_EVENT_INOUT;
                break;
            case PORT_BUFFER_IN:
                id = DVTImages.PORT_BUFFER_IN;
                break;
            case PORT_BUFFER_OUT:
                id = DVTImages.PORT_BUFFER_OUT;
                break;
            case PORT_METHOD_IN:
                id = DVTImages.PORT_METHOD_IN;
                break;
            case PORT_METHOD_OUT:
                id = DVTImages.PORT_METHOD_OUT;
                break;
            case PORT_INTERFACE_IN:
                id = DVTImages.PORT_INTERFACE_IN;
                break;
            case PORT_INTERFACE_OUT:
                id = DVTImages.PORT_INTERFACE_OUT;
                break;
            case UNIT_INSTANCE:
                id = DVTImages.OUTLINE_UNIT_INSTANCE;
                break;
            case EVENT:
                id = DVTImages.OUTLINE_EVENT;
                break;
            case METHOD:
                id = DVTImages.OUTLINE_METHOD;
                break;
            case TCM:
                id = DVTImages.OUTLINE_METHOD;
                break;
            case EXPECT:
                id = DVTImages.EXPECT;
                break;
            case SLN_COMPONENT_INSTANCE:
                id = DVTImages.SLN_COMPONENT_INSTANCE;
                break;
            case SLN_EXECUTABLE_INSTANCE:
                id = DVTImages.SLN_EXECUTABLE_INSTANCE;
                break;
            case SLN_PLACE_INSTANCE:
                id = DVTImages.SLN_PLACE_INSTANCE;
                break;
            case SLN_THREAD_INSTANCE:
                id = DVTImages.SLN_THREAD_INSTANCE;
                break;
            default:
                break;
        }

        return DVTImages.imageCache.getImage(id);
    }

    @Override
    public boolean isLeafElement(final IRfBreadcrumbElement selectedScope) {
        return RfStruct.isPackageElement(selectedScope, true);
    }

    @Override
    public String getNatureId() {
        return "ro.evvono.slndt.slnnature";
    }

    @Override
    public IRfBreadcrumbElement getParentElement(final IRfBreadcrumbElement selectedScope) {
        // no op
        return selectedScope;
    }

    @Override
    public boolean isScopeCandidate(final Object element) {
        if (!(element instanceof RfStruct)) {
            return false;
        }

        return RfStruct.isPackageElement(element, false);
    }

    @Override
    protected HistoryItem createHistoryItem(final IProject project, final IRfNamedElement element) {
        return EQuickViewersUtil.getInstance().createViewUpdateEvent(SLNPluginConfig.getInstance(), element, project, (IRfScope) element.getEnclosingScope(), true, 0);
    }

    @Override
    protected IRfNamedElement resolveNamedElement(final IRfBreadcrumbElement element) {
        Object o = element;
        if (o instanceof RfFieldLayer) {
            o = ((IRfAssociatedType) ((RfFieldLayer) o).getNamedElement()).getAssociatedBaseType();
        }
        if (o instanceof RfVarLayer) {
            o = ((IRfAssociatedType) ((RfVarLayer) o).getNamedElement()).getAssociatedBaseType();
        }
        if (o instanceof RfStructLayer) {
            o = ((RfStructLayer) o).getNamedElement();
        }
        if (!(o instanceof RfStruct)) {
            return null;
        }
        // o instanceof RfStruct
        return (IRfNamedElement) o;
    }

    @Override
    public IBreadcrumbSerializer getSerializer() {
        return BreadcrumbSerializerRepo.getSerializer(LanguageKind.SLN, ScopeBreadcrumbSerializer.class);
    }

    @Override
    public boolean acceptsScope(final IRfScopeElement elementParent) {
        // exclude the project from the copied qualified name
        return elementParent instanceof RfProject;
    }

    /**
     * Always false, and setShowingAll below ignores its value, so the show-all mode never turns
     * on.
     */
    @Override
    public boolean isShowingAll() {
        return false;
    }

    @Override
    public void setShowingAll(boolean value) {
    }

    /**
     * The remaining overrides return fixed values: no action-block or definition labels, nothing
     * excluded, and no element counted as an action block or definition element.
     */
    @Override
    public String formatActionBlock(IRfActionBlockElement element, boolean isForDropDown) {
        return null;
    }

    @Override
    public String formatDefElement(Object element, boolean showAdditionalInfo) {
        return null;
    }

    @Override
    public boolean isExcluded(IRfBreadcrumbElement element) {
        return false;
    }

    @Override
    public boolean isActionBlock(Object element) {
        return false;
    }

    @Override
    public boolean isDefElement(Object element) {
        return false;
    }
}
