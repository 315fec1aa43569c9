/*
 * Models a named generate block that exposes a single instance element and reports its kind as
 * VLOG_GENERATE. Only a few methods carry data. The name-based methods return the block name given
 * to the constructor, getLocalInstances wraps the one instance, and isInsideEncrypted asks that
 * instance. Every other query returns null, false, zero, an empty string, or adds nothing to the
 * caller's collection, so callers must null-check the results. The two fields are set only by the
 * constructor and never reassigned, so the element does not change after it is built.
 */
package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.DesignUtils;

public class ArrayOfInstancesBlockElement implements Serializable, IRfBlockElement {
	private static final long serialVersionUID = 2L;
	/**
	 * The one instance this block exposes. It may be null: getLocalInstances then returns a list
	 * holding null, while isInsideEncrypted checks for null before using it.
	 */
	private IRfInstanceElement subjacentInstance;
    /**
     * Returned unchanged by getName, getNameForNoDuplicateList, getTooltipSignature and
     * elementPathName. getLowerCaseName dereferences it, so a null name throws
     * NullPointerException there.
     */
    private String name;

    public ArrayOfInstancesBlockElement(IRfInstanceElement subjacentInstance, String blockName) {
        this.subjacentInstance = subjacentInstance;
        this.name = blockName;
    }

    @Override
    public Collection<? extends IRfInstanceElement> getLocalInstances() {
        // singletonList gives an immutable list of size one, so callers cannot add to it. A null
        // instance yields a list containing null rather than an empty list.
        return Collections.singletonList(subjacentInstance);
    }


	@Override
	public boolean isEscaped() {
		return false;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getNameForNoDuplicateList() {
		return name;
	}

	@Override
	public String getLowerCaseName() {
		// Lower-cases with the default locale and has no null guard, unlike
		// DVTErrorConfiguration.getLowerCaseName, which returns null for a null name.
		return name.toLowerCase();
	}

	@Override
	public String getTooltipSignature(IRfScopeElement scope,
			ElementPath formPath, Hid hidBeneath, boolean ifEscape) {
		// Every argument is ignored, so the tooltip is the bare block name whatever the scope,
		// path, hid or escape flag.
		return getName();
	}

	@Override
	public String getExpression() {
		return null;
	}

	@Override
	public boolean hasInstances() {
		// Reports true even when subjacentInstance is null, so this flag does not guarantee a
		// non-null element in getLocalInstances.
		return true;
	}

	@Override
    public boolean isLoopGenerate() {
		return true;
	}

	@Override
	public ELSpecializationWrapper getSpecialization(ELSpecializationWrapper tempWrapper, ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> specMap) {
		return null;
	}

	@Override
	public ELSpecializationWrapper putIfAbsentSpecialization(ELSpecializationWrapper tempWrapper, ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> specMap) {

		return null;
	}

	@Override
	public Image getImage() {
		return DesignUtils.getDesignImage(this);
	}

	@Override
	public String getKindName() {
	    // Built from the same enum constant that getKind returns, so the kind and its name always
	    // agree.
	    return ElementKind.VLOG_GENERATE.name();
	}

	@Override
	public ElementKind getKind() {
		return ElementKind.VLOG_GENERATE;
	}

	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(String prefix, int filterFileId) {
		// Returns null, not an empty collection, even though getLocalInstances holds one element,
		// so a prefix search never finds the wrapped instance through this block.
		return null;
	}

	@Override
	public Collection<? extends IRfBlockElement> getLocalGenerateBlocks() {
		return null;
	}

	@Override
	public List<? extends IRfPortElement> getLocalPorts() {
		return null;
	}

	@Override
	public List<? extends IRfPortElement> getPortsWithPrefix(String prefix, int filterFileId) {
		return null;
	}

	@Override
	public Collection<? extends IRfFieldElement> getLocalSignals() {
		return null;
	}

	@Override
	public IRfDefElement getDeclaration() {
		return null;
	}

	@Override
	public String getComment() {
		return "";
	}

	@Override
	public boolean checkEquals(Object na) {
		// False for every argument, including this object itself.
		return false;
	}

	@Override
	public String getSignature() {
		return null;
	}

	@Override
	public boolean isPredefined() {
		return false;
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
	public boolean hasNoDefs(boolean repair) {
		return false;
	}

	@Override
	public int getLine() {
		return 0;
	}

	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		return null;
	}

	@Override
	public List<IRfInstanceElement> getBindInstances(long event_select_mask) {
		return null;
	}

	@Override
	public List<Hid> getHids(HidQualifier[] hidQualifiers,
			boolean returning_as_hids) {
		return null;
	}

	@Override
	public List<IHidOperator> getHidOperators(
			HidOperatorQualifier[] hidQualifiers, boolean nonSemantic,
			boolean returning_as_hids) {
		return null;
	}

	@Override
	public boolean visitHidObject(IRfSingleLangProject lang, IHidVisitor<?> visitor) {
		return false;
	}

	@Override
	public IHidHolder getHidHolder() {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetMember(String name22, IHid hid_token2,
			ParserPath path, IRfNamedElement scope, IRfNamedElement origin,
			boolean asterisk, boolean importPackage, boolean allowExtern) {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String name22, IHid hid_token2,
			ParserPath path, IRfNamedElement scope,
			Set<IRfNamedElement> visited, List<String> names,
			boolean asterisk, boolean importPackage, boolean allowExtern) {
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
	public Collection<? extends IRfNamedElement> getMembers(
			boolean returning_packages, boolean returning_as_instances_too) {
		return null;
	}

	@Override
	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> kinds, String name, IRfNamedElement scope) {
		return null;
	}

	/**
	 * The body is empty, so the caller's matches collection is left exactly as passed in.
	 */
	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> matches,
			String name, int filterFileId, int maxSize,
			boolean exactMatchOnly, AccessModifier access_modifier, IRfElementFilter filter) {
	}

	@Override
	public boolean hasLocalMembers() {
		return false;
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> kinds,
			IRfNamedElement scope, Set<IRfNamedElement> visited, List<String> names, boolean asterisk,
			boolean importPackage, boolean allowExtern,	boolean case_sensitive) {
		return null;
	}


	@SuppressWarnings("unchecked")
	@Override
    public Class<? extends IRfNamedElement> getCustomClass() {
		// Returns the runtime class, so a subclass reports itself rather than this class.
		return this.getClass();
    }


	@Override
    public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> kinds, IRfNamedElement scope,
            boolean returnMacroDef, boolean strict, boolean identifySymbols, boolean exactMatch, boolean okToReturnSpecR)
    {
	    return null;
    }

