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

/**
 * Auxiliary named element that carries an associated element as its type.
 */
public class RfDummyField extends RfNamedElement implements IRfAssociatedType {

	/** The associated element. */
	protected IRfNamedElement associatedElement;
	
	/** The determinant. */
	private Determinant determinant;
	
	/** The parent struct. */
	private RfStruct parentStruct;

	/** The constraint. */
	private Constraint constraint;

	/**
	 * This is used for computing the vectors sizes.
	 */
	private int width = -1;

	/** Whether this represents a per unit instance. */
	private boolean perUnitInstance;
	
	/** Predicted/estimated bit-concatenation */
	private boolean bitConcat;
	
	/** The error reporting name. */
	private String errorReportingName;

	/** The concatenation depth. */
	private int concatDepth;
	
	/**
	 * The Class Constraint.
	 */
	public static class Constraint {

		/** The variable. */
		RfVar variable;
		
		/** The name. */
		String name;
		
		/**
		 * Instantiates a new constraint.
		 *
		 * @param var the var
		 * @param constraint the constraint
		 */
		public Constraint(RfVar var, String constraint) {
			variable = var;
			name = constraint;
		}
	}

	/**
	 * Instantiates a new rf dummy field.
	 *
     * @param rfProject the RF project
	 * @param name the name
	 * @param associatedElement the associated element
	 */
	public RfDummyField(String name, RfProject rfProject, IRfNamedElement associatedElement) {
		super(rfProject, name);
		this.associatedElement = associatedElement;
	}

	/**
	 * Instantiates a new rf dummy field.
	 *
     * @param rfProject the RF project
	 * @param associatedElement the associated element
	 */
	public RfDummyField(RfProject rfProject, IRfNamedElement associatedElement) {
		super(rfProject, "[dummy field]");
		this.associatedElement = associatedElement;
	}

	/**
	 * Instantiates a new rf dummy field.
	 *
     * @param rfProject the RF project
	 * @param associatedElement the associated element
	 * @param determinant the determinant
	 */
	public RfDummyField(RfProject rfProject, IRfNamedElement associatedElement, Determinant determinant) {
		this(rfProject, associatedElement);
		this.determinant = determinant;
	}

	/**
	 * Instantiates a new rf dummy field.
	 *
     * @param rfProject the RF project
	 * @param associatedElement the associated element
	 * @param errorReportingName the error reporting name
	 */
	public RfDummyField(RfProject rfProject, IRfNamedElement associatedElement, String errorReportingName) {
		this(rfProject, associatedElement);
		this.errorReportingName = errorReportingName;
	}

