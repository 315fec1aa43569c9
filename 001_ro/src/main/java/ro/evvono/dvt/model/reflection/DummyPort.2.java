package ro.evvono.dvt.model.reflection;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.utils.MaskType;
import ro.evvono.dvt.utils.parser.CommentBlock;

/**
 * A synthetic port element that carries only a name, a direction and optionally an enclosing
 * scope; nearly every lookup returns null, empty or false so callers treat it as having no
 * declaration, members or source position.
 */
public class DummyPort implements IRfPortElement {
	public static final String DUMMY_ARG = "dummy_arg";
	
	public enum DummyPortDirection {
		INPUT, OUTPUT, INOUT
	}
	
	private final String name;
	private final String label;
	private final DummyPortDirection direction;
	@NotNull
	private final IRfNamedElement enclosingScope;
	private final ImageDescriptor imageDescriptor;
	
	/**
	 * The full constructor rejects a null scope, so ports built through it can resolve language,
	 * project, library and diagram name from that scope.
	 */
	public DummyPort(String name, String label, DummyPortDirection direction,
			IRfNamedElement enclosingScope, ImageDescriptor imageDescriptor) {
		if (enclosingScope == null)
			throw new IllegalArgumentException("Dummy port must belong to an enclosingScope!");
		
		this.name = name;
		this.label = label;
		this.direction = direction;
		this.enclosingScope = enclosingScope;
		this.imageDescriptor = imageDescriptor;
	}
	
	/**
	 * Leaves the enclosing scope null, so getLanguageKind, getNameForDiagram, getRfProject,
	 * getEnclosingLibrary and getEnclosingScope(Set) throw NullPointerException on ports built
	 * this way.
	 */
	public DummyPort(String name, DummyPortDirection direction) {
		this.name = name;
		this.label = null;
		this.direction = direction;
		this.enclosingScope = null;
		this.imageDescriptor = null;
	}
	
	@Override
	public LanguageKind getLanguageKind() {
		return enclosingScope.getLanguageKind();
	}
	
	public String toString() {
		return getName();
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
	public String getLowerCaseName() {
		return name == null ? null : name.toLowerCase();
	}

	public String getLabel() {
		return label;
	}
	
	@Override
	public String getNameForDiagram() {
		return enclosingScope.toString() + "." + name;
	}

	/**
	 * Combines the same three fields that equals compares; label and image are left out, so two
	 * ports differing only in label are equal and hash alike.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((direction == null) ? 0 : direction.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + ((enclosingScope == null) ? 0 : enclosingScope.hashCode());
		
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DummyPort other = (DummyPort) obj;
		if (direction != other.direction)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (enclosingScope == null) {
			if (other.enclosingScope != null)
				return false;
		} else if (!enclosingScope.equals(other.enclosingScope))
			return false;
		
		return true;
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(imageDescriptor);
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String prefix, int refLine) {
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int maxSize) {
		return null;
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String prefix, int maxSize) {
		return null;
	}

	@Override
	public IRfDefElement getDeclaration() {
		return null;
	}

	@Override
	public String getTooltipSignature(IRfScopeElement refScope, ElementPath refPath, 
			Hid refHid, boolean appendUd) {
		return null;
	}

	@Override
	public String getComment() {
		return "";
	}

	@Override
	public boolean checkEquals(Object obj) {
		return false;
	}

	@Override
	public boolean isPredefined() {
		return false;
	}

	@Override
	public Image testGetImage(String unused) {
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
	public IRfNamedElement getEnclosingScope() {
		return enclosingScope;
	}

	/**
	 * The isInstance check also covers a null scope, which yields null instead of an exception.
	 */
	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> scopeClass) {
		if (scopeClass.isInstance(enclosingScope)) {
			return scopeClass.cast(enclosingScope);
		}
		
		return null;
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> interestingKinds) {
		if (interestingKinds.contains(enclosingScope.getClass()))
			return enclosingScope;
		
		return null;
	}

	@Override
	public String getSignature() {
		return null;
	}

	@Override
	public String getRange() {
		return "";
	}

	@Override
	public boolean isInput() {
		if (direction == DummyPortDirection.INPUT) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isInout() { 
		if (direction == DummyPortDirection.INOUT) {
			return true;
		}
		return false;
	}

	@Override
	public boolean isOutput() {
		if (direction == DummyPortDirection.OUTPUT)
			return true;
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
	public boolean isRef() {
		return false;
	}

	@Override
	public CommentBlock getCommentBlock() {
		return null;
	}

	@Override
	public int getInterfaceKind() {
		return 0;
	}

	@Override
	public int getFieldKind() {
		return 0;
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
	public boolean isParameter() {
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
	public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int maxSize) {
		return null;
	}

	@Override
	public IRfPackageElement getPackageWithPrefix(String prefix, int refLine) {
		return null;
	}

	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String instName, int maxSize) {
		return null;
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String designName, int refLine) {
		return null;
	}

	@Override
	public IRfConfiguration getConfigurationWithPrefix(String prefix, int refLine) {
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int maxSize) {
		return null;
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String prefix, int refLine) {
		return null;
	}

	@Override
	public boolean hasNoDefs(boolean includePackages) {
		return true;
	}

	@Override
	public IRfSingleLangProject getRfProject() {
		return enclosingScope.getRfProject();
	}

	/**
	 * -1 marks the absence of a source line.
	 */
	@Override
	public int getLine() {
		return -1;
	}

	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		return enclosingScope.getEnclosingLibrary();
	}

	@Override
	public List<IRfInstanceElement> getBindInstances(long parserElementId) {
		return null;
	}

	@Override
	public List<Hid> getHids(HidQualifier[] qualifiers, boolean unused) {
		return null;
	}
	
	@Override
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers, 
				boolean convertExtOperator, boolean swapParams) {
		return null;
	}

