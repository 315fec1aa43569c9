package ro.evvono.dvt.model.reflection.semantic.extension2;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfConfiguration;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.MaxSizeReachedException;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.ui.DVTImages;

// dummy placeholder to differentiate from undefined
public class DummyElement implements IRfNamedElement {
    /**
     * Used by getName, toString and getSignature. It may be null, and getLowerCaseName passes null
     * through.
     */
    private final String name;
    /**
     * Only the two-argument constructor sets this; the one-argument form leaves it false.
     */
    private final boolean unresolvedDebugVariable;

    public DummyElement(String name) {
        this.name = name;
        unresolvedDebugVariable = false;
    }

    public DummyElement(String name, boolean unresolvedDebugVariable) {
        this.name = name;
        this.unresolvedDebugVariable = unresolvedDebugVariable;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getLowerCaseName() {
        return name == null ? null : name.toLowerCase();
    }

    @Override
    public int getLine() {
        return 0;
    }

    @Override
    public String getSignature() {
        // The prefix marks the element as a placeholder in signatures, e.g. "[dummy] undefined".
        return new StringBuilder("[dummy] ").append(getName()).toString();
    }

    @Override
    public String toString() {
        // Returns null when the name is null, not the text "null".
        return getName();
    }

    @Override
    public IRfScopeElement getEnclosingScope() {
        return null;
    }

    @Override
    public <T extends IRfScopeElement> T getEnclosingScope(Class<T> clazz) {
        return null;
    }

    @Override
    public IRfLibraryElement getEnclosingLibrary() {
        return null;
    }

    /**
     * These lookups return null rather than empty lists, so callers must check for null.
     */
    @Override
    public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int maxcount) {
        return null;
    }

    @Override
    public IRfNamedElement getSignalWithPrefix(String prefix, int maxcount) {
        return null;
    }

    @Override
    public IRfInstanceElement getInstanceWithPrefix(String prefix, int maxcount) {
        return null;
    }

