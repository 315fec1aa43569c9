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
import ro.evvono.dvt.model.reflection.util.DesignUtils;

/**
 * Placeholder design elements that stand in where a real design cannot be given. Almost every
 * query returns null, false, 0 or "", so callers must handle null results.
 */
public abstract class ErrorDesignElement implements Serializable, IELDesign, IRfDesignElement {
	
	private static final long serialVersionUID = 3L;
	
	/**
	 * UNRESOLVED_TYPE and SKIPPED_TYPE are separate instances with the same name. They can only be
	 * told apart by identity, which is also all that checkEquals compares.
	 */
	public static final UnresolvedErrorDesignElement UNRESOLVED_TYPE = new UnresolvedErrorDesignElement();
	public static final UnresolvedErrorDesignElement SKIPPED_TYPE = new UnresolvedErrorDesignElement();
	public static final RecurrenceErrorDesignElement RECURRENCE_TYPE = new RecurrenceErrorDesignElement();
	public static final BlackBoxErrorDesignElement BLACK_BOX_TYPE = new BlackBoxErrorDesignElement();
	
	private static class UnresolvedErrorDesignElement extends ErrorDesignElement {
		
		private static final long serialVersionUID = 3L;
		
		public UnresolvedErrorDesignElement() {
			super("[UNRESOLVED]");
		}
	}
	
	private static class RecurrenceErrorDesignElement extends ErrorDesignElement {
		
		private static final long serialVersionUID = 3L;
		
		public RecurrenceErrorDesignElement() {
			super("[RECURRENCE]");
		}
	}
	
	public static class BlackBoxErrorDesignElement extends ErrorDesignElement {
		
		private static final long serialVersionUID = 3L;
		
		public BlackBoxErrorDesignElement() {
			super("[BLACK BOX]");
		}
	}

	/**
	 * Unlike the other variants this one is created per use and carries the path it was copied
	 * from.
	 */
	public static class SubInstanceCopyDesignElement extends ErrorDesignElement {
		
		private static final long serialVersionUID = 3L;
		
		private ElementPath originalPath;
		
		public SubInstanceCopyDesignElement(ElementPath originalPath) {
			super("[COPY]");
			this.originalPath = originalPath;
		}
		
		public ElementPath getOriginalPath() {
			return originalPath;
		}
	}
	
	private String name;
	
	/**
	 * The constructor is private, so only the nested classes here can extend this type.
	 */
	private ErrorDesignElement(String name) {
		this.name = name;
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
		// Never null here, since every subclass passes a fixed literal name.
		return name.toLowerCase();
	}

	@Override
	public String getTooltipSignature(IRfScopeElement scope, ElementPath path, Hid hid, boolean detailed) {
		return getName();
	}

