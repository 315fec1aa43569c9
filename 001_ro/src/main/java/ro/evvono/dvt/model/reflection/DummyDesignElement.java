package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.model.IELDesign;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;

public class DummyDesignElement implements Serializable, IELDesign, IRfDesignElement  {
	
	/**
	 * Serialized streams whose recorded value differs from this one fail to deserialize with
	 * InvalidClassException, so change it only when old serialized forms may be dropped.
	 */
	private static final long serialVersionUID = 2L;
	/**
	 * The only name this class reports; getName, getNameForNoDuplicateList, getNameForDiagram-free
	 * callers and elementPathName all resolve to it.
	 */
	private final static String dummyName = "[DUMMY DESIGN]";
	
	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstances() {
		// Returns null rather than an empty collection, so a caller must check before iterating.
		return null;
	}

	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(String name, int limit) {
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
	public List<? extends IRfPortElement> getPortsWithPrefix(String name, int limit) {
		return null;
	}

	@Override
	public Collection<? extends IRfFieldElement> getLocalSignals() {
		return null;
	}

	@Override
	public String getName() {
		return dummyName;
	}

	@Override
	public String getLowerCaseName() {
		// Lowercases the constant on each call using the default locale, giving "[dummy design]".
		return dummyName.toLowerCase();
	}

	@Override
	public String getNameForNoDuplicateList() {
		// Uses the display name as the de-duplication key, so any two instances map to the same
		// entry in a list keyed by this string.
		return getName();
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
		// Reports false for every argument, including this very instance.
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
	public boolean hasNoDefs(boolean doFullCheck) {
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
	public List<IRfInstanceElement> getBindInstances(long searchStartOffset) {
		return null;
	}

	@Override
	public List<Hid> getHids(HidQualifier[] exceptHk, boolean addFileHid) {
		// No hids are attached, so the result is null instead of a list, whatever qualifiers are
		// excluded.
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
											 IRfNamedElement requestScope, boolean baseclassOnly, boolean searchNextDesign,
											 boolean staticOnly) {
		// Member resolution finds nothing: null is returned whatever name, hid, path or flags are
		// passed.
		return null;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String newIdName, IHid hid, ParserPath path,
												  IRfNamedElement callerScope, Set<IRfNamedElement> explored,
												  List<String> availableInhelms, boolean lookInBaseclasses,
												  boolean searchNextDesign, boolean staticOnly) {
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
	public Collection<? extends IRfNamedElement> getMembers(boolean searchAll, boolean lookInBaseclasses) {
		return null;
	}

	@Override
	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> clazz, String memberName,
										  IRfNamedElement scope) {
		return null;
	}

	/**
	 * Adds nothing, so the caller's collection comes back exactly as it went in.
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
												   IRfNamedElement callerScope, Set<IRfNamedElement> explored,
												   List<String> availableInhelms, boolean checkVisible,
												   boolean checkScope, boolean lookInBaseclasses, boolean staticOnly) {
		return null;
	}

	@Override
	public Class<? extends IRfNamedElement> getCustomClass() {
		// Returns the runtime class of the object, so a subclass instance reports the subclass.
		return getClass();
	}

	@Override
	public IRfNamedElement getMember(String memberName, Set<Class<? extends IRfNamedElement>> clazz,
									 IRfNamedElement scope, boolean lookInBaseclasses, boolean listInParentScope,
									 boolean looseMatch, boolean lookForOverloaded, boolean excludeFunctions) {
		return null;
	}

	/**
	 * Adds nothing to the collection and so never reaches a size limit; MaxSizeReachedException is
	 * declared but not thrown here.
	 */
	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> collection, Class<T> clazz, String memberName,
															List<String> availableInhelms, int limit, boolean listInParentScope, AccessModifier searchModifiers,
															IRfElementFilter filter) throws MaxSizeReachedException {

	}

	@Override
	public boolean hasReferenceToIdentifierName(String newIdName) {
		return false;
	}

	@Override
	public String getKindName() {
		return "";
	}

	@Override
	public boolean isNonStandard() {
		return false;
	}

	@Override
	public String elementPathName() {
		// The path segment for this element is the fixed dummy name.
		return getName();
	}

	@Override
	public IRfNamedElement elementPathMember(String elementName, boolean directoryElements, boolean checkOverloaded, boolean isError,
                                       boolean defs, IRfNamedElement referringElement, Set<Class<? extends IRfNamedElement>> pathKinds,
                                       IRfNamedElement finalScope, ParserPath parserPath, int pathIdx) {
		// No member exists below this element, so path resolution through it yields null for every
		// segment and index.
		return null;
    }

	@Override
	public IRfScopeElement getEnclosingScope() {
		// With no enclosing scope, each of the three scope queries returns null, whether a kind, a
		// set of kinds or nothing is given.
		return null;
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> kind) {
		return null;
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> scopeKinds) {
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String name, int limit) {
		// All prefix searches return null; the name and limit arguments are not read.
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

	@Override
	public IRfSingleLangProject getRfProject() {
		// No project is associated, so project-dependent callers get null.
		return null;
	}

	@Override
	public IRfPortElement getPortWithPrefix(String name, int limit) {
		return null;
	}

	@Override
	public IRfNamedElement getParameterWithPrefix(String name, int limit) {
		return null;
	}

	@Override
	public IRfBlockElement getBlockWithPrefix(String name, int limit) {
		return null;
	}

	@Override
	public Collection<? extends IRfActionBlockElement> getLocalActionBlocks() {
		return null;
	}

	@Override
	public Image testGetImage(String prefix) {
		return null;
	}

	@Override
	public ElementKind getKind() {
		// The element kind is UNKNOWN rather than a design kind.
		return ElementKind.UNKNOWN;
	}
}
