package ro.evvono.dvt.model.reflection;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.core.ELSpecializationWrapper;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELDescription;
import ro.evvono.dvt.model.problems.LibraryPackageScope;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorWrapper;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.model.reflection.util.DesignUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * 
 * Placeholder instance of a design unit; it may also stand for a generate
 * instance carrying a block parameter and its elaborated values.
 * 
 */
@SuppressWarnings("serial")
public class DummyInstance implements Serializable, IRfInstanceElement {
	public final String name;
	public final IRfDesignElement design;
	/**
	 * Not serialized; after deserialization the block parameter is null, even for an instance
	 * built as a generate instance.
	 */
	private final transient IRfFieldElement blockParameter;
	/**
	 * Not serialized, and cleared by cleanParamValues, so readers must allow null even though the
	 * four-argument factory rejects it.
	 */
	private transient ELParamValues paramValues;
	private static final long serialVersionUID = 3l;// for serialization
	
	/**
	 * Builds a plain placeholder with no block parameter or parameter values; both name and design
	 * must be non-null, since hashCode, equals and most delegating getters dereference them
	 * without checks.
	 */
	public static DummyInstance of(String instanceName, IRfDesignElement design){
		if (instanceName == null){
			throw new IllegalArgumentException("Name cannot be null");
		}
		if (design == null){
			throw new IllegalArgumentException("Design cannot be null");
		}
		
		// The name is passed through DVTStringUtil.i before storing, so equals and hashCode
		// compare the value it returns rather than the caller's string.
		instanceName = DVTStringUtil.i(instanceName);

		return new DummyInstance(instanceName, design, null, null);

	}
	
	/**
	 * Create a dummy instance that can be a generate
	 * 
	 * @param instanceName name of instance
	 * @param design design unit of instantiated element
	 * @param blockParameter the generic block parameter
	 * @param paramValues the elaborated parameter value associated with this gen instance
	 * @return new gen instance
	 * @throws IllegalArgumentException if any of the parameters is <code>null</code>
	 */
	public static DummyInstance of(String instanceName, IRfDesignElement design, IRfFieldElement blockParameter, ELParamValues paramValues){
		if (instanceName == null){
			throw new IllegalArgumentException("Name cannot be null");
		}
		if (design == null){
			throw new IllegalArgumentException("Design cannot be null");
		}
		
		
		if (blockParameter == null){
			throw new IllegalArgumentException("Block parameter cannot be null");
		}
		
		if (paramValues == null){
			throw new IllegalArgumentException("Block parameter value cannot be null");
		}
		instanceName = DVTStringUtil.i(instanceName);

		return new DummyInstance(instanceName, design, blockParameter, paramValues);
	}
	
	private DummyInstance(String name, IRfDesignElement design, IRfFieldElement blockParameter, ELParamValues paramValues){
		this.name = name;
		this.design = design;
		this.blockParameter = blockParameter;
		this.paramValues = paramValues;
	}

	@Override
	public IRfNamedElement getAssociatedType() {
		return design;
	}
	
