/*
 * Represents the top of the design element containment hierarchy under the fixed name "$root",
 * holding top-level instances in an insertion-ordered map keyed by instance name. addTopInstance,
 * removeTopInstance and clearTopInstances are the only writers of that map. getLocalInstances and
 * elementPathMember read it, so path resolution that starts at the root can step to a top instance
 * by name. The map is created on the first add and set back to null whenever it becomes empty, so
 * readers see null rather than an empty collection when there are no instances. Almost every other
 * inherited query answers with a fixed null, false, zero or empty value.
 */
package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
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
import ro.evvono.dvt.model.reflection.util.DesignUtils;

/**
 * Root of the design element containment hierarchy:
 * The name of this element is: $root<br>
 * It holds the top level instances, keyed by their name.
 * 
 */
public class RootDesignElement implements Serializable, IELDesign, IRfDesignElement {

	private static final long serialVersionUID = 2;
	/**
	 * Keyed by DummyInstance.getName(). It is null until the first add and is reset to null once
	 * emptied, which is why every method that touches it checks for null first.
	 */
	private Map<String, DummyInstance> topInstances;

	@Override
	public ElementKind getKind() {
		// The root reports no specific element kind.
		return ElementKind.UNKNOWN;
	}
	@Override
	public String getName() {
		return "$root"; //$NON-NLS-1$
	}

	@Override
	public String getLowerCaseName() {
		// Lowercases the fixed name on each call; the name has no uppercase letters, so the result
		// equals getName().
		return "$root".toLowerCase(); //$NON-NLS-1$
	}

	/**
	 * Null is ignored. An instance whose name is already present replaces the earlier one, and
	 * LinkedHashMap keeps that key at its original position, so iteration follows first insertion.
	 * Example: adding a, then b, then a new a gives the order a, b, holding the new a.
	 */
	public void addTopInstance(DummyInstance instance) {
		if(instance == null){
			return;}
		if(topInstances == null) {
			topInstances = new LinkedHashMap<String, DummyInstance>();}
		topInstances.put(instance.getName(), instance);
	}

	/**
	 * Removes by name, so whatever instance currently holds that name is dropped, even if it is a
	 * different object from the argument. A null instance, a null name or an absent map is
	 * ignored.
	 */
	public void removeTopInstance(DummyInstance instance) {
		if(topInstances == null || instance == null || instance.getName() == null){
			return;}
		topInstances.remove(instance.getName());
		// Resetting to null keeps the rule that having no instances means a null map, which
		// getLocalInstances reports as null.
		if(topInstances.isEmpty()) {
			topInstances = null;}
	}

	public void clearTopInstances() {
		// Clearing before dropping the reference also empties any values view handed out earlier
		// by getLocalInstances, not only this object's field.
		if(topInstances != null) {
			topInstances.clear();}
		topInstances = null;
	}
	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstances() {
		// Returns null, not an empty collection, when there are no top instances, so callers must
		// check. Otherwise it returns the map's live values view in insertion order, which
		// reflects later adds and removes.
		if(topInstances == null) {
			return null;}
		return topInstances.values();
	}

	@Override
	public  IRfNamedElement elementPathMember(String name, boolean checkVisibility, boolean checkType, boolean checkPort,
			boolean checkSignal, IRfNamedElement scope, Set<Class<? extends IRfNamedElement>> kinds, IRfNamedElement parent,
			ParserPath path, final int index) {
		// Only the exact name is used for the lookup. The visibility, type, port and signal flags,
		// scope, kinds, parent, path and index are all ignored. The result is null when no map
		// exists or the name is absent.
		if(topInstances == null) {
			return null;}
		return topInstances.get(name);
	}


	@Override
	public Image getImage() {
		// The icon is chosen by DesignUtils for this element.
		return DesignUtils.getDesignImage(this);
	}
	@Override
	public String getNameForNoDuplicateList() {
		// The no-duplicate key is simply the fixed "$root" name.
		return getName();
	}

	@Override
	public boolean isEscaped() {
		return false;
	}

