/*
 * Stands for an instance of a design element and answers most queries by forwarding them to that
 * design: comment, image, signature, declarations, file, line, library, scope, project and
 * language. Member lookup, hierarchy, bind and prefix-search queries return null, false, an empty
 * map or do nothing. Callers create objects through two factories that reject null input and
 * intern the name; the second also attaches a block parameter and parameter values for the
 * generate case. When the design is a block, specialization tracking is bypassed. Equality and
 * hashing use only the name and the design.
 */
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

public class DummyInstance implements Serializable, IRfInstanceElement
{
	private static final long serialVersionUID = 3L;

	/**
	 * Always non-null and interned, because the only constructor is private and both factories
	 * check and intern the name first.
	 */
	public final String name;
	/**
	 * Non-null by the same factory checks, so the forwarding methods below dereference it without
	 * a guard.
	 */
	public final IRfDesignElement design;
	/**
	 * Transient, so it is not serialized and is null on a deserialized copy even though it is
	 * final; it is also null for instances made by the two-argument factory.
	 */
	private final transient IRfFieldElement blockParameter;
	/**
	 * The only mutable state: set by the four-argument factory, cleared by cleanParamValues, and
	 * not serialized.
	 */
	private transient ELParamValues paramValues;

	/**
	 * Factory for a plain instance; the block parameter and parameter values stay null, so
	 * getBlockParameter and getParamValues return null.
	 */
	public static DummyInstance of(String name, IRfDesignElement design)
	{
		if (name == null) throw new IllegalArgumentException("Name cannot be null");
		if (design == null) throw new IllegalArgumentException("Design cannot be null");
		return new DummyInstance(DVTStringUtil.intern(name), design, null, null);
	}

	/**
	 * Factory for a generate instance: all four arguments are required, and a null one raises
	 * IllegalArgumentException naming that argument.
	 */
	public static DummyInstance of(String name, IRfDesignElement design, IRfFieldElement blockParameter, ELParamValues paramValues)
	{
		if (name == null) throw new IllegalArgumentException("Name cannot be null");
		if (design == null) throw new IllegalArgumentException("Design cannot be null");
		if (blockParameter == null) throw new IllegalArgumentException("Block parameter cannot be null");
		if (paramValues == null) throw new IllegalArgumentException("Block parameter value cannot be null");
		return new DummyInstance(DVTStringUtil.intern(name), design, blockParameter, paramValues);
	}


	/**
	 * Private, so every object passes through a factory's null checks.
	 */
	private DummyInstance(String name, IRfDesignElement design, IRfFieldElement blockParameter, ELParamValues paramValues)
	{
		this.name = name;
		this.design = design;
		this.blockParameter = blockParameter;
		this.paramValues = paramValues;
	}

	@Override
	public IRfNamedElement getAssociatedType()
	{
		return design;
	}


	@Override
	public boolean isInsideEncrypted()
	{
		if (design != null && design.isInsideEncrypted())
			return true;
		return false;
	}

	@Override
	public IRfNamedElement getGenericDesign(ElementPath elemPath)
	{
		// The specialized design ignores the path and is always the stored design, so this
		// converts that design to its generic form.
		return DesignUtils.toGenericDesignElement(getSpecializedDesign(elemPath));
	}

	@Override
	public IRfNamedElement getSpecializedDesign(ElementPath elemPath)
	{
		return design;
	}

	/**
	 * Result depends only on DesignUtils.isBlock(design); it switches the two specialization
	 * methods below to their short-circuit paths.
	 */
	public boolean isGenerateInstance()
	{
		return DesignUtils.isBlock(design);
	}



	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getLowerCaseName()
	{
		// Lower-cases on each call with the default locale; the result is not cached.
		return name.toLowerCase();
	}

	@Override
	public String getNameForNoDuplicateList()
	{
		return name;
	}

	@Override
	public boolean isEscaped()
	{
		return false;
	}

	@Override
	public String toString()
	{
		return getName();
	}

	@Override
	public Map<String, HidOperatorWrapper> getParameterOverrides(IRfDesignElement design, Map<String, IRfNamedElement> params, boolean includeNamed,
			ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<IRfInstanceElement, List<HidOperatorWrapper>>> concurrentHashMap)
	{
		// Reports no overrides whatever the arguments; Collections.emptyMap is immutable, so a
		// caller that tries to add to the result gets an exception.
		return Collections.emptyMap();
	}


	/*
	 * This field should be set when this element is used as a generate instance
	 */
	public IRfFieldElement getBlockParameter()
	{
		return blockParameter;
	}