	@Override
	public boolean isInsideEncrypted() {
		if (design != null && design.isInsideEncrypted()) {
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public IRfNamedElement getGenericDesign(ElementPath path) {
		return DesignUtils.toGenericDesignElement(getSpecializedDesign(path));
	}
	
	@Override
	public IRfNamedElement getSpecializedDesign(ElementPath path) {
		return design;
	}
	
	public boolean isGenerateInstance(){
		return DesignUtils.isBlock(design);
	}
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getLowerCaseName() {
		return name.toLowerCase();
	}	
		
	@Override
	public String getNameForNoDuplicateList() {
		return name;
	}
	
	@Override
	public boolean isEscaped() {
		return false;
	}
	
	@Override
	public String toString() {
		return this.getName();
	}
	
	@Override
	public Map<String, HidOperatorWrapper> getParameterOverrides(IRfDesignElement scope,
			Map<String, IRfNamedElement> visibleParameters, boolean caseSensitive, ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<IRfInstanceElement, List<HidOperatorWrapper>>> metrics) {
		return Collections.emptyMap();
	}
	
	public IRfFieldElement getBlockParameter(){
		return blockParameter;
	}
	
	public ELParamValues getParamValues() {
		return paramValues;
	}

	/**
	 * Drops the elaborated values; afterwards getParamValues returns null while the block
	 * parameter stays set.
	 */
	public void cleanParamValues() {
		this.paramValues = null;
	}
	
	@Override
	public boolean hasSpecialization(ELSpecializationWrapper node,
			ConcurrentHashMap<IELDescription, Set<ELSpecializationWrapper>> metrics) {
		// A generate instance is judged by whether its design is a block, not by whether a block
		// parameter was supplied.
		if (isGenerateInstance()){
			// Generate instances never report an existing specialization, so callers never treat
			// them as already specialized.
			return false;
		} else {
			return IRfInstanceElement.super.hasSpecialization(node, metrics);
		}
	}
	
	@Override
	public boolean addSpecialization(ELSpecializationWrapper node,
			ConcurrentHashMap<IELDescription, Set<ELSpecializationWrapper>> metrics) {
		if (isGenerateInstance()){
			// Reports success for generate instances without passing the node or metrics to the
			// default implementation.
			return true;
		} else {
			return IRfInstanceElement.super.addSpecialization(node, metrics);
		}		
	}
	
	@Override
	public IRfDefElement getDeclaration() {
		return design.getDeclaration();
	}
	
	@Override
	public String getTooltipSignature(IRfScopeElement scope, ElementPath path, Hid hid, boolean forContentAssist) {
		return name;
	}
	
	
	@Override
	public String getComment() {
		return design.getComment();
	}
	
	@Override
	public Image getImage() {
		return design.getImage();
	}
	
	/**
	 * Always false, even when compared with itself; equals is the method that does the name and
	 * design comparison.
	 */
	@Override
	public boolean checkEquals(Object obj) {
		return false;
	}
	
	@Override
	public String getSignature() {
		return design.getSignature();
	}
	
	@Override
	public boolean isPredefined() {
		return false;
	}
	
	@Override
	public Image testGetImage(String value) {
		return null;
	}
	
	@Override
	public Collection<? extends IRfDefElement> getDeclarations() {
		return design.getDeclarations();
	}
	
	@Override
	public IResource getFileAdapter() {
		return design.getFileAdapter();
	}
	
	@Override
	public boolean hasNoDefs(boolean includeNested) {
		return design.hasNoDefs(includeNested);
	}
	
	@Override
	public int getLine() {
		return design.getLine();
	}
	
	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		return design.getEnclosingLibrary();
	}
	
	@Override
	public IRfScopeElement getEnclosingScope() {
		return design.getEnclosingScope();
	}
	
	/**
	 * Delegates the typed lookup to the design's enclosing scope; yields null when the design has
	 * no enclosing scope.
	 */
	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> scopeClass) {
		IRfScopeElement scope = getEnclosingScope();
		return scope != null ? scope.getEnclosingScope(scopeClass) : null;
	}
	
	@Override
	public IRfScopeElement getEnclosingScope(Set<?> classes) {
		IRfScopeElement scope = getEnclosingScope();
		return scope != null ? scope.getEnclosingScope(classes) : null;
	}
	
	@Override
	public IRfSingleLangProject getRfProject() {
		return design.getRfProject();
	}
	
	@Override
	public LibraryPackageScope getLibPkgScope() {
		return design.getLibPkgScope();
	}
	
	/**
	 * Most member, hierarchy and prefix lookups below return null rather than an empty collection,
	 * so callers must check for null.
	 */
	@Override
	public List<? extends IRfInstanceElement> getBindInstances(long timestamp) {
		return null;
	}
	
	@Override
	public List<Hid> getHids(HidQualifier[] qualifiers, boolean forBinds) {
		return null;
	}
	
