package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidAccess;

public class DataExpressionType extends DataType implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared instance with an empty type name, usable as a marker for an unknown type.
	 */
	public final static DataType UNKNOWN_DATA_TYPE = new DataType("");
	
	/**
	 * Transient, so the implicit variable scope is lost on serialization and has to be recomputed.
	 */
	private transient RfAssociatedType implicitVarScope;
	private IHidObject expressionHidObject;
	private int expressionIndex;
	
	public DataExpressionType(DataType dataType) {
		super();
		
		init(dataType);
	}

	/**
	 * The copy constructor copies only DataType state, so the hid and expression index are carried
	 * over explicitly.
	 */
	@Override
	public  DataType copy() {
		DataExpressionType result = new DataExpressionType( this );
		result.expressionHidObject = this.expressionHidObject;
		result.expressionIndex = this.expressionIndex;
		return result;		
	};

	@Override
	public void combineWithAnother(DataType dataType) {
		super.combineWithAnother(dataType);
		
		if (dataType instanceof DataExpressionType) {
			// some of these attributes may become obsolete (no longer valid) upon 
			// combination, so they will be recomputed when necessary 
			implicitVarScope = null;
			
			// Combining keeps this type's own hid and index and only fills in values that are
			// still unset; an index of 0 counts as unset.
			if (expressionHidObject == null)
				expressionHidObject = ((DataExpressionType)dataType).expressionHidObject;
			
			if (expressionIndex == 0)
				expressionIndex = ((DataExpressionType)dataType).expressionIndex;
		}
	}

	@Override
	public void splitWithAnother(DataType dataType, ParserPath path) {
		super.splitWithAnother(dataType, path);
		
		if (dataType instanceof DataExpressionType) {
			// some of these attributes may become obsolete (no longer valid) upon 
			// splitting, so they will be recomputed when necessary 
			implicitVarScope = null;
			
			// Splitting clears the hid and index only when they are the very same object or value
			// shared with the other type.
			if (expressionHidObject != null && expressionHidObject == ((DataExpressionType)dataType).expressionHidObject)
				expressionHidObject = null;
			
			if (expressionIndex != 0 && expressionIndex == ((DataExpressionType)dataType).expressionIndex)
				expressionIndex = 0;
		}
	}
	

	public void setExpression(IHidObject expressionHid, int index) {
		expressionHidObject = expressionHid;
		expressionIndex = index;
	}
	
	public int getExpressionIndex() {
		return expressionIndex;
	}

	public IHidObject getExpressionHidObject() {
		return expressionHidObject;
	}

	/**
	 * Returns a computed expression index while attempting to update its value to 
	 * what we expect it to be at data type resolution time.
	 * 
	 * @param traverseUpwards - relevant only if the expression is linked to a hid, this flag
	 *                          marks whether the returned value will be or not affected by the previous
	 *                          hid path
	 * @param updateSelects - relevant only if the expression is linked to a hid that contains select/part select
	 *                        operators, this flag marks whether the expression index will be or not updated 
	 *                        according to these operators
	 * @return the computed index of the expression in its parent, taking into account resolution constraints
	 */
	public int getComputedExpressionIndex(boolean traverseUpwards, boolean updateSelects) {
		// Only when traversing upwards is the first node of a hid or hid access discarded, as in
		// getComputedExpressionHidObject.
		if (traverseUpwards && (expressionHidObject instanceof RfHid || expressionHidObject instanceof RfHidAccess))
			return 0; // the return values for both Hid and HidAccess after their first node is discarded
		
		int result = expressionIndex;
		if (updateSelects && expressionHidObject instanceof RfHid && ((RfHid)expressionHidObject).getFirstAccess() != null) {
			List<IHidObject> selects = ((RfHidAccess)((RfHid)expressionHidObject).getFirstAccess()).getSelects(); 
			// Example: an index of 5 with three selects on the first access gives 5 - 2 = 3.
			if (selects != null && selects.size() > 1) {
				//  we are only interested in the last select in order to update
				// the expression index, because the other ones are attached
				// to the hid preceding the root hid access and hence are already
				// taken into account; so, any select except the last one is going
				// to be discarded
				
				result -= selects.size() - 1; // we subtract the number of discarded selects
			}
		}
		
		return result;
	}

	/**
	 * Returns a computed Hid object while attempting to update its value to what we expect
	 * it to be at data type resolution time.
	 * 
	 * @param traverseUpwards - marks whether the returned value reflects the previous hid path or not
	 * @param updateSelects - marks whether the returned value is updated according to selects or not
	 * 
	 * @return computes the hid object linked to the expression based on the parsing / resolution context
	 */
	public IHidObject getComputedExpressionHidObject(boolean traverseUpwards, boolean updateSelects) {
		// When traversing upwards, an unresolved copy is returned and updateSelects is ignored.
		if (traverseUpwards && expressionHidObject instanceof RfHid)
			return ((RfHid)expressionHidObject).upwardsCopy(true);  // up to the upwards parsing context, we use unresolved hid
		else if (traverseUpwards && expressionHidObject instanceof RfHidAccess)
			return ((RfHidAccess)expressionHidObject).upwardsCopy(true); // up to the upwards parsing context, we use unresolved hid access
		
		IHidObject trimmedHidObject = expressionHidObject;
		// With no first access, or updateSelects false, the stored hid is returned unchanged.
		if (updateSelects && expressionHidObject instanceof RfHid && ((RfHid)expressionHidObject).getFirstAccess() != null) {
			
			RfHidAccess firstAccess = (RfHidAccess)((RfHid)expressionHidObject).getFirstAccess();
			List<IHidObject> selects = firstAccess.getSelects();
			
			if (selects != null && selects.size() > 1) {
				//  we are only interested in the last select, because the other ones are attached
				// to the hid preceding the root hid access and hence are already taken into account;
				// so, a copy is obtained without them
			
				selects = new ArrayList<IHidObject>(selects);
				selects.subList(0, selects.size() - 1).clear();
				
				trimmedHidObject = firstAccess.upwardsCopy(true);
				((RfHidAccess)trimmedHidObject).updateSelects(selects);
			} else { 
				// create a new hid with resolved element incl.
				trimmedHidObject = ((RfHid)expressionHidObject).upwardsCopy(true);
			}
		}
			
		return trimmedHidObject;
	}

	public RfAssociatedType getImplicitVarScope() {
		return implicitVarScope;
	}

	public void setImplicitVarScope(RfAssociatedType implicitVarScope) {
		this.implicitVarScope = implicitVarScope;
	}
}
