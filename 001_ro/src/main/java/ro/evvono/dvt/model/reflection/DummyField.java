package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;

/**
 * Implements only the field interface, so unlike the design placeholder it is not serializable.
 */
public class DummyField implements IRfFieldElement {

	/**
	 * May be null; the constructor does not check it, and the three name getters return it
	 * unchanged.
	 */
	private String name;
	/**
	 * An integer code passed back unchanged by getFieldKind; it is neither validated nor used by
	 * any predicate below.
	 */
	private int fieldKind;
	/**
	 * Returned as is by getInterfaceKind; no direction predicate consults it.
	 */
	private int interfaceKind;
	/**
	 * The target that scope, library, project and library-package queries are forwarded to; each
	 * forwarding method tolerates null.
	 */
	private IRfNamedElement enclosingScope;
	/**
	 * Optional type; only getAssociatedType and getAssociatedTypeName read it.
	 */
	private IRfNamedElement associatedType;
	
	/**
	 * Stores the given references directly, with no null checks, copying or validation of the kind
	 * codes.
	 */
	public DummyField(String name, int fieldKind, int interfaceKind, IRfNamedElement enclosingScope, IRfNamedElement associatedType) {
		this.name = name;
		this.fieldKind = fieldKind;
		this.interfaceKind = interfaceKind;
		this.enclosingScope = enclosingScope;
		this.associatedType = associatedType;
	}
	
	
	
	@Override
	public IRfNamedElement getAssociatedType() {
		return associatedType;
	}

	@Override
	public String getAssociatedTypeName() {
		// A field built without a type gives null here instead of throwing on the missing
		// reference.
		return associatedType != null ? associatedType.getName() : null;
	}

	@Override
	public IRfNamedElement getAssociatedBaseType() {
		// Returns null even when a type is set; no base type is derived from associatedType.
		return null;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getLowerCaseName() {
		// Guards the null name, then lowercases with the default locale, so a name of "DataBus"
		// becomes "databus".
		return name == null ? null : name.toLowerCase();
	}

	@Override
	public String getNameForNoDuplicateList() {
		return getName();
	}

	@Override
	public String getNameForDiagram() {
		return getName();
	}

	@Override
	public IRfScopeElement getEnclosingScope() {
		return enclosingScope;
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> kind) {
		// The search is handed entirely to enclosingScope; with no scope the answer is null.
		return enclosingScope != null ? enclosingScope.getEnclosingScope(kind) : null;
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> scopeKinds) {
		return enclosingScope != null ? enclosingScope.getEnclosingScope(scopeKinds) : null;
	}

	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		// Library, project and library-package scope all follow the same null-guarded forwarding
		// to enclosingScope.
		return enclosingScope != null ? enclosingScope.getEnclosingLibrary() : null;
	}

	@Override
	public IRfSingleLangProject getRfProject() {
		return enclosingScope != null ? enclosingScope.getRfProject() : null;
	}

	@Override
	public LibraryPackageScope getLibPkgScope() {
		return enclosingScope != null ? enclosingScope.getLibPkgScope() : null;
	}

	@Override
	public int getFieldKind() {
		return fieldKind;
	}

	@Override
	public String getKindName() {
		// A fixed label whatever fieldKind holds.
		return "[unknown]";
	}

	@Override
	public boolean isNonStandard() {
		return false;
	}

	@Override
	public int getInterfaceKind() {
		return interfaceKind;
	}

	@Override
	public boolean isParameter() {
		// This predicate and every other role or direction predicate through isArgument return
		// false, regardless of the kind codes passed to the constructor.
		return false;
	}

	@Override
	public boolean isEnumElement() {
		return false;
	}

	@Override
	public boolean isPhysicalUnit() {
		return false;
	}

	@Override
	public boolean isTypeParameter() {
		return false;
	}

	@Override
	public boolean isParameterNoDataType() {
		return false;
	}

	@Override
	public boolean isInput() {
		return false;
	}

	@Override
	public boolean isInout() {
		return false;
	}

	@Override
	public boolean isOutput() {
		return false;
	}

	@Override
	public boolean isRef() {
		return false;
	}

	@Override
	public boolean isLinkage() {
		return false;
	}

	@Override
	public boolean isBuffer() {
		return false;
	}

	@Override
	public boolean isArgument() {
		return false;
	}