	@Override
	public Image getImage() {
		return DesignUtils.getDesignImage(this);
	}

	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstances() {
		return null;
	}

	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(String prefix, int contextLine) {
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
	public List<? extends IRfPortElement> getPortsWithPrefix(String prefix, int contextLine) {
		return null;
	}

	@Override
	public Collection<? extends IRfFieldElement> getLocalSignals() {
		return null;
	}

	@Override
	public boolean isEscaped() {
		return false;
	}

	@Override
	public boolean checkEquals(Object otherObj) {
		// Identity only: two instances with the same name, such as the unresolved and skipped
		// ones, are not equal.
		if (this == otherObj) {
			return true;
		}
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
	public IResource getFileAdapter() {
		return null;
	}

	@Override
	public boolean hasNoDefs(boolean considerAnonymous) {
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
	public List<IRfInstanceElement> getBindInstances(long linePosition) {
		return null;
	}

	@Override
	public List<Hid> getHids(HidQualifier[] qualifiers, boolean getBuiltin) {
		return null;
	}

	@Override
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] operatorFilters, boolean includeBuiltins, boolean include3rdParty) {
		return null;
	}

	@Override
	public boolean visitHidObject(IRfSingleLangProject expressionProject, IHidVisitor<?> visitor) {
		return false;
	}

	@Override
	public IHidHolder getHidHolder() {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetMember(String name, IHid parentHid, ParserPath path, IRfNamedElement scope, IRfNamedElement finalReference, boolean considerDroveLinearity, boolean checkAccessModifier, boolean allowCast) {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String name, IHid parentHid, ParserPath path, IRfNamedElement parentLocalRef, Set<IRfNamedElement> dept, List<String> types, boolean considerDroveLinearity, boolean scheduleElabSearch, boolean isLeafSearch) {
		return null;
	}

	@Override
	public Collection<? extends IRfDefElement> getDeclarations() {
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
	public String getKindName() {
		return "";
	}

	@Override
	public boolean isNonStandard() {
		return false;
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
	public IRfScopeElement getEnclosingScope() {
		return null;
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> typeClass) {
		return null;
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> types) {
		return null;
	}

	@Override
	public boolean isDirtyElement() {
		return false;
	}

	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int contextLine) {
		return null; 
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String prefix, int contextLine) {
		return null; 
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String prefix, int contextLine) {
		return null; 
	}

	@Override
	public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int contextLine) {
		return null; 
	}

	@Override
	public IRfPackageElement getPackageWithPrefix(String prefix, int contextLine) {
		return null; 
	}

	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int contextLine) {
		return null; 
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String prefix, int contextLine) {
		return null; 
	}

	@Override
	public IRfConfiguration getConfigurationWithPrefix(String prefix, int contextLine) {
		return null; 
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int contextLine) {
		return null; 
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String prefix, int contextLine) {
		return null; 
	}

	@Override
	public IRfSingleLangProject getRfProject() {
		return null; 
	}

	@Override
	public IRfPortElement getPortWithPrefix(String prefix, int contextLine) {
		return null; 
	}

	@Override
	public IRfNamedElement getParameterWithPrefix(String prefix, int contextLine) {
		return null; 
	}

	@Override
	public IRfBlockElement getBlockWithPrefix(String prefix, int contextLine) {
		return null; 
	}

	@Override
	public Collection<? extends IRfActionBlockElement> getLocalActionBlocks() {
		return null;
	}

	@Override
	public Image testGetImage(String contextName) {
		return null;
	}

	@Override
	public ElementKind getKind() {
		return ElementKind.UNKNOWN;
	}

	@Override
	public Class<? extends IRfNamedElement> getCustomClass() {
		// The unchecked cast holds because every subclass implements IRfNamedElement through
		// IRfDesignElement.
		return (Class<? extends IRfNamedElement>) getClass();
	}

	@Override
	public IRfNamedElement getMember(String name,
			Set<Class<? extends IRfNamedElement>> customClasses,
			IRfNamedElement parentLocalReference, boolean cascadePackages,
			boolean cascadeTypes, boolean cascadeLibraries,
			boolean cascadeInnerScopes, boolean cascadeTypeParents) {
		return null;
	}

	/**
	 * Adds nothing to results and never throws MaxSizeReachedException.
	 */
	@Override
	public <T extends IRfNamedElement> void getLocalMembers(
			Collection<T> results, Class<T> resultsType, String prefix,
			List<String> context, int line, boolean considerDrivers,
			AccessModifier maxAccess, IRfElementFilter filter)
			throws MaxSizeReachedException {
		
	}

	@Override
	public boolean hasReferenceToIdentifierName(String packageName) {
		return false;
	}

	/**
	 * Leaves results unchanged.
	 */
	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> results, String prefix, int type, int line, boolean shouldNavigateToContents, AccessModifier maxAccess, IRfElementFilter filter) {
		
	}

	@Override
	public boolean hasLocalMembers() {
		return false;
	}

	@Override
	public Collection<? extends IRfNamedElement> getMembers(
			boolean filtered, boolean topLevel) {
		return null;
	}

	@Override
	public IRfNamedElement getLocalMember(
			Set<Class<? extends IRfNamedElement>> classes, String name,
			IRfNamedElement parentScope) {
		return null;
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String name,
			Set<Class<? extends IRfNamedElement>> classes, IRfNamedElement element,
			Set<IRfNamedElement> referenceDept, List<String> flags,
			boolean cascadePackages, boolean cascadeTypes,
			boolean cascadeLibraries, boolean cascadeTypeParents) {
		return null;
	}
	
	@Override
	public IRfNamedElement elementPathMember(String componentName,
			boolean searchIncludes, boolean considerOuterScopes,
			boolean considerPackages, boolean considerNamedTypes,
			IRfNamedElement reference, Set<Class<? extends IRfNamedElement>> classFilter,
			IRfNamedElement elementReference, ParserPath path, int componentIndex) {
		return null;
	}

	@Override
	public String elementPathName() {
		return getName();
	}
}