    @Override
    public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int maxcount) {
        return null;
    }

    @Override
    public IRfPackageElement getPackageWithPrefix(String prefix, int maxcount) {
        return null;
    }

    @Override
    public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int maxcount) {
        return null;
    }

    @Override
    public IRfDesignElement getDesignWithPrefix(String prefix, int maxcount) {
        return null;
    }

    @Override
    public IRfConfiguration getConfigurationWithPrefix(String prefix, int maxcount) {
        return null;
    }

    @Override
    public boolean checkTypeCompatibility(IRfNamedElement e) {
        // Two placeholders are compatible only when they are the same instance, so
        // UNDEFINED_ELEMENT never matches ILLEGAL_ELEMENT. Null is never compatible.
        if (e == null || e instanceof DummyElement) {
            return this == e;
        }
        // For a real element the check is handed to that element, with this placeholder as the
        // argument, so the other side decides.
        return e.checkTypeCompatibility(this);
    }

    @Override
    public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int maxcount) {
        return null;
    }

    @Override
    public IRfNamedElement getTypeWithPrefix(String prefix, int maxcount) {
        return null;
    }

    @Override
    public IRfSingleLangProject getRfProject() {
        return null;
    }

    /**
     * Null here, so code that builds no-duplicate lists must cope with it.
     */
    @Override
    public String getNameForNoDuplicateList() {
        return null;
    }

    @Override
    public boolean isEscaped() {
        return false;
    }

    @Override
    public IRfDefElement getDeclaration() {
        return null;
    }

    @Override
    public String getTooltipSignature(IRfScopeElement lookupContext, ElementPath context, Hid usageHid, boolean explainSize) {
        return null;
    }

    @Override
    public String getComment() {
        // Empty string, not null, unlike the other text getters here.
        return "";
    }

    @Override
    public Image getImage() {
        return null;
    }

    @Override
    public boolean checkEquals(Object e) {
        // Never equal by this check, not even to itself.
        return false;
    }

    @Override
    public boolean isPredefined() {
        return false;
    }

    @Override
    public Image testGetImage(String imageTag) {
        return null;
    }

    @Override
    public Collection<? extends IRfDefElement> getDeclarations() {
        return null;
    }

    @Override
    public IResource getFileAdapter() {
        return null;
    }

    @Override
    public boolean hasNoDefs(boolean recursive) {
        return false;
    }

    @Override
    public List<IRfInstanceElement> getBindInstances(long timestamp) {
        return null;
    }

    @Override
    public List<Hid> getHids(HidQualifier[] qualifiers, boolean recursive) {
        return null;
    }

    @Override
    public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers, boolean recursive, boolean includeNested) {
        return null;
    }

    @Override
    public boolean visitHidObject(IRfSingleLangProject project, IHidVisitor<?> visitor) {
        return false;
    }

    @Override
    public IHidHolder getHidHolder() {
        return null;
    }

    @Override
    public IRfNamedElement semanticGetMember(String identifierName, IHid context, ParserPath path, IRfNamedElement original_scope, IRfNamedElement current_scope, boolean isClass, boolean virtualRetry, boolean staticOnlyMembers) {
        return null;
    }

    @Override
    public IRfNamedElement semanticGetLocalMember(String identifierName, IHid context, ParserPath path, IRfNamedElement orig_scope, Set<IRfNamedElement> visitedElements, List<String> chain, boolean ignoreClassMember, boolean ignoreStaticClassMember, boolean ignoreVisibility) {
        return null;
    }

    @Override
    public Class<? extends IRfNamedElement> getCustomClass() {
        return null;
    }

    @Override
    public String getNameForDiagram() {
        return null;
    }

    @Override
    public LibraryPackageScope getLibPkgScope() {
        return null;
    }

    @Override
    public boolean isDirtyElement() {
        return false;
    }

    @Override
    public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> kinds, String prefix, IRfNamedElement scopeForVisibility) {
        return null;
    }

    /**
     * Adds nothing to the collection.
     */
    @Override
    public void getElementsWithPrefix(Collection<IRfNamedElement> elements, String prefix, int slack, int size, boolean lowerCaseMatch, IRfNamedElement.AccessModifier level, IRfElementFilter elementFilter) {

    }

    @Override
    public boolean hasLocalMembers() {
        return false;
    }

    @Override
    public IRfNamedElement getVisibleMemberInScope(String ctx, Set<Class<? extends IRfNamedElement>> kinds, IRfNamedElement scopeForVisibility, Set<IRfNamedElement> visitedElements,
	                                                List<String> chain, boolean checkVisibility, boolean warnOnceDeep, boolean ignoreVisibility, boolean lookupInheritedMembers) {
        return null;
    }

    @Override
    public IRfNamedElement getMember(String ctx, Set<Class<? extends IRfNamedElement>> kinds, IRfNamedElement originalScope, boolean innerBindsAllowed, boolean checkVisibility, boolean ignoreVisibility, boolean warnOnceDeep, boolean lookupInheritedMembers) {
        return null;
    }

    @Override
    public Collection<? extends IRfNamedElement> getMembers(boolean onlyLocal, boolean limit) {
        return null;
    }

    /**
     * Adds nothing and never throws MaxSizeReachedException.
     */
    @Override
    public <T extends IRfNamedElement> void getLocalMembers(Collection<T> elements, Class<T> kind, String prefix, List<String> fromNamespace,
                                                                     int maxNoOfMembers, boolean checkVisibility, IRfNamedElement.AccessModifier visibility, IRfElementFilter filter) throws MaxSizeReachedException {
    }

    @Override
    public IRfScopeElement getEnclosingScope(Set<?> filterRef) {
        return null;
    }

    @Override
    public boolean hasReferenceToIdentifierName(String matchedInput) {
        return false;
    }

    /**
     * Shared marker for a detected cycle. It differs from a plain placeholder only by its loop
     * image.
     */
    public static final IRfNamedElement RECURRENCE_NODE = new DummyElement("[...recurrence detected]") {
        @Override
        public Image getImage() {
            return DVTImages.imageCache.getImage(DVTImages.INSTANCE_LOOP);
        }

        @Override
        public Image testGetImage(String imageTag) {
            // The image tag is ignored, so tests see the same loop image.
            return getImage();
        }
    };

    @Override
    public String getKindName() {
        // Same kind name for every placeholder, including RECURRENCE_NODE.
        return "[unknown]";
    }

	@Override
	public boolean isNonStandard() {
		return false;
	}

	@Override
	public String elementPathName() {
		return null;
	}

	@Override
	public IRfNamedElement elementPathMember(String identifierName, boolean locateDirectParentScope, boolean onlyFullElements, boolean staticOnly, boolean isSingleLeftElement, IRfNamedElement lastValidResolvedScope, Set<Class<? extends IRfNamedElement>> kinds, IRfNamedElement superclassForVisibility, ParserPath forReferenceKind, int elementPathItemIdx) {
		return null;
	}

    /**
     * True only when built through the two-argument constructor with true.
     */
    public boolean isUnresolvedDebugVariable() {
        return unresolvedDebugVariable;
    }
}
