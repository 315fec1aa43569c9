/*
 * Models a port with a name, optional label, direction, enclosing scope and image descriptor, and
 * answers most port queries with fixed defaults such as null, empty strings, false, 0 or -1. The
 * direction drives the three direction predicates, and through them the initial mask type.
 * Language, project, library and diagram name come from the enclosing scope. One constructor
 * requires that scope; the other builds a scope-less port, and the methods that dereference the
 * scope then need a port from the first constructor. Equality and hashing use direction, name and
 * scope.
 */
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

public class DummyPort implements IRfPortElement
{
	/**
	 * Only three directions exist, so isLinkage, isBuffer and isRef are always false.
	 */
	public enum DummyPortDirection
	{
		INPUT,
		OUTPUT,
		INOUT;
	};

	public static final String DUMMY_ARG = "dummy_arg";

	/**
	 * May be null, because neither constructor checks it; getLowerCaseName, hashCode and equals
	 * handle a null name.
	 */
	private final String name;
	/**
	 * Set only by the five-argument constructor and kept by clone; it has no part in equality.
	 */
	private final String label;
	private final DummyPortDirection direction;
	@NotNull
	private final IRfNamedElement enclosingScope;
	/**
	 * Null for a scope-less port; getImage passes it to the shared image cache unchecked.
	 */
	private final ImageDescriptor imageDescriptor;

	/**
	 * @param enclosingScope cannot be null
	 */
	public DummyPort(String name, String label, DummyPortDirection direction, IRfNamedElement enclosingScope, ImageDescriptor imageDescriptor)
	{
		// A scoped port must have a scope; a null one is rejected here with
		// IllegalArgumentException.
		if (enclosingScope == null)
			throw new IllegalArgumentException("Dummy port must belong to an enclosingScope!");

		this.name = name;
		this.label = label;
		this.direction = direction;
		this.enclosingScope = enclosingScope;
		this.imageDescriptor = imageDescriptor;
	}

	/**
	 * Creates a port without an enclosing scope.
	 */
	public DummyPort(String name, DummyPortDirection direction)
	{
		this.name = name;
		this.label = null;
		this.direction = direction;
		// The scope stays null, so getLanguageKind, getNameForDiagram, getRfProject,
		// getEnclosingLibrary and getEnclosingScope(Set) dereference null on such a port.
		this.enclosingScope = null;
		this.imageDescriptor = null;
	}

	@Override
	public LanguageKind getLanguageKind()
	{
		return enclosingScope.getLanguageKind();
	}

	@Override
	public String toString()
	{
		return getName();
	}

	@Override
	public boolean isEscaped()
	{
		return false;
	}

	@Override
	public String getName()
	{
		return name;
	}

	@Override
	public String getLowerCaseName()
	{
		// Null-safe, unlike DummyInstance, since the name may be null here.
		return (name == null) ? null : name.toLowerCase();
	}

	public String getLabel()
	{
		return label;
	}

