/*
 * Models a named element of the reflection model: a name, a project, access-modifier bit flags and
 * a collection of definition layers that say where and how the element is declared. addLayer,
 * removeLayer and setLayerContainer mark the layers as changed. The next getLayers call re-sorts
 * them once and returns a read-only view. Line, comment and file-resource queries read from the
 * first layer that sits in a set, non-predefined module. Most scope, member and search lookups
 * return null, false or nothing here. deepClean drops the project and the layers, after which
 * getLanguageKind falls back to a default.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfVHBreadcrumbElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.edt.base.model.reflection.ascomputed.ClassEncap;
import ro.evvono.edt.base.model.reflection.ascomputed.base.__etools_string;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedModule;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedScalar;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;

public abstract class RfNamedElement extends RfElement implements Cloneable, IRfNamedElement, IRfVHBreadcrumbElement {

    /**
     * Interned by the constructor, so equal names share one String instance; setName stores the
     * given string as it is.
     */
    private String name;
    // public by default
    private int accessModifier = 0x10;
    private RfProject project;
    /**
     * Definition layers held in an OptimizedUtils list container; null until first use, replaced
     * by ListContainer.EMPTY in getLayerList and cleared by deepClean.
     */
    private ListContainer<RfDefElement> layers;
    /**
     * Dirty flag raised by addLayer, removeLayer and setLayerContainer; getLayers sorts once and
     * clears it, so sorting runs only after a change.
     */
    private boolean layersChanged;
    private boolean nonStandard;

    public RfNamedElement(RfProject project, String name) {
        this.name = DVTStringUtil.intern(name);
        this.project = project;
    }

    /**
     * Any Throwable is logged and swallowed, so teardown never throws; afterwards getRfProject
     * returns null and getLanguageKind falls back to LanguageKind.E.
     */
    public void deepClean() {
        try {
            project = null;
            if (layers != null) {
                layers = OptimizedUtils.listContainerClear(layers);
            }
        } catch (Throwable t) {
            DVTLogger.INSTANCE.logError(t);
        }
    }

    /**
     * Replaces the container with a new one built from its current list contents; the dirty flag
     * is not touched.
     */
    protected void compactLayers() {
        if (layers != null) {
            layers = OptimizedUtils.listContainerCreate(OptimizedUtils.listContainerToList(layers, false), false);
        }
    }

    @Override
    public boolean isEscaped() {
        return false;
    }

    @Override
    public boolean isPredefined() {
        return false;
    }

    public boolean isEPredefined() {
        return false;
    }

    /**
     * The checkImpl argument is not consulted, and unlike hasNoLayers no predefined-module
     * filtering is applied: the result is true only for a null or empty container.
     */
    public boolean hasNoDefs(boolean checkImpl) {
        if ((layers != null) && !layers.isEmpty()) {
            return false;
        }

        return true;
    }

    /**
     * The scope, path, hid and info arguments are ignored and the plain signature is returned.
     */
    public String getTooltipSignature(IRfScopeElement scope, ElementPath path, Hid hid,
            boolean info) {
        return getSignature();
    }

    public void setNonStandard(boolean standard) {
        nonStandard = standard;
    }

    public boolean isNonStandard() {
        return nonStandard;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Null-safe; toLowerCase without a locale uses the JVM default locale.
     */
    public String getLowerCaseName() {
        return name == null ? null : name.toLowerCase();
    }

    public String getNameForDiagram() {
        return getName();
    }

    public RfProject getRfProject_2() {
        return project;
    }

    /**
     * The type name with one "list of " for each list level.
     */
    protected static String typeNameWithListDepth(String typeName, int listDepth) {
        // Example: typeName "int" with listDepth 2 gives "list of list of int"; a depth of 0 or
        // less returns the type name alone.
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < listDepth; i++) {
            result.append("list of ");
        }
        return result.append(typeName).toString();
    }

    public RfProject getEdtRfProject() {
        return getRfProject_2();
    }

    /**
     * Delegates to getInternalAdapter, so only an IResource request can produce a non-null result.
     */
    public Object getAdapter(Class _class) {
        return getInternalAdapter(_class);
    }

    public void setAccessModifier(int modifier) {
        this.accessModifier = modifier;
    }

    public int getAccessModifier() {
        return accessModifier;
    }

    public boolean isPublic() {
        // Each predicate tests one bit, so the predicates are not mutually exclusive; with the
        // default value only isPublic is true.
        if ((accessModifier & 0x10) == 0x10) {
            return true;
        }

        return false;
    }

    public boolean isPrivate() {
        if ((accessModifier & 0x2) == 0x2) {
            return true;
        }

        return false;
    }

    public boolean isProtected() {
        if ((accessModifier & 0x4) == 0x4) {
            return true;
        }

        return false;
    }

    public boolean isPackage() {
        if ((accessModifier & 0x8) == 0x8) {
            return true;
        }

        return false;
    }

    public boolean isStatic() {
        if ((accessModifier & 0x20) == 0x20) {
            return true;
        }

        return false;
    }

    public boolean isConst() {
        if ((accessModifier & 0x40) == 0x40) {
            return true;
        }

        return false;
    }

    /**
     * Removes up to level leading list wrappers found by WrapperType.endIndexOfListOf. An
     * iteration that finds none (index -1) leaves the name unchanged, so extra levels have no
     * effect. Level 0 returns the input unchanged, even when it is null.
     */
    protected String stripPrefix(String name, int level) {
        if (level == 0) {
            return name;
        }

        if (name == null) {
            return null;
        }

        for (int i = 0; i < level; i++) {
            int k = WrapperType.endIndexOfListOf(name);

            if (k > -1) {
                name = name.substring(k);
            }
        }

        return name;
    }

    /**
     * Only IResource is resolved, by asking the first layer in a non-predefined module; any other
     * class, or an element without such a layer, yields null.
     */
    public Object getInternalAdapter(Class _class) {
        if (_class == IResource.class) {
            RfDefElement element = getFirstLayer();

            if (element != null) {
                return element.getInternalAdapter(_class);
            }
        }

        return null;
    }

    public RfDefElement getDeclaration() {
        return getFirstLayer();
    }

    public List<RfDefElement> getDeclarations() {
        return getLayers();
    }

    /**
     * Walks the layers in sorted order and returns the first one that qualifies by its class and
     * layer kind. Predefined scalars skip predefined layers and accept kind 0. Struct, scalar-type
     * and method-type layers accept kind 0, or kind 2 when structOnly is set. Event, field,
     * method, var and arg layers accept kinds 378, 371 or 372. Macro, check-that, assert,
     * template-parameter and bind-method-call layers are accepted at once. Null when nothing
     * matches, when hasNoLayers holds, or when an exception is logged.
     */
    public RfDefElement getDeclaration(boolean structOnly) {
        try {
            if (hasNoLayers()) {
                return null;
            }

            for (RfDefElement layer : getLayers()) {
                // This branch is chosen by the element's own class, not the layer's, so for a
                // predefined scalar the layer-class checks below are never reached.
                if (this instanceof RfPredefinedScalar) {
                    if (layer.isPredefined()) {
                        continue;
                    }

                    if (layer.getLayerKind() == 0) {
                        return layer;
                    }
                } else if ((layer instanceof RfStructLayer) || (layer instanceof RfScalarTypeLayer) ||
                		(layer instanceof RfMethodTypeLayer)) {
                    if ((layer.getLayerKind() == 0) ||
                            (structOnly && (layer.getLayerKind() == 2))) {
                        return layer;
                    }
                } else if ((layer instanceof RfEventLayer) || (layer instanceof RfFieldLayer) ||
                        (layer instanceof RfMethodLayer) || (layer instanceof RfVarLayer) ||
                        (layer instanceof RfArgLayer)) {
                    if ((layer.getLayerKind() == 378) ||
                            (layer.getLayerKind() == 371) ||
                            (layer.getLayerKind() == 372)) {
                        return layer;
                    }
                } else if (layer instanceof RfMacroLayer) {
                    return layer;
                } else if (layer instanceof RfCheckThatLayer) {
                    return layer;
                } else if (layer instanceof RfAssertLayer) {
                    return layer;
                } else if (layer instanceof RfTemplateParamLayer) {
                    return layer;
                } else if (layer instanceof RfBindMethodCallLayer) {
                    return layer;
                }
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return null;
    }

    /**
     * First layer in sorted order whose module is set and is not an RfPredefinedModule, so line,
     * comment and resource queries read from a non-predefined module. Null when there is none or
     * when an exception is logged.
     */
    public RfDefElement getFirstLayer() {
        try {
            if (hasNoLayers()) {
                return null;
            }

            for (RfDefElement layer : getLayers()) {
                if ((layer.getLayerModule() == null) || layer.getLayerModule() instanceof RfPredefinedModule) {
                    continue;
                }

                return layer;
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        }

        return null;
    }

    /**
     * The back-reference is set before the layer is stored, so onLayerAdded receives an attached
     * layer; the dirty flag makes the next getLayers call re-sort.
     */
    protected void addLayer(RfDefElement layer) {
        layer.setNamedElement(this);
        layers = OptimizedUtils.listHolderAdd(layers, layer);

        layersChanged = true;
        onLayerAdded(layer);
    }

    /**
     * Called after a layer was added; subclasses update what depends on their layers.
     */
    protected void onLayerAdded(RfDefElement layer) {
    }

    /**
     * Called after a layer was removed.
     */
    protected void onLayerRemoved(RfDefElement layer) {
    }

    /**
     * Sorts in place only when the container itself is a List, and the elements must be Comparable
     * or Collections.sort throws ClassCastException; other container forms keep their stored
     * order.
     */
    private void sortLayers() {
        if (layers == null) {
            return;
        }

        if (layers instanceof List) {
            Collections.sort((List) layers);
        }
    }

    /**
     * Prefers the layer from getDeclaration(true), which also accepts kind-2 struct layers, then
     * falls back to the first layer in a non-predefined module; null when neither exists.
     */
    public RfModule getModule() {
        RfDefElement layer = getDeclaration(true);

        if (layer != null) {
            return layer.getLayerModule();
        }

        layer = getFirstLayer();

        if (layer != null) {
            return layer.getLayerModule();
        }

        return null;
    }

    public int getLine() {
        RfDefElement layer = getFirstLayer();

        if (layer != null) {
            return layer.getStartLine();
        }

        return 0;
    }

    public LineInfo getLineInfo() {
        RfDefElement layer = getFirstLayer();

        if (layer != null) {
            return layer.getStartInfo();
        }

        // Without a layer a LineInfo(0, 0, -1) is returned rather than null, matching getLine's 0.
        return new LineInfo(0, 0, -1);
    }

    /**
     * Returns an empty string, not null, when no layer in a non-predefined module exists.
     */
    public String getComment(boolean includeBlockStart) {
        RfDefElement layer = getFirstLayer();
        if (layer != null) {
            return layer.getLayerComment(includeBlockStart);
        }
        return "";
    }

    public String getComment() {
        return getComment(true);
    }

    /**
     * customEol is passed on to the comment block's raw rendering; a missing layer or comment
     * block gives an empty string.
     */
    public String getRawUntrimmedComment(String customEol) {
        RfDefElement layer = getFirstLayer();

        CommentBlock cb = layer == null ? null : layer.getLayerCommentBlock();

        if (cb == null) {
            return "";
        }

        return cb.toRawUntrimmedString(customEol);
    }

    /**
     * For most elements any stored layer counts. A predefined scalar counts as layerless unless
     * some layer has a module that is set and is not internal. Example: a scalar whose layers all
     * sit in internal modules returns true, so getDeclaration and getFirstLayer return null for
     * it.
     */
    public boolean hasNoLayers() {
        List<RfDefElement> list = getLayerList();
        if (list == null || list.isEmpty()) {
            return true;
        }

        if (this instanceof RfPredefinedScalar) {
            for (RfDefElement d : list) {
                if (d.getLayerModule() == null) {
                    continue;
                }

                if (d.getLayerModule().isInternalModule()) {
                    continue;
                }

                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Fixed mapping: 2 to 1, 1 to 2, 3 to 12, 9 to 14 and 10 to 13; any other input gives -1.
     */
    protected int translateKind(int predefinedKind) {
        int sKind = -1;

        if (predefinedKind == 2) {
            sKind = 1;
        } else if (predefinedKind == 1) {
            sKind = 2;
        } else if (predefinedKind == 3) {
            sKind = 12;
        } else if (predefinedKind == 9) {
            sKind = 14;
        } else if (predefinedKind == 10) {
            sKind = 13;
        }

        return sKind;
    }

    /**
     * Classifies the associated type in this order: method type 4, struct 1, predefined enum
     * scalar whose name is in square brackets 12, other scalar type 2, otherwise -1. The
     * bracketed-enum test comes before the RfScalarType test, so it takes precedence for any
     * element that passes both. A predefined enum named without brackets falls through to the
     * later checks.
     */
    protected int associatedKind(IRfAssociatedType type) {
        int kind = -1;
        IRfNamedElement base = type.getAssociatedType();

        if (base instanceof RfMethodType) {
            kind = 4;
        } else if (base instanceof RfStruct) {
            kind = 1;
        } else if (((base instanceof RfPredefinedScalar) &&
                ((RfPredefinedScalar) base).isEnumType()) &&
                (base.getName().startsWith("[") && base.getName().endsWith("]"))) {
            kind = 12;
        } else if (base instanceof RfScalarType) {
            kind = 2;
        }

        return kind;
    }

    /**
     * With a declaring layer, only its package name is compared with the struct's. Without one,
     * predefined scalars and structs match the package "main". Otherwise the first layer matches
     * on either its package name or its qualified package name.
     */
    protected boolean isSamePackage(RfStruct struct) {
        RfDefElement layer = getDeclaration(false);
        String pkgName = struct.getPackageName();
        if (layer == null) {
            // predefined types belong to the main package
            if (pkgName.equals("main") &&
                    ((this instanceof RfPredefinedScalar) || (this instanceof RfPredefinedStruct))) {
                return true;
            }

            layer = this.getFirstLayer();

            // fall back to the package of the first layer
            if ((layer != null) && (pkgName.equals(layer.getPackageName()) ||
                    pkgName.equals(layer.getQualifiedPackageName()))) {
                return true;
            }

            return false;
        }

        if (layer.getPackageName().equals(pkgName)) {
            return true;
        }

        return false;
    }

    protected void ensureSorted() {
        // Sorts whatever the dirty flag says and leaves the flag set, so the next getLayers call
        // sorts again.
        sortLayers();
    }

    /**
     * Puts the element's own layers in order.
     */
    protected void rearrangeOwnLayers() {
        ensureSorted();
    }

    protected void removeLayer(RfDefElement layer) {
        // The flag is raised before the null check, even when there is nothing to remove;
        // onLayerRemoved runs only when a container existed.
        layersChanged = true;

        if (layers == null) {
            return;
        }

        layers = OptimizedUtils.listContainerRemove(layers, layer);
        onLayerRemoved(layer);
    }

    /**
     * Sorts only when a change was recorded, then clears the flag; the returned view cannot be
     * modified, so changes must go through addLayer or removeLayer.
     */
    public List<RfDefElement> getLayers() {
        if (layersChanged) {
            sortLayers();
        }

        layersChanged = false;

        return Collections.unmodifiableList(getLayerList());
    }

    protected List<RfDefElement> getLayerList() {
        if (layers == null) {
            // A null container is swapped for ListContainer.EMPTY before conversion, so the
            // conversion never receives null.
            layers = ListContainer.EMPTY;
        }

        List<RfDefElement> res = OptimizedUtils.listContainerToList(layers, false);

        return res;
    }

    protected ListContainer<RfDefElement> getLayerContainer() {
        return layers;
    }

    protected void setLayerContainer(ListContainer<RfDefElement> container) {
        // Replaces the whole container without setting back-references or calling onLayerAdded or
        // onLayerRemoved; only the dirty flag is raised.
        layersChanged = true;
        this.layers = container;
    }

    @Override
    public boolean checkEquals(Object o) {
        // Identity only: two distinct elements never compare equal here, whatever their names;
        // printScope relies on this.
        if (o == this) {
            return true;
        }

        return false;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public Image getImage() {
        return null;
    }

    /**
     * test only
     * @param imgName name of field in DVTImages
     * @return the image, or null if it cannot be loaded
     */
    public Image testGetImage(String imgName) {
        // Reads a static ImageDescriptor field of DVTImages by name through reflection; any
        // failure, such as an unknown name or a field of another type, yields null.
        try {
            ImageDescriptor d = (ImageDescriptor) DVTImages.class.getDeclaredField(imgName).get(null);

            return DVTImages.imageCache.getImage(d);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * From here on the scope, member and search hooks return null, false or nothing; subclasses
     * with scopes or members override them.
     */
    public IRfScopeElement getEnclosingScope() {
        return null;
    }

    public <T extends IRfScopeElement> T getEnclosingScope(Class<T> enclosedBy) {
        return null;
    }

    public IRfScopeElement getEnclosingScope(Set<?> excludedTypes) {
        return null;
    }

    @Override
    public IRfNamedElement getSignalWithPrefix(String signalName, int maxSize) {
        return null;
    }

    @Override
    public List<? extends IRfNamedElement> getSignalsWithPrefix(String signalName, int maxSize) {
        return null;
    }

    public IRfInstanceElement getInstanceWithPrefix(String instName, int maxSize) {
        return null;
    }

    public List<Hid> getHids(HidQualifier[] hidConstraints, boolean deepSearch) {
        return null;
    }

    public List<IHidOperator> getHidOperators(HidOperatorQualifier[] hidOperatorConstraints, boolean includeAnonymous, boolean deepSearch) {
        return null;
    }

    public boolean visitHidObject(IRfSingleLangProject targetProject, IHidVisitor<?> visitor) {
        return false;
    }

    public IHidHolder getHidHolder() {
        return null;
    }

    public __etools_string get_name() {
        // Wraps the name field directly, so an override of getName does not affect the result.
        return new __etools_string(name);
    }

    public ClassEncap toClassEncap(RfProject bywhat) {
        return null;
    }

    public IResource getFileAdapter() {
        return (IResource) getInternalAdapter(IResource.class);
    }

    public String toString() {
        return name;
    }

    @Override
    public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int maxSize) {
        return null;
    }

    @Override
    public IRfPackageElement getPackageWithPrefix(String prefix, int maxSize) {
        return null;
    }

    @Override
    public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int maxSize) {
        return null;
    }

    @Override
    public IRfDesignElement getDesignWithPrefix(String prefix, int maxSize) {
        return null;
    }

    @Override
    public IRfConfiguration getConfigurationWithPrefix(String prefix, int maxSize) {
        return null;
    }

    @Override
    public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int maxSize) {
        return null;
    }

    @Override
    public IRfNamedElement getTypeWithPrefix(String prefix, int maxSize) {
        return null;
    }

    @Override
    public IRfLibraryElement getEnclosingLibrary() {
        return null;
    }

    @Override
    public List<IRfInstanceElement> getBindInstances(long binder) {
        return null;
    }

    public RfNamedElement semanticGetMember(RfProject project, Determinant determinant, String name,
            RfStruct scope, String message, EnumSet<ElementKind> elementKinds, int errorSeverity,
            int maxErrors, ParserPath parserPath, RfNamedElement position) {
        return null;
    }

    public IRfNamedElement semanticGetMember(String name, IHid calledFrom, ParserPath parserPath,
            IRfNamedElement from, IRfNamedElement position, boolean searchInDefines,
            boolean withChecks, boolean adviceReferences) {
        return null;
    }

    @Override
    public IRfNamedElement semanticGetLocalMember(String id, IHid calledFrom,
            ParserPath parserPath, IRfNamedElement from, Set<IRfNamedElement> excludeFields,
            List<String> messages, boolean caseSensitive, boolean returnAnonymous,
            boolean optionalStruct) {
        return null;
    }

    public LibraryPackageScope getLibPkgScope() {
        // Always throws; the message states that this scope comes from a file definition, not from
        // a named element.
        throw new RuntimeException("Do not ask for library and package scope on a named element but file def");
    }

    public boolean isDirtyElement() {
        return false;
    }

    @Override
    public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> excludeFields,
            String name, IRfNamedElement fromElement) {
        return null;
    }

    @Override
    public boolean hasLocalMembers() {
        return false;
    }

    @Override
    public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> excludedFields,
            IRfNamedElement scope, Set<IRfNamedElement> alreadyChecked, List<String> inherited,
            boolean fqn, boolean checks, boolean checkTemplateTypes,
            boolean aliases) {
        return null;
    }

    @Override
    public Class<? extends IRfNamedElement> getCustomClass() {
        return this.getClass();
    }

    @Override
    public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> excludeFields,
            IRfNamedElement fromElement, boolean fqn, boolean checks, boolean checkTemplateTypes,
            boolean definedBy, boolean ms) {
        return null;
    }

    @Override
    public Collection<RfNamedElement> getMembers(boolean checks, boolean checkTemplateTypes) {
        return null;
    }

    @Override
    public <T extends IRfNamedElement> void getLocalMembers(
            Collection<T> fields, Class<T> c, String name,
            List<String> inherited, int member,
            boolean local, AccessModifier fromElement, IRfElementFilter andFilter)
            throws MaxSizeReachedException {

    }

    @Override
    public void getElementsWithPrefix(
            Collection<IRfNamedElement> elements, String prefix,
            int maxdepth, int max, boolean caseless, AccessModifier fromElement,
            IRfElementFilter mode) {
    }

    public String getNameForNoDuplicateList() {
        return getName();
    }

    public FullName getFullName() {
        // Built from the plain name and a determinant with an empty string.
        return new FullName(getName(), new Determinant(""));
    }

    public boolean hasReferenceToIdentifierName(String idName) {
        return false;
    }

    public LanguageKind getLanguageKind() {
        // A null project, for example after deepClean, falls back to LanguageKind.E.
        return project == null ? LanguageKind.E : project.getLanguageKind();
    }

    public String getKindName() {
        return RfKind.of(this).getName();
    }

    public String javaName() {
        // Example: an element named foo yields "__etools_foo"; getName is used, so subclass
        // overrides of the name apply here.
        return new StringBuilder("__etools_").append(getName()).toString();
    }

    public String javaTypeName() {
        return null;
    }

    public int javaVarDepth() {
        return 0;
    }

    public String javaTypeClassName() {
        return null;
    }

    public void performAdditionalSemanticChecks(RfProject project,
            RfDefElement layer, LineInfo startInfo, ParserPath parserPath) {
    }

    public String elementPathName() {
        return getName();
    }

    @Override
    public IRfNamedElement elementPathMember(String identifier,
            boolean isFqn, boolean treatSpecialsAsNames, boolean searchPackages,
            boolean extendedSearch, IRfNamedElement errorElement, Set<Class<? extends IRfNamedElement>> alreadySearched,
            IRfNamedElement member, ParserPath parserPath, int handleErrors) {
        // Forwards to getMember by position: alreadySearched becomes the exclusion set, member
        // becomes fromElement, and isFqn, treatSpecialsAsNames, searchPackages and extendedSearch
        // fill fqn, checks, checkTemplateTypes and definedBy, with ms false. errorElement,
        // parserPath and handleErrors are unused, and in this class getMember returns null.
        return getMember(identifier, alreadySearched, member, isFqn, treatSpecialsAsNames,
            searchPackages, extendedSearch, false);
    }

    public <T> T get_value() {
        return null;
    }

    @Override
    public String printScope() {
        StringBuilder _sb = new StringBuilder();
        printScope(_sb, false);
        return _sb.toString();
    }

    /**
     * Appends the qualifier that precedes this element's name. Nothing is added once the scope is
     * the project. A module scope adds its non-empty package name plus "::". A named scope
     * recurses with ignoreScope true, so that scope appends its own name and a dot. Example: for
     * an element f inside a struct S whose scope is the project, S's call returns at the project
     * check before appending, so f's label is just "f" when f's declaration belongs to f.
     */
    public void printScope(StringBuilder _sb, boolean ignoreScope) {
        IRfScopeElement scope = getEnclosingScope();
        if (scope instanceof RfProject) {
            return;
        } else if (scope instanceof RfModule) {
            String pkgName = ((RfModule) scope).getPackageName();
            if (pkgName != null && !pkgName.isEmpty()) {
                _sb.append(pkgName).append("::");
            }
        }
        if (scope instanceof RfNamedElement) {
            ((RfNamedElement) scope).printScope(_sb, true);
        }
        if (ignoreScope) {
            _sb.append(name).append('.');
        }
        // When the declaring layer's named element is not this same object, that layer's name is
        // appended as an extra qualifier.
        RfDefElement ld = getDeclaration();
        if (ld != null) {
            IRfNamedElement startElem = ld.getNamedElement();
            if (!this.checkEquals(startElem)) {
                String startElemName = ld.getName();
                _sb.append(startElemName).append(".");
            }
        }
    }

    public String getFullNameLabel() {
        StringBuilder _sb = new StringBuilder();
        // The label is printScope's prefix followed by getName.
        _sb.append(printScope());
        _sb.append(getName());
        return _sb.toString();
    }

    public RfProject getRfProject() {
        return getRfProject_2();
    }

}