	/**
	 * From here on, most overrides return null, false or 0, or do nothing, so the root has no
	 * library, declarations, file, source line, members, ports, signals or hierarchy identifiers
	 * of its own.
	 */
	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		return null;
	}

	@Override
	public List<IRfInstanceElement> getBindInstances(long bindKey) {
		return null;
	}

	@Override
	public boolean isPredefined() {
		return false;
	}

	@Override
	public String getSignature() {
		return null;
	}

	@Override
	public IResource getFileAdapter() {
		return null;
	}

	@Override
	public boolean checkEquals(Object obj) {
		// Returns false for every argument, including this same object.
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
	public boolean isDirtyElement() {
		return false;
	}
	@Override
	public boolean hasNoDefs(boolean noImplicit) {
		return false;
	}

	@Override
	public IRfScopeElement getEnclosingScope() {
		return null;
	}

	@Override
	public LibraryPackageScope getLibPkgScope() {
		return null;
	}

	@Override
	public int getLine() {
		return 0;
	}

	@Override
	public Collection<? extends IRfNamedElement> getMembers(boolean b, boolean d) {
		return null;
	}

	@Override
	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> set, String name, IRfNamedElement elem) {
		return null;
	}

	@Override
	public Collection<? extends IRfActionBlockElement> getLocalActionBlocks() {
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
	public Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(String prefix, int prefixHashCode) {
		return null;
	}


	@Override
	public List<? extends IRfPortElement> getPortsWithPrefix(String prefix,
			int prefixHashCode) {
		return null;
	}

	/**
	 * Adds nothing, leaving destination exactly as the caller passed it.
	 */
	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> destination, String prefix, int prefixHC, int limit,
			boolean includeJunk, IRfNamedElement.AccessModifier modifiers, IRfElementFilter filter) {
	}

	@Override
	public boolean hasLocalMembers() {
		return false;
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> arg0) {
		return null;
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> aKind) {
		return null;
	}

	@Override
	public IRfNamedElement getMember(String arg0, Set<Class<? extends IRfNamedElement>> arg1, IRfNamedElement arg2, boolean arg3, boolean arg4, boolean arg5, boolean arg6, boolean arg7) {
		return null;
	}

	/**
	 * The empty body leaves result untouched and never throws MaxSizeReachedException.
	 */
	@Override
	public <T extends IRfNamedElement> void  getLocalMembers(Collection<T> result, Class<T> kind, String name, List<String> argSet,
			final int level,final boolean excludeInterface, final IRfNamedElement.AccessModifier modifiers, final IRfElementFilter filter) throws MaxSizeReachedException {
	
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> kinds, IRfNamedElement scope,
			Set<IRfNamedElement> done, List<String> argset, boolean postponeStatic, boolean checkInterface, boolean justValueInScope, boolean excludeUvmSpecialMethods) {
		return null;
	}

	@Override
	public Image testGetImage(String arg0) {
		return null;
	}


	@Override
	public List<Hid> getHids(final HidQualifier[] flags,final boolean justImmediate) {
		return null;
	}

	@Override
	public String getComment() {
		// Returns an empty string rather than null, unlike getSignature, getTooltipSignature and
		// getNameForDiagram, which return null; getKindName does the same.
		return ""; //$NON-NLS-1$
	}

	@Override
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] hidQualifiers, boolean justImmediate, boolean excludeUvmTypes) {
		return null;
	}
	@Override
	public boolean visitHidObject(IRfSingleLangProject rfProject, IHidVisitor<?> aVisitor) {
		return false;
	}
	@Override
	public IHidHolder getHidHolder() {
		return null;
	}
	@Override
	public IRfNamedElement semanticGetMember(String memberName, IHid hidObject, ParserPath path, IRfNamedElement scope, IRfNamedElement noValueMember,
			boolean justValueInScope, boolean checkInterface, boolean postponeStatic) {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String memberName, IHid hidObject, ParserPath path, IRfNamedElement scope,
			Set<IRfNamedElement> done, List<String> argset, boolean postponeStatic, boolean checkInterface, boolean justValueInScope) {
		return null;
	}

	@Override
	public String getTooltipSignature(IRfScopeElement arg0, ElementPath arg1, Hid arg2, boolean withAll) {
		return null;
	}

	@Override
	public String getNameForDiagram() {
		return null;
	}

	@Override
	public Class<? extends IRfNamedElement> getCustomClass() {
		// Returns the runtime class, so a subclass reports its own class rather than
		// RootDesignElement.
		return (Class<? extends IRfNamedElement>) this.getClass();
	}

	@Override
	public boolean hasReferenceToIdentifierName(String name) {
		return false;
	}
	@Override
	public String getKindName() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public boolean isNonStandard() {
		return false;
	}
	@Override
	public String elementPathName() {
		// Path segments name the root by its fixed "$root" name.
		return getName();
	}
	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix,
			int prefixHashCode) {
		return null;
	}
	@Override
	public IRfNamedElement getSignalWithPrefix(String s, int h) {
		return null;
	}
	@Override
	public IRfInstanceElement getInstanceWithPrefix(String s, int h) {
		return null;
	}
	@Override
	public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int prefixHashCode) {
		return null;
	}
	@Override
	public IRfPackageElement getPackageWithPrefix(String s, int h) {
		return null;
	}
	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int prefixHashCode) {
		return null;
	}
	@Override
	public IRfDesignElement getDesignWithPrefix(String s, int h) {
		return null;
	}
	@Override
	public IRfConfiguration getConfigurationWithPrefix(String s, int h) {
		return null;
	}
	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int prefixHashCode) {
		return null;
	}
	@Override
	public IRfNamedElement getTypeWithPrefix(String s, int h) {
		return null;
	}
	@Override
	public IRfSingleLangProject getRfProject() {
		return null;
	}
	@Override
	public IRfPortElement getPortWithPrefix(String s, int h) {
		return null;
	}

	@Override
	public IRfNamedElement getParameterWithPrefix(String s, int h) {
		return null;
	}

	@Override
	public IRfBlockElement getBlockWithPrefix(String s, int h) {
		return null;
	}
	@Override
	public Collection<? extends IRfFieldElement> getLocalSignals() {
		return null;
	}
}