	/**
	 * Adds nothing to matches and never actually throws MaxSizeReachedException, despite the
	 * throws clause.
	 */
	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> matches, Class<T> kind, String name, List<String> prefix, int filterFileId, boolean exactMatchOnly, AccessModifier access_modifier, IRfElementFilter filter) throws MaxSizeReachedException{
	}

	@Override
    public boolean hasReferenceToIdentifierName(String name) {
	    return false;
    }

	@Override
	public boolean isNonStandard() {
		return false;
	}

	@Override
	public String elementPathName() {
		// The block contributes its plain name as its path segment. elementPathMember below
		// returns null, so resolving any member beneath this block yields nothing.
		return getName();
	}


	@Override
	public IRfNamedElement elementPathMember(String namePin, boolean onlyNamedPins, boolean returnSelf, boolean getAllMembersInLibrary, boolean staticScope, IRfNamedElement namedElementScope, Set<Class<? extends IRfNamedElement>> localElementsKinds, IRfNamedElement scopeVisited, ParserPath parserPath, int index) {
		return null;
	}

	@Override
	public IRfScopeElement getEnclosingScope() {
		// All three getEnclosingScope overloads return null whatever the argument, so walking up
		// the scope chain stops at this block.
		return null;
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> scopeClass) {
		return null;
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> kinds) {
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int filterFileId) {
		return null;
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String prefix, int filterFileId) {
		return null;
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String prefix, int filterFileId) {
		return null;
	}

	@Override
	public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int filterFileId) {
		return null;
	}

	@Override
	public IRfPackageElement getPackageWithPrefix(String prefix, int filterFileId) {
		return null;
	}

	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int filterFileId) {
		return null;
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String prefix, int filterFileId) {
		return null;
	}

	@Override
	public IRfConfiguration getConfigurationWithPrefix(String prefix, int filterFileId) {
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int filterFileId) {
		return null;
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String prefix, int filterFileId) {
		return null;
	}

	@Override
	public IRfSingleLangProject getRfProject() {
		return null;
	}

	@Override
	public IRfPortElement getPortWithPrefix(String prefix, int filterFileId) {
		return null;
	}

	@Override
	public IRfNamedElement getParameterWithPrefix(String prefix, int filterFileId) {
		return null;
	}

	@Override
	public IRfBlockElement getBlockWithPrefix(String prefix, int filterFileId) {
		return null;
	}

	@Override
	public Collection<? extends IRfActionBlockElement> getLocalActionBlocks() {
		return null;
	}

	@Override
	public Image testGetImage(String imageKey) {
		return null;
	}

	/**
	 * Returns true only when an instance is present and it reports itself as encrypted. For
	 * example, a null instance gives false, and an instance returning false gives false.
	 */
	@Override
	public boolean isInsideEncrypted() {
		if (subjacentInstance != null && subjacentInstance.isInsideEncrypted()) {
			return true;
		}
		return false;
	}
}