	/**
	 * Gets the name for error reporting.
	 *
	 * @return the name for error reporting
	 */
	public String getNameForErrorReporting() {
		return errorReportingName;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSignature() {
		return null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getAssociatedTypeName() {
		if (associatedElement == null)
			return null;

		return associatedElement.getName();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getSignatureTypeName() {
		return getAssociatedTypeName();
	}

	/**
	 * Gets the associated element.
	 *
	 * @return the associated element
	 */
	@Override
	public IRfNamedElement getAssociatedType() {
		return associatedElement;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public IRfNamedElement getAssociatedBaseType() {
		if (associatedElement instanceof RfListType)
			return ((RfListType)associatedElement).getAssociatedBaseType();
		
		// A width of 32 or less than 1 keeps the scalar as it is; other widths replace the
		// associated element with a resized scalar.
		if (associatedElement instanceof RfPredefinedScalar
			&& width > 0
			&& width != 32)
		{
			// This permanently replaces the field's associated element, so later calls to
			// getAssociatedType also see the resized scalar.
			associatedElement = RfPredefinedScalar.create((RfPredefinedScalar)associatedElement, width);
		}

		return associatedElement;
	}
	
	/**
	 * Initializes the associated element and the determinant.
	 *
	 * @param associatedElement the associated element
	 * @param determinant the determinant
	 */
	public void init(IRfNamedElement associatedElement, Determinant determinant) {
		this.associatedElement = associatedElement;
		this.determinant = determinant;
	}

	/**
	 * Gets the associated full type name.
	 *
	 * @return the associated full type name
	 */
	@Override
	public String getAssociatedFullTypeName() {
		// A determinant with more than one part names the type in full and takes priority over the
		// associated element's name.
		if ((this.determinant != null)
			&& (this.determinant.toArray() != null)
			&& (this.determinant.toArray().length > 1)) 
		{
			return this.determinant.toString();
		}

		if (this instanceof RfSemanticUnsafe && this.associatedElement == null)
			return null;

		if (this.associatedElement == null)
			return null;
		
		return this.associatedElement.getName();
	}

	/**
	 * Gets the associated type kind.
	 *
	 * @return the associated type kind
	 */
	@Override
	public int getAssociatedTypeKind() {
		return 0;
	}

	/**
	 * Gets the associated type list.
	 *
	 * @return the associated type list
	 */
	@Override
	public int getAssociatedTypeList() {
		if (associatedElement instanceof RfListType)
			return ((RfListType)associatedElement).getAssociatedTypeList();

		return 0;
	}

	/**
	 * Gets the associated type list key.
	 *
	 * @return the associated type list key
	 */
	@Override
	public String getAssociatedTypeListKey() {
		if (associatedElement instanceof RfListType)
			return ((RfListType)associatedElement).getAssociatedTypeListKey();
		
		return null;
	}

	/**
	 * Gets the associated type determinant.
	 *
	 * @return the associated type determinant
	 */
	@Override
	public Determinant getAssociatedTypeDeterminant() {
		return determinant;
	}

	/**
	 * Sets the associated type; has no effect here.
	 *
	 * @param currentFile the current file
	 * @param wType the w type
	 */
	@Override
	public void setAssociatedType(RfModule currentFile, WrapperType wType) {
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String javaName() {
		// Only main::ntv and main::global have a Java name; every other associated type produces
		// an error marker.
		if (associatedElement instanceof RfType && "ntv".equals(associatedElement.getName())
			&& "main".equals(((RfType)associatedElement).getPackageName()))
		{
			return "this";
		}
		
		if (associatedElement instanceof RfType && "global".equals(associatedElement.getName())
			&& "main".equals(((RfType)associatedElement).getPackageName())) 
		{
			return "__global";
		}
		
		return "DUMMY_FIELD_ERROR";
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String javaTypeName() {
		if (associatedElement == null)
			return "__INTERNAL_ERROR";
		
		// A template parameter is replaced in place by its resolved type, so the change persists
		// after this call.
		if (associatedElement instanceof RfTemplateParam)
			associatedElement = ((RfTemplateParam)associatedElement).getAssociatedType();
		
		String result = null;
		String pred = null;
		int i;
		int list;
		
		if (associatedElement instanceof RfListType) {
			list = ((RfListType)associatedElement).getAssociatedTypeList();
			pred = ((RfListType)associatedElement).getAssociatedTypeListKey();
			final RfNamedElement baseType = ((RfListType)associatedElement).getAssociatedBaseType();
			if (baseType == null)
				result = null;
			else
				result = baseType.javaName();
			
			// Each list level wraps the previous result once, and only the outermost level is
			// keyed; for example, two levels with a key give EList<EKeyedList<T>>.
			for (i = 0; i < list; i++) {
				if (pred != null && i == 0)
 					result = DVTStringUtil.concat(new Object[] {"EKeyedList<", result, ">"});
				else
					result = DVTStringUtil.concat(new Object[] {"EList<", result, ">"});
			}

		} else {
			// This assumes that a non-list associated element is an RfNamedElement; any other
			// implementation throws a ClassCastException here.
			result = ((RfNamedElement)associatedElement).javaName();
		}
		
		return result;
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String javaTypeClassName() {
		if (associatedElement == null) {
			return "__INTERNAL_ERROR";
		}
		
		String result = null;
		
		// The class literal shows only the outer container kind; element types are erased.
		if (associatedElement instanceof RfListType) {
			final String pred = ((RfListType)associatedElement).getAssociatedTypeListKey();
			if ( pred != null) {
				result = "EKeyedList.class";
			} else {
				result = "EList.class";
			}
			
		} else {
			result = new StringBuilder().append(((RfNamedElement)associatedElement).javaName()).append(".class").toString();
		}
		
		return result;
	}	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean hasTypeFromName() {
		return false;
	}

	/**
	 * Sets the parent struct.
	 *
	 * @param parentStruct the new parent struct
	 */
	public void setParentStruct(RfStruct parentStruct) {
		this.parentStruct = parentStruct;
	}

	/**
	 * Gets the parent struct.
	 *
	 * @return the parent struct
	 */
	public RfStruct getParentStruct() {
		return parentStruct;
	}

	/**
	 * Sets the constraint.
	 *
	 * @param constraint the new constraint
	 */
	public void setConstraint(Constraint constraint) {
		this.constraint = constraint;
	}

	/**
	 * Gets the constraint.
	 *
	 * @return the constraint
	 */
	public Constraint getConstraint() {
		return constraint;
	}

	/**
	 * Sets the width.
	 *
	 * @param width the new width
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * Gets the width.
	 *
	 * @return the width
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * Sets the per unit instance.
	 */
	public void setPerUnitInstance() {
		perUnitInstance = true;
	}

	/**
	 * Checks if is per unit instance.
	 *
	 * @return true, if is per unit instance
	 */
	public boolean isPerUnitInstance() {
		return perUnitInstance;
	}

	/**
	 * Sets the is bit concat.
	 *
	 * @return the rf dummy field
	 */
	public RfDummyField setIsBitConcat() {
		bitConcat = true; 
		return this;
	}

	/** 
	 * Checks(predicts) if field's type is bit concatenation
	 * 
	 * @return true, if expression with fields is bit concatenation
	 * */
	public boolean isBitConcat() {
		return bitConcat;
	}

	/**
	 * Sets the concat depth.
	 *
	 * @param depth the new concat depth
	 */
	public void setConcatDepth(int depth) {
		this.concatDepth = depth;
	}
	
	/**
	 * Gets the concat depth.
	 *
	 * @return the concat depth
	 */
	public int getConcatDepth() {
		return concatDepth;
	}

	protected IRfNamedElement associatedType;

}
