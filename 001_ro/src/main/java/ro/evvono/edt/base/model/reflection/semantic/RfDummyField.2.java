package ro.evvono.edt.base.model.reflection.semantic;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.IRfAssociatedType;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfTemplateParam;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.WrapperType;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedScalar;

public class RfDummyField extends RfNamedElement implements IRfAssociatedType
{
	protected IRfNamedElement associatedType;

	private Determinant determinant;

	private RfStruct parentStruct;
	private Constraint constraint;

	/** the width of this field, -1 if not set; used for RfPredefinedScalar associated types */
	private int width = -1;

	private boolean perUnitInstance;

	/** marks a field created for a bit concatenation */
	private boolean bitConcat;

	private String errorReportingName;

	/** when using bit/uint/int concat, this is the depth level of concated expressions (without bit concat is 0)
	 *  ex: field [9][10][11]*/
	private int concatDepth;

	public RfDummyField(String name, RfProject rfProject, IRfNamedElement associatedType)
	{
		super(rfProject, name);
		this.associatedType = associatedType;
	}

	public RfDummyField(RfProject rfProject, IRfNamedElement associatedType)
	{
		// Every constructor except the first gives the fixed name "[dummy field]".
		super(rfProject, "[dummy field]");
		this.associatedType = associatedType;
	}

	/** creates the field with an explicit determinant */
	public RfDummyField(RfProject rfProject, IRfNamedElement associatedType, Determinant determinant)
	{
		this(rfProject, associatedType);
		this.determinant = determinant;
	}

	public RfDummyField(RfProject rfProject, IRfNamedElement associatedType, String errorReportingName)
	{
		this(rfProject, associatedType);

		this.errorReportingName = errorReportingName;
	}

	/** returns the name of this field when used in error reporting (might be different from getName()) */
	public String getNameForErrorReporting()
	{
		return errorReportingName;
	}

	@Override
	public String getSignature()
	{
		return null;
	}

	@Override
	public String getAssociatedTypeName()
	{
		if(associatedType == null) return null;
		return associatedType.getName();
	}

	@Override
	public String getSignatureTypeName()
	{
		return getAssociatedTypeName();
	}

	@Override
	public IRfNamedElement getAssociatedType()
	{
		return associatedType;
	}

	@Override
	public IRfNamedElement getAssociatedBaseType()
	{
		if(associatedType instanceof RfListType) return ((RfListType)associatedType).getAssociatedBaseType();

		// A width other than unset or 32 replaces the stored type with a scalar of that width, so
		// later calls see the resized type.
		if(associatedType instanceof RfPredefinedScalar && width > 0 && width != 32) {
			associatedType = RfPredefinedScalar.create((RfPredefinedScalar)associatedType, width);
		}

		return associatedType;
	}

	public void init(IRfNamedElement type, Determinant determinant)
	{
		associatedType = type;
		this.determinant = determinant;
	}

	@Override
	public String getAssociatedFullTypeName()
	{
		// a determinant with several parts gives the full type name
		if(determinant != null && determinant.toArray() != null && determinant.toArray().length > 1) return determinant.toString();

		// RfSemanticUnsafe can have associatedType null
		if(this instanceof RfSemanticUnsafe && associatedType == null) return null;

		if(associatedType == null) return null;

		return associatedType.getName();
	}

	@Override
	public int getAssociatedTypeKind()
	{
		return 0;
	}


	@Override
	public int getAssociatedTypeList()
	{
		if(associatedType instanceof RfListType) {
			return ((RfListType)associatedType).getAssociatedTypeList();
		} else {
			return 0;
		}
	}


	@Override
	public String getAssociatedTypeListKey()
	{
		if(associatedType instanceof RfListType) {
			return ((RfListType)associatedType).getAssociatedTypeListKey();
		} else {
			return null;
		}
	}


	@Override
	public Determinant getAssociatedTypeDeterminant()
	{
		return determinant;
	}