	@Override
	public boolean visitHidObject(IRfSingleLangProject refProject, IHidVisitor<?> visitor) {
		return false;
	}

	@Override
	public IHidHolder getHidHolder() {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetMember(String name, IHid hid, 
			ParserPath localPath, IRfNamedElement searchedIn, IRfNamedElement sieve, boolean onlyLocalMembers,
			boolean fillParserPathNameOnDemand, boolean excludeAspectPropertiesOfImportedHierarchicalReferences) {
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
	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> kinds, String name, IRfNamedElement refElement) {
		return null;
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> coll, Class<T> memberClass, String name, List<String> unused,
			int unusedInt, boolean subStringMatch, 
			IRfNamedElement.AccessModifier accessModifier, IRfElementFilter elementFilter) throws MaxSizeReachedException {
	}

	@Override
	public boolean hasLocalMembers() {
		return false;
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> kinds, IRfNamedElement scope,
			Set<IRfNamedElement> exceptionSet, List<String> paramsForMatchSignature,
			boolean isExactMatch, boolean firstParentUP, boolean onlyMemberClasses, boolean flag) {
		return null;
	}

	@Override
	public Class<? extends IRfNamedElement> getCustomClass() {
		return null;
	}

	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> coll, String prefix, int refLine, 
			int maxSize, boolean fillParserPathNameOnDemand, AccessModifier minAccessModifierAllowed, IRfElementFilter elementFilter) {
	}

	@Override
	public String getNameForNoDuplicateList() {
		return null;
	}

	@Override
	public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> memberKinds, IRfNamedElement refScope, 
			boolean targetSpecificNodeTypeOnly, boolean noImporteds, boolean withPackages, boolean withLocal, boolean onlyAspectsInAspectSelf) {
		return null;
	}

	@Override
	public Collection<? extends IRfNamedElement> getMembers(boolean withImports, boolean withInheritance) {
		return null;
	} 

	@Override
	public IRfNamedElement semanticGetLocalMember(String name, IHid hid, ParserPath localPath, 
			IRfNamedElement searchedIn, Set<IRfNamedElement> possibleVisited, List<String> matchArgTypeNames, boolean ignorePackages,
			boolean fillParserPathNameOnDemand, boolean trustedPath) {
		return null;
	}

	@Override
	public IRfNamedElement getAssociatedType() {
		return null;
	}

	@Override
	public IRfNamedElement getAssociatedBaseType() {
		return null;
	}

	@Override
	public String getAssociatedTypeName() {
		return "";
	}

	/**
	 * The copy keeps only the direction; label, image and enclosing scope are dropped, so the copy
	 * never equals the original and needs a scope before scope-based methods work on it.
	 */
	@Override
	public IRfFieldElement clone(String name) {
		return new DummyPort(name, direction);
	}

	@Override
	public boolean hasReferenceToIdentifierName(String name) {
		return false;
	}

	@Override
	public String getKindName() {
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
	public IRfNamedElement elementPathMember(String namePrefix, boolean useEnumInsteadOfReal, boolean ignoreReal,
			boolean ignoreInterf, boolean ignorePackages, IRfNamedElement refElem, Set<Class<? extends IRfNamedElement>> memberNames,
			IRfNamedElement refScope, ParserPath path, int fieldLevel) {
		return null;
	}

	/**
	 * Interface ports show only the name; otherwise the empty associated type name still adds a
	 * leading space, e.g. " a".
	 */
	@Override
	public String getContextInformationSignature() {
		return (isInterfacePort() ? "" : getAssociatedTypeName() + " ") + getName();
	}

	@Override
	public String getDirectionString() {
		return "";
	}

	@Override
	public NetType xGetNetType() {
		return NetType.WIRE;
	}

	/**
	 * The pullup/pulldown check must run first because otherwise an output falls through to the
	 * interface default; inputs and inouts always start at Z.
	 */
	@Override
	public MaskType xGetInitMaskType() {
		// outputs of pullup/pulldown instances start at Z
		if (isOutput() && getEnclosingScope() instanceof IRfInstanceElement) {
			String typeName = ((IRfInstanceElement) getEnclosingScope()).getAssociatedTypeName();
			if ("pullup".equals(typeName) || "pulldown".equals(typeName)) {
				return MaskType.Z;
			}
		}
		
		if (isInout() || isInput()) {
			return MaskType.Z;
		}
		
		// Plain outputs, and ports with a null direction, use the interface's default initial
		// mask.
		return IRfPortElement.super.xGetInitMaskType();
	}
	
	@Override
	public boolean isArgument() {
		return false;
	}
}