	@Override
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] qualifiers, boolean isTopLevel, boolean cache) {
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
	public IRfNamedElement semanticGetMember(String name, IHid pathHid, ParserPath parent,
			IRfNamedElement elementContext, IRfNamedElement parentContext, boolean caseSensitive, boolean addInformation,
			boolean fromPrefix) {
		return null;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String name, IHid pathHid, ParserPath parent,
			IRfNamedElement elementContext,
			Set<IRfNamedElement> processedElements, List<String> packages, boolean caseSensitive, boolean addInformation,
			boolean fromInstance) {
		return null;
	}
	
	@Override
	public String getNameForDiagram() {
		return name;
	}
	
	@Override
	public boolean isDirtyElement() {
		return false;
	}
	
	
	@Override
	public Collection<? extends IRfNamedElement> getMembers(boolean includeImportedElements, boolean caseSensitive) {
		return null;
	}
	
	@Override
	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> kinds, String name, IRfNamedElement originalElement) {
		return null;
	}
	
	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> collection, String prefix, int all, int includeType,
			boolean search, AccessModifier modifier, IRfElementFilter filter) {
		//nothing
	}
	
	@Override
	public boolean hasLocalMembers() {
		return false;
	}
	
	@Override
	public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> kinds,
			IRfNamedElement scope, Set<IRfNamedElement> processedElements, List<String> packages, boolean caseSensitive,
			boolean inPortMapSection, boolean forCompletion, boolean includeHidden) {
		return null;
	}
	
	@Override
	public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> kinds, IRfNamedElement replace,
			boolean ignoreCase, boolean treatEscapedNamesAsSimple,
			boolean origName, boolean includeParents, boolean includeHidden) {
		return null;
	}
	
	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> members, Class<T> kind, String name,
			List<String> lowerCaseNames, int includeInherited, boolean ignoreCase, AccessModifier pub, IRfElementFilter filter)
			throws MaxSizeReachedException {
		//nothing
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
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int maxCount) {
		return null;
	}
	
	@Override
	public IRfNamedElement getSignalWithPrefix(String name, int count) {
		return null;
	}
	
	@Override
	public IRfInstanceElement getInstanceWithPrefix(String prefix, int maxCount) {
		return null;
	}
	
	@Override
	public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int maxCount) {
		return null;
	}
	
	@Override
	public IRfPackageElement getPackageWithPrefix(String prefix, int maxCount) {
		return null;
	}
	
	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int maxCount) {
		return null;
	}
	
	@Override
	public IRfDesignElement getDesignWithPrefix(String prefix, int maxCount) {
		return null;
	}
	
	@Override
	public IRfConfiguration getConfigurationWithPrefix(String prefix, int maxCount) {
		return null;
	}
	
	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int maxCount) {
		return null;
	}
	
	@Override
	public IRfNamedElement getTypeWithPrefix(String prefix, int maxCount) {
		return null;
	}
	
	@Override
	public String getAssociatedTypeName() {
		return design.getName();
	}
	
	@Override
	public IRfNamedElement getAssociatedBaseType() {
		return design;
	}
	
	@Override
	public IRfDesignElement getInstantiatedDesign() {
		return design;
	}

	@Override
	public Class<? extends IRfNamedElement> getCustomClass() {
		// The unchecked cast is accepted because the interface asks for a named-element class and
		// this class implements it through IRfInstanceElement.
		return (Class<? extends IRfNamedElement>) getClass();
	}
	
	@Override
	public String elementPathName() {
		return getName();
	}

	@Override
	public IRfNamedElement elementPathMember(String name, boolean fromSelf, boolean upScope, boolean downScope,
			boolean inParent, IRfNamedElement scope, Set<Class<? extends IRfNamedElement>> clazz,
			IRfNamedElement originalElement, ParserPath skipPrimary, int primaryIndexWithOfNumberOfPrimaries) {
		return null;
	}

	/**
	 * Empty kind name; getKind below decides the kind from the design's language instead.
	 */
	@Override
	public String getKindName() {
		return "";
	}

	@Override
	public LanguageKind getLanguageKind() {
		return design.getLanguageKind();
	}
	
	@Override
	public IRfNamedElement.ElementKind getKind() {
		// Any language other than VLOG, including MSDL or null, maps to the VHDL instance kind.
		return getLanguageKind() == LanguageKind.VLOG ? IRfNamedElement.ElementKind.VLOG_INSTANCE : IRfNamedElement.ElementKind.VHDL_INSTANCE;
	}

	/**
	 * Uses only name and design, which always agree with equals; the block parameter and values
	 * are left out, so generate instances that differ only in them hash and compare as equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + name.hashCode();
		result = prime * result + design.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so a subclass instance never equals a DummyInstance with the same
		// name and design.
		if (getClass() != obj.getClass())
			return false;
		DummyInstance other = (DummyInstance) obj;
		if (!name.equals(other.name))
			return false;
		if (!design.equals(other.design))
			return false;
		return true;
	}

}