	public ELParamValues getParamValues()
	{
		return paramValues;
	}

	/**
	 * Only the parameter values are dropped; the block parameter stays, and later getParamValues
	 * calls return null.
	 */
	public void cleanParamValues()
	{
		paramValues = null;
	}

	@Override
	public boolean hasSpecialization(ELSpecializationWrapper specialization, ConcurrentHashMap<IELDescription, Set<ELSpecializationWrapper>> specializationMap)
	{
		// For a block design, the answer is false and the shared map is neither read nor changed.
		if (isGenerateInstance()) return false;
		return IRfInstanceElement.super.hasSpecialization(specialization, specializationMap);
	}

	@Override
	public boolean addSpecialization(ELSpecializationWrapper specialization, ConcurrentHashMap<IELDescription, Set<ELSpecializationWrapper>> specializationMap)
	{
		// For a block design, success is reported without recording anything in the map, so
		// nothing is stored for block instances.
		if (isGenerateInstance()) return true;
		return IRfInstanceElement.super.addSpecialization(specialization, specializationMap);
	}

	@Override
	public IRfDefElement getDeclaration()
	{
		return design.getDeclaration();
	}

	@Override
	public String getTooltipSignature(IRfScopeElement scopeForType, ElementPath elemPath, Hid hIDContext, boolean useAliasNames)
	{
		return name;
	}

	@Override
	public String getComment()
	{
		return design.getComment();
	}

	@Override
	public Image getImage()
	{
		return design.getImage();
	}

	@Override
	public boolean checkEquals(Object right)
	{
		// Always false, independent of equals, which compares name and design.
		return false;
	}

	@Override
	public String getSignature()
	{
		return design.getSignature();
	}

	@Override
	public boolean isPredefined()
	{
		return false;
	}

	@Override
	public Image testGetImage(String imageConstantName)
	{
		return null;
	}

	@Override
	public Collection<? extends IRfDefElement> getDeclarations()
	{
		return design.getDeclarations();
	}

	@Override
	public IResource getFileAdapter()
	{
		return design.getFileAdapter();
	}

	@Override
	public boolean hasNoDefs(boolean bHasNoDefs)
	{
		return design.hasNoDefs(bHasNoDefs);
	}

	@Override
	public int getLine()
	{
		return design.getLine();
	}

	@Override
	public IRfLibraryElement getEnclosingLibrary()
	{
		return design.getEnclosingLibrary();
	}

	@Override
	public IRfScopeElement getEnclosingScope()
	{
		return design.getEnclosingScope();
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> type)
	{
		IRfScopeElement enclosingScope = getEnclosingScope();
		// The type-filtered lookup starts from the design's enclosing scope, not from this
		// instance; it gives null when the design has no enclosing scope.
		return enclosingScope != null ? enclosingScope.getEnclosingScope(type) : null;
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> set)
	{
		IRfScopeElement enclosingScope = getEnclosingScope();
		return enclosingScope != null ? enclosingScope.getEnclosingScope(set) : null;
	}

	@Override
	public IRfSingleLangProject getRfProject()
	{
		return design.getRfProject();
	}

	@Override
	public LibraryPackageScope getLibPkgScope()
	{
		return design.getLibPkgScope();
	}

	@Override
	public List<? extends IRfInstanceElement> getBindInstances(long dropLimit)
	{
		// Returns null rather than an empty list; the hierarchy, member and prefix queries below
		// do the same, so callers must check for null.
		return null;
	}

	@Override
	public List<Hid> getHids(HidQualifier[] hidQualifiers, boolean lastFromChain)
	{
		return null;
	}

	@Override
	public List<IHidOperator> getHidOperators(HidOperatorQualifier[] hidOperatorQualifiers, boolean returnPortMaps, boolean expandLast)
	{
		return null;
	}

	@Override
	public boolean visitHidObject(IRfSingleLangProject singleLangProject, IHidVisitor<?> visitor)
	{
		return false;
	}

	@Override
	public IHidHolder getHidHolder()
	{
		return null;
	}

	@Override
	public IRfNamedElement semanticGetMember(String memberName, IHid hIDContext, ParserPath context, IRfNamedElement elementToSameType, IRfNamedElement from,
											 boolean checkAnyPortMaps, boolean checkVHDLParent, boolean lookInTypeTimeModelingScope)
	{
		return null;
	}

	@Override
	public IRfNamedElement semanticGetLocalMember(String memberName, IHid hIDContext, ParserPath context, IRfNamedElement elementToSameType, Set<IRfNamedElement> seen,
			List<String> elemPathMembers, boolean checkAnyPortMaps, boolean checkVHDLParent, boolean lookInTypeTimeModelingScope)
	{
		return null;
	}