	@Override
	public String getRange() {
		// No range is known, so callers get null.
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
	public Collection<? extends IRfDefElement> getDeclarations() {
		return null;
	}

	@Override
	public String getTooltipSignature(IRfScopeElement scope, ElementPath path, Hid hid, boolean isErrorSupressed) {
		return null;
	}

	@Override
	public String getComment() {
		return "";
	}

	@Override
	public Image getImage() {
		return null;
	}

	@Override
	public boolean checkEquals(Object elem) {
		// Reports false for every argument, even this instance.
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
	public Image testGetImage(String prefix) {
		return null;
	}

	@Override
	public IResource getFileAdapter() {
		return null;
	}

	@Override
	public boolean hasNoDefs(boolean doFullCheck) {
		return false;
	}

	@Override
	public int getLine() {
		return 0;
	}

	@Override
	public List<? extends IRfInstanceElement> getBindInstances(long searchStartOffset) {
		return null;
	}

	@Override
	public List<Hid> getHids(HidQualifier[] exceptHk, boolean addFileHid) {
		// Hid queries give null lists and a null holder; the visitor is not called and the visit
		// reports false.
		return null;
	}

	@Override
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] exceptHo, boolean addBuiltIn, boolean addFile) {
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
	public IRfNamedElement semanticGetMember(String newIdName, IHid inHid, ParserPath path, IRfNamedElement callerScope,
			IRfNamedElement requestScope, boolean baseclassOnly, boolean searchNextDesign, boolean staticOnly) {
		// Member lookups on a field find nothing and return null whatever arguments are passed.
		return null;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String newIdName, IHid hid, ParserPath path,
			IRfNamedElement callerScope, Set<IRfNamedElement> explored, List<String> availableInhelms,
			boolean lookInBaseclasses, boolean searchNextDesign, boolean staticOnly) {
		return null;
	}

	@Override
	public boolean isDirtyElement() {
		return false;
	}

	@Override
	public Collection<? extends IRfNamedElement> getMembers(boolean searchAll, boolean lookInBaseclasses) {
		return null;
	}

	@Override
	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> clazz, String memberName,
			IRfNamedElement scope) {
		return null;
	}

	/**
	 * Leaves the supplied collection unchanged.
	 */
	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> collection, String memberName, int limit, int offset,
			boolean lookInBaseclasses, AccessModifier searchModifiers, IRfElementFilter filter) {

	}

	@Override
	public boolean hasLocalMembers() {
		return false;
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String newIdName, Set<Class<? extends IRfNamedElement>> clazz,
			IRfNamedElement callerScope, Set<IRfNamedElement> explored, List<String> availableInhelms,
			boolean checkVisible, boolean checkScope, boolean lookInBaseclasses, boolean staticOnly) {
		return null;
	}

	@Override
	public Class<? extends IRfNamedElement> getCustomClass() {
		// Returns null rather than a class object, so callers using this to pick a class get no
		// type.
		return null;
	}

	@Override
	public IRfNamedElement getMember(String memberName, Set<Class<? extends IRfNamedElement>> clazz,
			IRfNamedElement scope, boolean lookInBaseclasses, boolean listInParentScope, boolean looseMatch,
			boolean lookForOverloaded, boolean excludeFunctions) {
		return null;
	}

	/**
	 * Adds nothing, so the declared MaxSizeReachedException is never thrown from here.
	 */
	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> collection, Class<T> clazz,
			String memberName, List<String> availableInhelms, int limit, boolean listInParentScope,
			AccessModifier searchModifiers, IRfElementFilter filter) throws MaxSizeReachedException {

	}

	@Override
	public boolean hasReferenceToIdentifierName(String newIdName) {
		return false;
	}

	@Override
	public String elementPathName() {
		// Gives null even when a name is set, so this field contributes no segment to an element
		// path.
		return null;
	}

	@Override
	public IRfNamedElement elementPathMember(String elementName, boolean directoryElements, boolean checkOverloaded,
			boolean isError, boolean defs, IRfNamedElement referringElement,
			Set<Class<? extends IRfNamedElement>> pathKinds, IRfNamedElement finalScope, ParserPath parserPath,
			int pathIdx) {
		// Path resolution below a field yields null for every segment and index.
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String name, int limit) {
		// Every prefix search from here to the end returns null without reading the name or limit.
		return null;
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String name, int limit) {
		return null;
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String name, int limit) {
		return null;
	}

	@Override
	public List<? extends IRfPackageElement> getPackagesWithPrefix(String name, int limit) {
		return null;
	}

	@Override
	public IRfPackageElement getPackageWithPrefix(String name, int limit) {
		return null;
	}


	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String name, int limit) {
		return null;
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String name, int limit) {
		return null;
	}

	@Override
	public IRfConfiguration getConfigurationWithPrefix(String name, int limit) {
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String name, int limit) {
		return null;
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String name, int limit) {
		return null;
	}

}
