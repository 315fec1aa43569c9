package ro.evvono.vlogdt.model.reflection;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.BaseConfigInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;

/**
 * Represents forward typedefs <br>
 * <code>
 * typedef class forward_class_name;
 * typedef forward_class_name;
 * </code>
 */
public class RfForwardTypedef extends RfTypeAlias
{
	/** UID */
	private static final long serialVersionUID = 1L;

	/** used for forward definitions of type: class, interface, struct, union or enum; null for any kind */
	private String typedefKind;
	
	/** hid holder attached to this typedef */
	private RfHidHolder hidHolder;
	
	/**
	 * Builder
	 * 
	 * @param name forward typedef alias name
	 * @param isReportingElement 
	 * @param associateType
	 */
	public RfForwardTypedef(String name, boolean isReportingElement, DataType associateType)
	{
		// The 0 passed as the last argument is fixed for every forward typedef; the associated
		// type is stored but never checked, since checkAssociatedType does nothing here.
		super(name, isReportingElement, associateType, 0);
		
		// The net type of the associated type carries the kind keyword (class, interface, struct,
		// union or enum), or null when the typedef names no kind.
		this.typedefKind = associateType.getNetType();
	}
	
	/**
	 * Copy builder
	 * 
	 * @param forwardTypedef
	 */
	public RfForwardTypedef(RfForwardTypedef forwardTypedef)
	{
		super(forwardTypedef);
		// The hid holder is not copied, so a copy starts with none attached until
		// internalSetHidHolder is called.
		this.typedefKind = forwardTypedef.typedefKind;
	}
	
	/**
	 * Initialization with the associated type
	 * 
	 * @param assocType
	 * @param flags
	 */
	@Override
	public void init(DataType assocType, int flags)
	{
		// The flags argument is ignored, and the kind is re-read so it stays in step with the new
		// associated type.
		super.init(assocType);
		
		this.typedefKind = assocType.getNetType();
	}
	
	@Override
	public String getSignature(RfTypesResolver rfTypesResolver)
	{
		// A forward typedef has no signature of its own, so callers must handle null.
		return null;
	}
	
	@Override
	public boolean isDefinedLater()
	{
		// Always false here, whatever the superclass would answer.
		return false;
	}
	
	/**
	 * Check the associated type
	 */
	@Override
	protected void checkAssociatedType(ConfigInfo configInfo, RfAssociatedType associatedType, boolean reportErrors,
			boolean resolvePending, boolean checkingDefinitionOrder) throws BuildCancelException
	{
		//NOOP: no need to check the associated type of a forward typedef
	}
	
	/**
	 * Check the values of the parameters
	 */
	@Override
	public void checkParamValues(IRfNamedElement targetElement, BaseConfigInfo configInfo)
	{
		// NOOP
	}
	
	//*************************************************************************
	// METHODS
	//*************************************************************************
	
	public String getTypedefKind()
	{
		return typedefKind;
	}
	
	public boolean isAnyTypedef()
	{
		// A null kind means the typedef was written without a kind keyword, so it can stand for
		// any kind.
		if(typedefKind == null)
		{
			return true;
		}
		return false;
	}
	
	public boolean isClassTypedef()
	{
		// A typedef with no kind also matches here, so more than one of these is* checks can be
		// true at once for the same typedef.
		if(typedefKind == null || "class".equals(typedefKind)) // the first case represent the forward definition with typedef of any kind
		{
			return true;
		}
		return false;
	}
	
	public boolean isInterfaceTypedef()
	{
		if(typedefKind == null || "interface".equals(typedefKind)) // the first case represent the forward definition with typedef of any kind
		{
			return true;
		}
		return false;
	}
	
	public boolean isStructTypedef()
	{
		if(typedefKind == null || "struct".equals(typedefKind)) // the first case represent the forward definition with typedef of any kind
		{
			return true;
		}
		return false;
	}
	
	public boolean isUnionTypedef()
	{
		if(typedefKind == null || "union".equals(typedefKind)) // the first case represent the forward definition with typedef of any kind
		{
			return true;
		}
		return false;
	}
	
	public boolean isEnumTypedef()
	{
		if(typedefKind == null || "enum".equals(typedefKind)) // the first case represent the forward definition with typedef of any kind
		{
			return true;
		}
		return false;
	}

	/** 
	 * Max number of definition for one element
	 * 
	 * @return always 1
	 */
	@Override
	protected int internalMaxDefSizePerElement()
	{
		// A forward typedef allows exactly one definition per element.
		return 1;
	}

	/**
	 * Sets the attached hid holder
	 */
	@Override
	protected void internalSetHidHolder(RfHidHolder hidHolder)
	{
		// The holder is kept only in this field; the copy constructor does not carry it over.
		this.hidHolder = hidHolder;
	}
	
	/**
	 * @return the attached hid holder
	 */
	@Override
	protected RfHidHolder internalGetHidHolder()
	{
		return hidHolder;
	}
}
