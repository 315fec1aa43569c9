package ro.evvono.dvt.model.reflection;

import org.eclipse.jdt.annotation.NonNull;

import ro.evvono.dvt.diagrams.netlist.model.NLPortLabelOptions;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperatorOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.waveviewer.AbstractDVTWaveformSignalRfInfo;

public interface IRfFieldElement extends IRfAssociatedTypeElement
{
	/**
	 * Field kind bits run from 1<<0 to 1<<23 and do not overlap, so several kinds can be combined
	 * in a single int mask.
	 */
	public static final int VLOG_FIELD							= 1<<0;
	public static final int VLOG_ARGUMENT						= 1<<1;
	public static final int VLOG_VARIABLE						= 1<<2;
	public static final int VLOG_ENUM_ELEMENT					= 1<<3;
	public static final int VLOG_ENUM_RANGE_ELEMENT				= 1<<4;
	public static final int VLOG_COVERGROUP_IMPLICIT_VARIABLE	= 1<<5;
	public static final int VLOG_INSTANCE						= 1<<6;
	public static final int VLOG_PARAMETER						= 1<<7;
	public static final int VLOG_TYPE_PARAMETER					= 1<<8;
	public static final int VLOG_GENVAR							= 1<<9;
	public static final int VLOG_BRANCH							= 1<<10;
	public static final int VLOG_COVERPOINT							= 1<<11;
	public static final int VLOG_COVERBIN							= 1<<12;
	
	/**
	 * A combined mask; test it with a bitwise AND, because comparing it for equality with one kind
	 * never matches.
	 */
	public static final int VLOG_ANY_PARAMETER					= VLOG_PARAMETER|VLOG_TYPE_PARAMETER;
	
	/**
	 * VHDL kinds continue from bit 13, so one mask can hold Verilog and VHDL kinds together.
	 */
	public static final int VHDL_VARIABLE						= 1<<13;
	public static final int VHDL_CONSTANT						= 1<<14;
	public static final int VHDL_SIGNAL							= 1<<15;
	public static final int VHDL_FILE							= 1<<16;
	public static final int VHDL_SHARED							= 1<<17;
	public static final int VHDL_RECORD_ELEMENT					= 1<<18;
	public static final int VHDL_LOOP_PARAMETER					= 1<<19;
	public static final int VHDL_ATTRIBUTE						= 1<<20;
	public static final int VHDL_TYPE							= 1<<21;
	public static final int VHDL_ENUM_ELEMENT					= 1<<22;
	public static final int VHDL_PHYSICAL_UNIT					= 1<<23;

	/**
	 * The interface-kind bits reuse values 1<<0 to 1<<3 of the field kinds, so they are only
	 * meaningful against getInterfaceKind() and never against getFieldKind().
	 */
	public static final int VHDL_INTERFACE_NONE					= 1<<0;
	public static final int VHDL_INTERFACE_GENERIC				= 1<<1;
	public static final int VHDL_INTERFACE_PORT					= 1<<2;
	public static final int VHDL_INTERFACE_ARGUMENT				= 1<<3;

	
	public int getFieldKind();

	public int getInterfaceKind();


	/**
	 * @return true if it is a parameter
	 */
	public boolean isParameter();


	/**
	 * @return true if it is a type parameter
	 */
	public boolean isTypeParameter();
	
	/**
	 * 
	 * @return true if it is a parameter having no data type
	 */
	public boolean isParameterNoDataType();

	
	
	public default boolean isCoverpoint()
	{
		return false;
	}
	

	/**
	 * Covers value and type parameters together, in line with VLOG_ANY_PARAMETER.
	 */
	default boolean isAnyParameter()
	{
		return isParameter() || isTypeParameter();
	}
	
	public default boolean isInParameterPortList()
	{
		return false;
	}
	public default boolean isRegularParameter()
	{
		return false;
	}
	public default boolean isLocalParameter()
	{
		return false;
	}


	/**
	 * Prevent reference to the parameter to perform type specialization
	 */
	public default boolean isEffectiveLocalParameter()
	{
		return false;
	}
	
	
	public default boolean hasInitialValueWithHierarchyPathReferences()
	{
		return false;
	}
	
	public boolean isEnumElement();


	/**
	 * For virtual enum elements - individual elements
	 */
	public default boolean isEnumRangeElement()
	{
		return false;
	}


	public default boolean isVariable()
	{
		return false;
	}
	
	public default boolean isField()
	{
		return false;
	}


	public default boolean isGenvar()
	{
		return false;
	}


	public default boolean isEvent()
	{
		return false;
	}
	
	
	public default boolean isConst()
	{
		return false;
	}
	
	public default boolean isElabConstant()
	{
		return false;
	}
	

	public default boolean isFunctionResultImplicit()
	{
		return false;
	}
	
	public default void setHidden(boolean isHidden)
	{
	}
	
	
	public default boolean isHidden()
	{
		// non-hidden by default
		return false;
	}
	

	/**
	 * @return true if it is an input
	 */
	public boolean isInput();

	/**
	 * @return true if it is of type inout
	 */
	public boolean isInout();

	/**
	 * @return true if it is an output
	 */
	public boolean isOutput();

	public boolean isRef();

	public boolean isArgument();

	public boolean isLinkage();
	
	public boolean isBuffer();
	
	/**
	 * 
	 * @return Returns true if this element is an element in a VHDL PhysicalUnit
	 */
	public boolean isPhysicalUnit();
	
	/**
	 * @return Returns [n:m] or [n..m != 0-element] (almost same as getDataTypeTextualDefinition)
	 */
	@NonNull 
	public String getRange();
	
	/**
	 * @return This field's initial value - may be parameter's default value - expression as Hid object 
	 */
	public default IHidObject getInitialValueExpression()
	{
		return null;
	}

	/**
	 * @return This field's initial value - may be parameter's default value - the value is in textual format (like in the hdl code)
	 */
	public default String getInitialValue(boolean considerGenerics)
	{
		// Returns an empty string, never null, when there is no initial value, so callers test for
		// emptiness rather than null.
		return "";
	}

	public default String getNetTypeName()
	{
		// Returns an empty string rather than null when no net type is known.
		return "";
	}
	public default void updateInitialValueParametricDependencyValue(int value)
	{
	}
	
	/**
	 * @return The parent enum type or null if n/a
	 */
	 public default IRfNamedElement getParentEnumType()
	{
		return null;
	}

    /**
     * @return a clone of the element
     */
    public default IRfFieldElement clone(String newName)
    {
        // Null means the element cannot be cloned; callers must not assume a copy was made.
        return null;

    }      

	public default Hid xMakeHid(HidOccurrence occurrence)
	{
		return null;
	}
	
	public default HidOperator xMakeInitDeclarationOperator(IHidObject initAssign,HidOperatorOccurrence occ)
	{
		return null;
	}

	public default String getLabelForDiagram(ElementPath contextPath,NLPortLabelOptions options)
	{
		// Null means the field has no diagram label; the same holds for the qualified name below.
		return null;
	}
	
	public default String getQualifiedNameForDiagram(ElementPath contextPath)
	{
		return null;
	}
	
	
    public default AbstractDVTWaveformSignalRfInfo<?> getWaveformViewerInfo(ElementPath contextPath)
    {
        return null;
    }
	
}
