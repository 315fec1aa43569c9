package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;

/**
 * This class name denotes all cases when the datatype of an identifier could be an expression.
 */
public class DataExpressionType extends DataType implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Shared instance; callers must not mutate it.
	 */
	public static final DataType UNKNOWN_DATA_TYPE = new DataType("");

	/** The expressionHidObject which is assigned to the tagged/parsed element **/
	private IHidObject expressionHidObject;
	/**
	 * The index associated with the expressionHidObject.
	 */
	private int expressionIndex;
	
	/**
	 * Scope of the implicit var type; reset when this type is combined or split with another expression type.
	 */
	private transient RfAssociatedType	implicitVarScope;


	/**
	 * Creates an expression type initialized from the given data type.
	 * 
	 * @param theDataType
	 *            -
	 */
	public DataExpressionType(DataType theDataType) {
		init(theDataType);
	}
	
	/** During the parsing process, a clone may be required. note: a clone of a datatype may be a different kind of datatype */
	@Override
	public DataType copy() {
		// The copy constructor copies only DataType state through init; the expression fields are
		// copied by hand below.
		DataExpressionType type = new DataExpressionType(this);
		type.expressionHidObject = this.expressionHidObject;
		type.expressionIndex = this.expressionIndex;
		
		return type;
	}
	
	/** Copy in current data type the expression info from received data type if not set in current dt */
	@Override
	public void combineWithAnother(DataType type) {
		super.combineWithAnother(type);
		
		if ( type instanceof DataExpressionType ) {
			// The implicit var scope is dropped because the combined type may no longer share it.
			implicitVarScope = null;
			// Expression info is taken from the other type only where this one lacks it; index 0
			// counts as unset.
			if ( null == expressionHidObject ) {
				expressionHidObject = ((DataExpressionType)type).expressionHidObject;
			}
			
			if ( 0 == expressionIndex ) {
				expressionIndex = ((DataExpressionType)type).expressionIndex;
			}
		}
	}
	
	/** If current data type shares the same expression with the received type then reset the same fields of current dt */
	@Override
	public void splitWithAnother(DataType type, ParserPath forcedIncludeUp) {
		super.splitWithAnother(type, forcedIncludeUp);
		
		if ( type instanceof DataExpressionType ) {
			implicitVarScope = null;
			// Identity comparison: only the very same hid object is cleared, not an equal one.
			if ( null != expressionHidObject && expressionHidObject == ((DataExpressionType)type).expressionHidObject ) {
				expressionHidObject = null;
			}
			
			if ( 0 != expressionIndex && expressionIndex == ((DataExpressionType)type).expressionIndex ) {
				expressionIndex = 0;
			}
		}
	}

	/**
	 * Update this type's expression and index.
	 * 
	 * @param theHidObject
	 *            -
	 * @param idx
	 *            -
	 */
	public void setExpression(IHidObject theHidObject, int idx) {
		expressionHidObject 	= theHidObject;
		expressionIndex = idx;
	}

	/**
	 * Provide the indexed expressionIndex currently associated with this type
	 * 
	 * @return - expressionIndex
	 */
	public int getExpressionIndex() {
		return expressionIndex;
	}

	/**
	 * Provide the expressionHidObject currently associated with this type
	 * 
	 * @return - expressionHidObject
	 */
	public IHidObject getExpressionHidObject() {
		return expressionHidObject;
	}

	/**
	 * This method returns the index for the current expression.
	 * 
	 * 0 is returned for an upwards copy of an RfHid and for any RfHidAccess.
	 * 
	 * @param isUpwardsCopy
	 *            - flag defining if a upwards index is wanted.
	 * @param flattenSelects
	 *            - should we flatten extra selects or not?
	 * @return - the computed expression index
	 */
	public int getComputedExpressionIndex(boolean isUpwardsCopy, boolean flattenSelects) {
		// Parses as (upwards and RfHid) or RfHidAccess, so an RfHidAccess yields 0 even without an
		// upwards copy.
		if (isUpwardsCopy && expressionHidObject instanceof RfHid || expressionHidObject instanceof RfHidAccess) {
			return 0;
		}

		int computedIndex = expressionIndex;
		if (flattenSelects && expressionHidObject instanceof RfHid && ((RfHid) expressionHidObject).getFirstAccess() != null) {
			@SuppressWarnings("rawtypes")
			List selects = ((RfHidAccess) ((RfHid) expressionHidObject).getFirstAccess()).getSelects();
			// Drops the extra selects from the index: index 5 with 3 selects gives 3.
			if (selects != null && selects.size() > 1) {
				computedIndex = computedIndex - selects.size() + 1;
			}
		}

		return computedIndex;
	}

	/**
	 * This method returns the expressionHidObject for the current expression.
	 * 
	 * @param isUpwardsCopy
	 *            - flag defining if a upwards expressionHidObject is wanted.
	 * @param flattenSelects
	 *            - should we flatten extra selects or not?
	 * @return - a copy, preferable upwards copy of the expressionHidObject currently associated with this element
	 */
	public IHidObject getComputedExpressionHidObject(boolean isUpwardsCopy, boolean flattenSelects) {
		if (isUpwardsCopy && expressionHidObject instanceof RfHid) {
			// An upwards copy ignores flattenSelects.
			return ((RfHid) expressionHidObject).upwardsCopy(true);
		}
		if (isUpwardsCopy && expressionHidObject instanceof RfHidAccess) {
			return ((RfHidAccess) expressionHidObject).upwardsCopy(true);
		}

		IHidObject hidObj = expressionHidObject;
		if (flattenSelects && hidObj instanceof RfHid) {
			RfHidAccess firstAccess = (RfHidAccess) ((RfHid) hidObj).getFirstAccess();
			if (firstAccess != null) {
				@SuppressWarnings("rawtypes")
				List selects = firstAccess.getSelects();

				if (selects != null && selects.size() > 1) {
					@SuppressWarnings({ "rawtypes", "unchecked" })
					List newSelects = new ArrayList(selects);
					// Removes the last select and applies the rest to an upwards copy of the first
					// access; the stored expression stays unchanged.
					newSelects.remove(newSelects.size() - 1);
					hidObj = (RfHidAccess)firstAccess.upwardsCopy(true);
					((RfHidAccess)hidObj).updateSelects(newSelects);
				} else {
					// With at most one select the flattened result is the upwards copy of the
					// whole hid.
					return ((RfHid) this.expressionHidObject).upwardsCopy(true);
				}
			}
		}

		return hidObj;
	}

	public RfAssociatedType getImplicitVarScope() {
		return implicitVarScope;
	}

	public void setImplicitVarScope(RfAssociatedType theImplicitVarScope) {
		implicitVarScope = theImplicitVarScope;
	}
}