	@Override
	public String getNameForDiagram()
	{
		return name;
	}

	@Override
	public boolean isDirtyElement()
	{
		return false;
	}

	@Override
	public Collection<? extends IRfNamedElement> getMembers(boolean b, boolean c)
	{
		return null;
	}

	@Override
	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> types, String name, IRfNamedElement scopeForType)
	{
		return null;
	}

	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> result, String prefix, int max, int alreadyFound, boolean b, AccessModifier modifier,
			IRfElementFilter elementFilter)
	{
	}

	@Override
	public boolean hasLocalMembers()
	{
		return false;
	}

	@Override
	public IRfNamedElement getVisibleMemberInScope(String arg0, Set<Class<? extends IRfNamedElement>> types, IRfNamedElement scopeForType, Set<IRfNamedElement> seen,
			List<String> args, boolean foundInProject, boolean b, boolean c, boolean d)
	{
		return null;
	}

	@Override
	public IRfNamedElement getMember(String name, Set<Class<? extends IRfNamedElement>> types, IRfNamedElement scopeForType, boolean b, boolean c, boolean d, boolean e,
									 boolean f)
	{
		return null;
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Class<T> type, String expectedType, List<String> signatur, int nb_elements, boolean b,
																AccessModifier modifier, IRfElementFilter elementFilter) throws MaxSizeReachedException
	{
	}

	@Override
	public boolean hasReferenceToIdentifierName(String name)
	{
		return false;
	}

	@Override
	public boolean isNonStandard()
	{
		return false;
	}

	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int nb_elements_matched)
	{
		return null;
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String prefix, int nb_elements_matched)
	{
		return null;
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String word, int nb_elements_matched)
	{
		return null;
	}

	@Override
	public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int nb_elements_matched)
	{
		return null;
	}

	@Override
	public IRfPackageElement getPackageWithPrefix(String prefix, int nb_elements_matched)
	{
		return null;
	}

	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int nb_elements_matched)
	{
		return null;
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String prefix, int nb_elements_matched)
	{
		return null;
	}

	@Override
	public IRfConfiguration getConfigurationWithPrefix(String prefix, int nb_elements_matched)
	{
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int nb_elements_matched)
	{
		return null;
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String prefix, int nb_elements_matched)
	{
		return null;
	}

	@Override
	public String getAssociatedTypeName()
	{
		return design.getName();
	}

	@Override
	public IRfNamedElement getAssociatedBaseType()
	{
		return design;
	}

	@Override
	public IRfDesignElement getInstantiatedDesign()
	{
		return design;
	}

	@Override
	public Class<? extends IRfNamedElement> getCustomClass()
	{
		// Returns the runtime class, so a subclass reports itself rather than DummyInstance.
		return getClass();
	}

	@Override
	public String elementPathName()
	{
		return getName();
	}

	@Override
	public IRfNamedElement elementPathMember(String memberName, boolean onPortMaps, boolean returnList, boolean matchesFromPkg, boolean matchesFromClass,
			IRfNamedElement elementToSameType, Set<Class<? extends IRfNamedElement>> classes, IRfNamedElement from, ParserPath path, int parimix)
	{
		return null;
	}

	@Override
	public String getKindName()
	{
		// The kind name is empty even though getKind returns an instance kind.
		return "";
	}

	@Override
	public LanguageKind getLanguageKind()
	{
		return design.getLanguageKind();
	}

	@Override
	public ElementKind getKind()
	{
		// Only the VLOG language maps to VLOG_INSTANCE; any other language, including a null one
		// from the design, gives VHDL_INSTANCE.
		return (getLanguageKind() == LanguageKind.VLOG) ? ElementKind.VLOG_INSTANCE : ElementKind.VHDL_INSTANCE;
	}





	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Worked form: 31 * (31 + name.hashCode()) + design.hashCode(). The block parameter and
		// parameter values are left out, matching equals.
		result = prime * result + name.hashCode();
		result = prime * result + design.hashCode();
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		// Exact class comparison, so a subclass object never equals a DummyInstance with the same
		// name and design.
		if (getClass() != obj.getClass()) return false;
		DummyInstance other = (DummyInstance) obj;
		// No null checks are needed here because the factories guarantee both fields are non-null;
		// two instances that differ only in block parameter or parameter values compare equal.
		if (!name.equals(other.name)) return false;
		if (!design.equals(other.design)) return false;
		return true;
	}

}