	@Override
	public String getNameForDiagram()
	{
		// Joins the scope's text and the port name with a dot, e.g. scope "u1" and name "clk" give
		// "u1.clk".
		return enclosingScope.toString() + "." + name;
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((direction == null) ? 0 : direction.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		// A null field adds 0; label and image descriptor are left out, matching equals.
		result = prime * result + ((enclosingScope == null) ? 0 : enclosingScope.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (obj == null) return false;
		if (getClass() != obj.getClass()) return false;
		DummyPort other = (DummyPort) obj;
		// Enum values are compared by identity, so two ports with null directions compare equal on
		// this field.
		if (direction != other.direction) return false;
		if (name == null)
		{
			if (other.name != null) return false;
		}
		else if (!name.equals(other.name)) return false;
		if (enclosingScope == null)
		{
			if (other.enclosingScope != null) return false;
		}
		else if (!enclosingScope.equals(other.enclosingScope)) return false;
		return true;
	}

	@Override
	public Image getImage()
	{
		return DVTImages.imageCache.getImage(imageDescriptor);
	}

	@Override
	public IRfNamedElement getSignalWithPrefix(String prefix, int max_len)
	{
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getSignalsWithPrefix(String prefix, int max_len)
	{
		return null;
	}

	@Override
	public IRfInstanceElement getInstanceWithPrefix(String word, int max_len)
	{
		return null;
	}

	@Override
	public IRfDefElement getDeclaration()
	{
		return null;
	}

	@Override
	public String getTooltipSignature(IRfScopeElement scopeForType, ElementPath elemPath, Hid hIDContext, boolean useAliasNames)
	{
		return null;
	}

	@Override
	public String getComment()
	{
		return "";
	}

	@Override
	public boolean checkEquals(Object right)
	{
		return false;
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
		return null;
	}

	@Override
	public IResource getFileAdapter()
	{
		return null;
	}

	@Override
	public IRfNamedElement getEnclosingScope()
	{
		return enclosingScope;
	}

	@Override
	public <T extends IRfScopeElement> T getEnclosingScope(Class<T> scopeType)
	{
		// The unchecked cast is guarded by isInstance; with a null scope isInstance returns false,
		// so the result is null.
		return scopeType.isInstance(enclosingScope) ? (T) enclosingScope : null;
	}

	@Override
	public IRfScopeElement getEnclosingScope(Set<?> scopeTypes)
	{
		// Requires the scope's exact class to be in the set; a subclass of a listed class does not
		// match, unlike the Class-based overload above.
		if (scopeTypes.contains(enclosingScope.getClass()))
		{
			return enclosingScope;
		}
		return null;
	}

	@Override
	public String getSignature()
	{
		return null;
	}

	@Override
	public String getRange()
	{
		return "";
	}

	@Override
	public boolean isInput()
	{
		// A null direction makes isInput, isInout and isOutput all false.
		return (direction == DummyPortDirection.INPUT);
	}

	@Override
	public boolean isInout()
	{
		return (direction == DummyPortDirection.INOUT);
	}

	@Override
	public boolean isOutput()
	{
		return (direction == DummyPortDirection.OUTPUT);
	}

	@Override
	public boolean isLinkage()
	{
		return false;
	}

	@Override
	public boolean isBuffer()
	{
		return false;
	}

	@Override
	public boolean isRef()
	{
		return false;
	}

	@Override
	public CommentBlock getCommentBlock()
	{
		return null;
	}

	@Override
	public int getInterfaceKind()
	{
		return 0;
	}

	@Override
	public int getFieldKind()
	{
		return 0;
	}

	@Override
	public boolean isEnumElement()
	{
		return false;
	}

	@Override
	public boolean isPhysicalUnit()
	{
		return false;
	}

	@Override
	public boolean isParameter()
	{
		return false;
	}

	@Override
	public boolean isTypeParameter()
	{
		return false;
	}

	@Override
	public boolean isParameterNoDataType()
	{
		return false;
	}

	@Override
	public List<? extends IRfPackageElement> getPackagesWithPrefix(String prefix, int max_len)
	{
		return null;
	}

	@Override
	public IRfPackageElement getPackageWithPrefix(String prefix, int max_len)
	{
		return null;
	}

	@Override
	public List<? extends IRfDesignElement> getDesignsWithPrefix(String prefix, int max_len)
	{
		return null;
	}

	@Override
	public IRfDesignElement getDesignWithPrefix(String prefix, int max_len)
	{
		return null;
	}

	@Override
	public IRfConfiguration getConfigurationWithPrefix(String prefix, int max_len)
	{
		return null;
	}

	@Override
	public List<? extends IRfNamedElement> getTypesWithPrefix(String prefix, int max_len)
	{
		return null;
	}

	@Override
	public IRfNamedElement getTypeWithPrefix(String prefix, int max_len)
	{
		return null;
	}

	@Override
	public boolean hasNoDefs(boolean bHasNoDefs)
	{
		// Always true, whatever the argument.
		return true;
	}

	@Override
	public IRfSingleLangProject getRfProject()
	{
		return enclosingScope.getRfProject();
	}

	@Override
	public int getLine()
	{
		// -1 marks that the port has no source line.
		return -1;
	}

	@Override
	public IRfLibraryElement getEnclosingLibrary()
	{
		return enclosingScope.getEnclosingLibrary();
	}

	@Override
	public List<IRfInstanceElement> getBindInstances(long dropLimit)
	{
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
	public LibraryPackageScope getLibPkgScope()
	{
		return null;
	}

	@Override
	public boolean isDirtyElement()
	{
		return false;
	}

	@Override
	public IRfNamedElement getLocalMember(Set<Class<? extends IRfNamedElement>> types, String name, IRfNamedElement scopeForType)
	{
		return null;
	}

	@Override
	public <T extends IRfNamedElement> void getLocalMembers(Collection<T> result, Class<T> type, String expectedType, List<String> signatur, int nb_elements, boolean b,
			AccessModifier modifier, IRfElementFilter elementFilter) throws MaxSizeReachedException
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
	public Class<? extends IRfNamedElement> getCustomClass()
	{
		// Unlike DummyInstance, which returns its own class, this returns null.
		return null;
	}

	@Override
	public void getElementsWithPrefix(Collection<IRfNamedElement> result, String prefix, int max, int alreadyFound, boolean b, AccessModifier modifier,
			IRfElementFilter elementFilter)
	{
	}

	@Override
	public String getNameForNoDuplicateList()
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
	public Collection<? extends IRfNamedElement> getMembers(boolean b, boolean c)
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
	public IRfNamedElement getAssociatedType()
	{
		return null;
	}

	@Override
	public IRfNamedElement getAssociatedBaseType()
	{
		return null;
	}

	@Override
	public String getAssociatedTypeName()
	{
		return "";
	}

	@Override
	public IRfFieldElement clone(String newName)
	{
		// The clone keeps direction, label, scope and image; a port without a scope is cloned
		// without one.
		return (enclosingScope == null) ? new DummyPort(newName, direction)
				: new DummyPort(newName, label, direction, enclosingScope, imageDescriptor);
	}

	@Override
	public boolean hasReferenceToIdentifierName(String name)
	{
		return false;
	}

	@Override
	public String getKindName()
	{
		return "[unknown]";
	}

	@Override
	public boolean isNonStandard()
	{
		return false;
	}

	@Override
	public String elementPathName()
	{
		return null;
	}

	@Override
	public IRfNamedElement elementPathMember(String memberName, boolean onPortMaps, boolean returnList, boolean matchesFromPkg, boolean matchesFromClass,
			IRfNamedElement elementToSameType, Set<Class<? extends IRfNamedElement>> classes, IRfNamedElement from, ParserPath path, int parimix)
	{
		return null;
	}

	@Override
	public String getContextInformationSignature()
	{
		// For a non-interface port the type name is always empty, so the result starts with a
		// space: name "clk" gives " clk"; for an interface port it is just "clk".
		return (isInterfacePort() ? "" : getAssociatedTypeName() + " ") + getName();
	}

	@Override
	public String getDirectionString()
	{
		return "";
	}

	@Override
	public NetType xGetNetType()
	{
		// Every port reports a wire net type.
		return NetType.WIRE;
	}

	/**
	 * Order matters: the output check runs first and returns only for pullup or pulldown
	 * instances; other outputs fall through, fail the input/inout test and get the interface
	 * default.
	 */
	@Override
	public MaskType xGetInitMaskType()
	{
		// output ports of pullup and pulldown instances start as high impedance
		if (isOutput())
		{
			// Only an enclosing scope that is an instance element qualifies, and the type name
			// must match "pullup" or "pulldown" exactly, case included.
			if (getEnclosingScope() instanceof IRfInstanceElement)
			{
				String instTypeName = ((IRfInstanceElement) getEnclosingScope()).getAssociatedTypeName();
				if ("pullup".equals(instTypeName) || "pulldown".equals(instTypeName))
				{
					return MaskType.Z;
				}
			}
		}
		// inputs and inouts start as high impedance
		if (isInout() || isInput())
		{
			return MaskType.Z;
		}
		else
		{
			// Reached only by outputs not on a pullup or pulldown instance, and by ports with a
			// null direction.
			return IRfPortElement.super.xGetInitMaskType();
		}
	}

	@Override
	public boolean isArgument()
	{
		return false;
	}
}
