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

/**
 * Block that exposes one underlying instance as a loop-generate scope. Most lookups return null or
 * nothing, so callers must handle null instead of an empty collection.
 */
public class ArrayOfInstancesBlockElement implements Serializable,IRfBlockElement{		
	private static final long serialVersionUID = 2L;	
	private IRfInstanceElement subjacentInstance;
	private String name;	
	public ArrayOfInstancesBlockElement(IRfInstanceElement subjacentInstance,String name) {
		this.subjacentInstance = subjacentInstance;
		this.name = name;
	}
	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstances() {
		// The only member this block reports; if subjacentInstance is null, the list holds a
		// single null.
		return Collections.singletonList(subjacentInstance);
	}
	@Override
	public Collection<? extends IRfDefElement> getDeclarations() {		
		// Null rather than an empty collection; callers iterating this must check for null first.
		return null;
	}
	@Override
	public IRfDefElement getDeclaration() {		return null;	}
	@Override
	public boolean hasNoDefs(boolean includePredefined) {		return false;	}
	@Override
	public boolean isEscaped() {	return false;	}
	@Override
	public String getName() { return name; }
	@Override
	public String getLowerCaseName() {		return name.toLowerCase();	}
	@Override
	public String getNameForNoDuplicateList() { return name; }
	@Override
	public String getTooltipSignature(IRfScopeElement scope, ElementPath filePath, Hid occurrence, boolean trimSignature)
	{
		// The tooltip is the bare name; scope, path and occurrence are ignored.
		return getName();		
	}
	@Override
	public String getExpression() {		return null;	}
	@Override
	public boolean hasInstances() {		return true;	}
	@Override
	public boolean isLoopGenerate() {		return true;	}
	@Override
	public ELSpecializationWrapper getSpecialization(ELSpecializationWrapper matchingStack,
			ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> cachedSpecializedMembers) {
		return null;
	}
	@Override
	public ELSpecializationWrapper putIfAbsentSpecialization(ELSpecializationWrapper matchingStack,
			ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> cachedSpecializedMembers) {
		return null;
	}
	@Override
	public IResource getFileAdapter() {		return null;	}	
	@Override
	public String getSignature() {		return null;	}
	/**
	 * Zero stands for "no source line", because this element has no file of its own
	 * (getFileAdapter is null).
	 */
	@Override
	public int getLine() {		return 0;	}
	@Override
	public Image getImage() {
		return DesignUtils.getDesignImage(this);
	}
	@Override
	public boolean isPredefined() {		return false;	}
	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Class<T> elementType, String prefix,
			List<String> ignoreElements, int startIndex, boolean followInheritance, AccessModifier inAccessModifier,
			IRfElementFilter filter) throws MaxSizeReachedException {}
	@Override
	public boolean isNonStandard() {	return false;	}
	@Override
	public IRfScopeElement getEnclosingScope() {	return null;	}
	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> classType) {	return null;	}
	@Override
	public IRfScopeElement getEnclosingScope(Set<?> kinds) {	return null;	}
	/**
	 * Always false, even when compared with itself.
	 */
	@Override
	public boolean checkEquals(Object o2) {	return false;	}

	@Override
	public boolean hasReferenceToIdentifierName(String name) {
		return false;
	}

	@Override
	public String getNameForDiagram() {
		return null;
	}
	@Override
	public String getComment() {
		// An empty string rather than null, unlike most other accessors here.
		return "";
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
	public Collection<? extends IRfNamedElement> getMembers(boolean followInheritance, boolean followAugment) {
		return null;
	}
	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int startIndex) {
		return null;
	}
	@Override
	public IRfNamedElement getSignalWithPrefix(String prefix, int startIndex) {
		return null;
	}
	@Override
	public IRfInstanceElement getInstanceWithPrefix(String prefix, int startIndex) {
		return null;
	}
	@Override
	public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int startIndex) {
		return null;
	}
	@Override
	public IRfPackageElement getPackageWithPrefix(String prefix, int startIndex) {
		return null;
	}
	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int startIndex) {
		return null;
	}
	@Override
	public IRfDesignElement getDesignWithPrefix(String prefix, int startIndex) {
		return null;
	}
	@Override
	public IRfConfiguration getConfigurationWithPrefix(String prefix, int startIndex) {
		return null;
	}
	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int startindex) {
		return null;
	}
	@Override
	public IRfNamedElement getTypeWithPrefix(String prefix, int startindex) {
		return null;
	}
	@Override
	public IRfSingleLangProject getRfProject() {		return null;	}
	@Override
	public List<? extends IRfPortElement> getPortsWithPrefix(String prefix, int startindex) {
		return null;
	}
	@Override
	public IRfPortElement getPortWithPrefix(String prefix, int startindex) {
		return null;
	}
	@Override
	public IRfNamedElement getParameterWithPrefix(String prefix, int startindex) {
		return null;
	}
	@Override
	public IRfBlockElement getBlockWithPrefix(String prefix, int startindex) {
		return null;
	}	
	@Override
	public Collection<? extends IRfInstanceElement> getLocalInstancesWithPrefix(String prefix, int startIndex) {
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
	public Collection<? extends IRfFieldElement> getLocalSignals() {
		return null;
	}
	@Override
	public Collection<? extends IRfActionBlockElement> getLocalActionBlocks() {
		return null;
	}

	@Override
	public boolean hasLocalMembers() {
		return false;
	}
	@Override
	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> types, String name, IRfNamedElement scope) {
		return null;
	}
	@Override
	public IRfNamedElement getVisibleMemberInScope(String name, Set<Class<? extends IRfNamedElement>> types,
			IRfNamedElement startScope, Set<IRfNamedElement> excludedScopes, List<String> excludedNames, boolean followInheritance,
			boolean followImport, boolean followAugment, boolean mustBeStaticInContext) {
		return null;
	}
	@Override
	public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> types, IRfNamedElement startScope,
			boolean followInheritance, boolean followImport, boolean followAugment, boolean followExtended, boolean mustBeStatic) {
		return null;
	}
	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> result, String prefix, int maxSize, int startIndex,
			boolean completeGlobalNamespace, AccessModifier inAccessModifier, IRfElementFilter filter) {
	}
	@Override
	public IRfNamedElement elementPathMember(String name, boolean followInheritance, boolean followExtends, boolean followImport,
			boolean followAugment, IRfNamedElement startScope, Set<Class<? extends IRfNamedElement>> types,
			IRfNamedElement lastFoundElement, ParserPath elementPath, int pathIndex) {
		return null;
	}
	@Override
	public String elementPathName() {
		// Path resolution uses the block name, the same as getName.
		return getName();
	}
	
	@Override
	public Class<? extends IRfNamedElement> getCustomClass() {
		// Unchecked cast; it holds because this class implements IRfBlockElement, which the cast
		// relies on to be an IRfNamedElement.
		return (Class<? extends IRfNamedElement>) getClass();
	}
	@Override
	public ElementKind getKind() {
		// Kind and kind name both report VLOG_GENERATE and must stay in agreement.
		return IRfNamedElement.ElementKind.VLOG_GENERATE;
	}	
	@Override
	public String getKindName() {
		return ElementKind.VLOG_GENERATE.name();
	}
	@Override
	public Image testGetImage(String kindname) {		
		return null;
	}
	
	@Override
	public boolean isInsideEncrypted() {
		// Encryption is inherited from the underlying instance; with no instance the block counts
		// as not encrypted.
		if (subjacentInstance != null)
		{
			if (subjacentInstance.isInsideEncrypted())		
			return true;
		}
		return false;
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
	public List<IRfInstanceElement> getBindInstances(long bindId) {
		return null;
	}
	
	@Override
	public IHidHolder getHidHolder() {
		return null;
	}
	@Override
	public IRfLibraryElement getEnclosingLibrary() {
		return null;
	}
	@Override
	public IRfNamedElement semanticGetLocalMember(String name, IHid mainHid, ParserPath path, IRfNamedElement originalContextScope,
			Set<IRfNamedElement> excludedScopes, List<String> excludedNames, boolean mustBeStatic, boolean followNonStatic,
			boolean followNonPublic) {
		return null;
	}
	@Override
	public IRfNamedElement semanticGetMember(String name, IHid mainHid, ParserPath path, IRfNamedElement originalContextScope,
			IRfNamedElement startScope, boolean followInheritance, boolean mustBeStatic, boolean followNonStatic) {
		return null;
	}
}