	/**
	 * Left empty, so the type is only changed through the constructors or init.
	 */
	@Override
	public void setAssociatedType(RfModule module, WrapperType wrapperType)
	{
		
	}



	@Override
	public String javaName() {
		// Only the ntv and global types of the main package have a Java name; anything else yields
		// "DUMMY_FIELD_ERROR".
		if(associatedType instanceof RfType && "ntv".equals(associatedType.getName()) && 
				"main".equals(((RfType) associatedType).getPackageName())){
			return "this";
		}else if(associatedType instanceof RfType && "global".equals(associatedType.getName()) && 
				"main".equals(((RfType) associatedType).getPackageName())){
			return "__global";
		}
		return "DUMMY_FIELD_ERROR";
	}
	
	@Override
	public String javaTypeName() {
		// field not solved
		if(associatedType == null) return "__INTERNAL_ERROR";

		// A template parameter is replaced for good by the type it resolves to.
		if(associatedType instanceof RfTemplateParam) associatedType = ((RfTemplateParam)associatedType).getAssociatedType();
		
		String ret = null;
		// list of lists
		if(associatedType instanceof RfListType) {
			int nofLists = ((RfListType)associatedType).getAssociatedTypeList();
			String listKey = ((RfListType)associatedType).getAssociatedTypeListKey();
			
			RfNamedElement baseType = ((RfListType)associatedType).getAssociatedBaseType();
			ret = baseType == null? null : baseType.javaName();
			
			// Lists wrap from the inside out, and only the innermost level may be keyed; with 2
			// lists and a key the result is EList<EKeyedList<Base>>.
			for(int k=0; k<nofLists; k++) {
				if (listKey != null && k == 0) {
					ret = DVTStringUtil.concat(new Object[]{"EKeyedList<", ret,">"});
				} else {
					ret = DVTStringUtil.concat(new Object[]{"EList<",ret,">"});
				}
			}
		} else {
			ret = ((RfNamedElement)associatedType).javaName();
		}
		
		return ret;
	}
	
	@Override
	public String javaTypeClassName() {
		// field not solved
		if(associatedType == null) return "__INTERNAL_ERROR";
		
		String ret = null;
		// list of lists
		if(associatedType instanceof RfListType) {
			// Only the outer list class is named; element types are left out.
			String listKey = ((RfListType)associatedType).getAssociatedTypeListKey();
			if (listKey != null) {
				ret = "EKeyedList.class";
			} else {
				ret = "EList.class";
			}
		} else {
			ret = ((RfNamedElement)associatedType).javaName() + ".class";
		}
		return ret;
	}

	@Override
	public boolean hasTypeFromName() {
		return false;
	}

	public void setParentStruct(RfStruct parentStruct) {
		this.parentStruct = parentStruct;
	}

	public RfStruct getParentStruct() {
		return parentStruct;
	}

	/** the field 'f': uint(f = 10): setConstraint(f, 'f=10') */
	public static class Constraint
	{
		RfVar variable;
		String expression;

		public Constraint(RfVar variable, String expression) {
			this.variable = variable;
			this.expression = expression;
		}
	}

	public void setConstraint(Constraint constraint)
	{
		this.constraint = constraint;
	}

	public Constraint getConstraint()
	{
		return constraint;
	}

	public void setWidth(int width)
	{
		this.width = width;
	}

	public int getWidth()
	{
		return width;
	}

	public void setPerUnitInstance()
	{
		perUnitInstance = true;
	}

	public boolean isPerUnitInstance()
	{
		return perUnitInstance;
	}

	/**
	 * Returns this so the call can be chained after construction.
	 */
	public RfDummyField setIsBitConcat()
	{
		bitConcat = true;

		return this;
	}

	public boolean isBitConcat()
	{
		return bitConcat;
	}

	public void setConcatDepth(int concatDepth)
	{
		this.concatDepth = concatDepth;
	}

	public int getConcatDepth()
	{
		return concatDepth;
	}

	
}
