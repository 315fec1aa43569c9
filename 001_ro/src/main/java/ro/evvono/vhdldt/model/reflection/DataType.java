/*
 * Holds a type reference as a list of name chunks, such as a dotted qualified name, together with
 * optional array and element index constraints, an operator signature and a deprecated textual
 * range and offset. The constructors pass the name list through OptimizedUtils, and the copy
 * constructor shares its constraint lists with the source. Lookups by position unpack variadic
 * constraints and read them from the end. The decrease methods drop the first constraint into a
 * new list. getArrayIndexType and getArrayIndexDataType turn a constraint's hid into an element or
 * a semantic type, following an access hid to its parent hid.
 */
package ro.evvono.vhdldt.model.reflection;

import antlr.Token;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.model.reflection.DataTypeChunk;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperatorConstants;
import ro.evvono.dvt.model.reflection.semantic.extension2.ISDataType;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataAbstracts;
import ro.evvono.dvt.model.reflection.semantic.extension2.SDataUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.OptimizedUtils;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vhdldt.model.reflection.semantic.extension.RfHidAccess;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.SDataType;
import ro.evvono.vhdldt.model.reflection.semantic.extension2.SEvaluator;

public class DataType implements Serializable, IDataType {
	private static final long serialVersionUID = 2L;

	/**
	 * Each chunk is one segment of the name; qualifiedNameAsString joins them with dots, and
	 * getOffset reads the offset of the last chunk.
	 */
	private List<DataTypeChunk> typeName;

	@Deprecated
	private int offset = -1;
	@Deprecated
	private String range;

	/**
	 * A null list means no constraints; the getters then return an empty list and the counts
	 * return 0.
	 */
	private List<IndexConstraint> elementConstraints;
	private List<IndexConstraint> arrayConstraints;
	
	private IHidOperator signature;



	/**
	 * One shared instance, so any setter, clear or decrease call made on it changes it for every
	 * user of the constant.
	 */
	public final static DataType INTEGER_DATA_TYPE = new DataType("integer");



	/**
	 * The stored offset is only a fallback, because getOffset returns the last chunk's offset
	 * whenever a chunk exists.
	 */
	public DataType(List<DataTypeChunk> typeName, int line, int offset) {
		this(typeName);
		this.offset = offset;
	}

	/**
	 * The single chunk gets -1 positions, so getOffset on such an instance returns -1.
	 */
	public  DataType(String typeName) {
		this(Collections.singletonList(new DataTypeChunk(typeName, -1, -1)), -1, -1);
	}

	@Deprecated
	public  DataType(Token typeToken) {
		this(Collections.singletonList(new DataTypeChunk(typeToken.getText(), -1, -1)), typeToken.getLine(), typeToken.getOffset());
	}

	/**
	 * Constraints, range and signature stay null until set.
	 */
	public DataType(List<DataTypeChunk> typeName) {
		this.typeName = OptimizedUtils.toOptimizedList(typeName);
	}

	/**
	 * The offset passed on is dtIn.getOffset(), which is the source's last-chunk offset; range and
	 * signature are carried over as well.
	 */
	public DataType(DataType dtIn) {
		this(dtIn.getTypeName(), -1, dtIn.getOffset());
		// the constraint lists are shared with the source, not copied
		if (dtIn.elementConstraints != null)
			this.elementConstraints = dtIn.elementConstraints;
		if (dtIn.arrayConstraints != null)
			this.arrayConstraints = dtIn.arrayConstraints;
		this.range = dtIn.range;
		this.signature = dtIn.signature;
	}


	public DataType(DataType dtIn, int line, int offset) {
		this(dtIn);
		this.offset = offset;
	}
	
	public void setElementConstraints(List<IHidObject> hidList) {		
		elementConstraints = IndexConstraint.ofList(hidList);
	}

	public void setArrayConstraints(List<IHidObject> hidList) {		
		arrayConstraints = IndexConstraint.ofList(hidList);
	}
	
	/**
	 * For a variadic operator, its right-hand values are collected and reversed before being
	 * wrapped, so values A, B, C are stored as C, B, A; any other hid becomes a one-entry
	 * constraint list.
	 */
	public void setArrayConstraints(IHidObject dataTypeConstraint){
		List<IHidObject> arrayConstraints;
		if (HidUtils.isOperatorOfKind(dataTypeConstraint, IHidOperatorConstants.OperatorKind.VARIADIC_OPERATOR)) {
			HidOperator impactOperator = (HidOperator) dataTypeConstraint;
	
			
			arrayConstraints = OptimizedUtils.listContainerToList(impactOperator.getRHValues(), true);
			Collections.reverse(arrayConstraints);
	
			setArrayConstraints(arrayConstraints);
		}
		else { 				
			arrayConstraints=Collections.singletonList(dataTypeConstraint);
			setArrayConstraints(arrayConstraints);
		}		
	}

	@Override
	public int getOffset() {
		DataTypeChunk dtc = getLastDataTypeChunk();
		return dtc !=null ? dtc.offset : offset;
	}

	/**
	 * Returns an empty string, not null, when there are no chunks.
	 */
	public String getFirstTypeName() {
		if(typeName ==null || typeName.isEmpty()){
			return "";
		}else
		return typeName.get(0).name;
	}

	public List<DataTypeChunk> getTypeName() {
		return typeName;
	}
	
	
	/**
	 * Compares only the name chunks and both constraint lists; range, offset and signature are
	 * ignored, and a subclass instance never equals a plain DataType.
	 */
	public boolean equalsChangedFieldAndMethodDataType(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DataType other = (DataType) obj;
		if (typeName == null) {
			if (other.typeName != null)
				return false;
		} else if (!typeName.equals(other.typeName))
			return false;
		if (arrayConstraints == null) {
			if (other.arrayConstraints != null)
				return false;
		} else if (!arrayConstraints.equals(other.arrayConstraints))
			return false;
		if (elementConstraints == null) {
			if (other.elementConstraints != null)
				return false;
		} else if (!elementConstraints.equals(other.elementConstraints))
			return false;
		
		return true;
	}
	
	/**
	 * @return the range
	 */
	@Deprecated
	public String getRange() {
		return range;
	}

	/**
	 * Return the name of the data type and the range.
	 * 
	 * @param dataType
	 * @return
	 */
	public static String getFullTypeName(DataType dataType, boolean removeRange) {
		// A null type gives an empty string rather than null.
		if (dataType == null) {
			return "";
		}

		// With chunks "work" and "t" and range "7 downto 0", the result is "work.t(7 downto 0)",
		// or "work.t" when removeRange is true or the range is empty.
		if ((dataType.range == null) || (dataType.range.isEmpty()) || removeRange) {			
			return qualifiedNameAsString(dataType.typeName).toString();
		}
		return qualifiedNameAsString(dataType.typeName).append('(').append(dataType.range).append(')').toString();
	}

	/**
	 * A null list yields an empty builder; the builder is returned so that callers can keep
	 * appending, as getFullTypeName does.
	 */
	public static StringBuilder qualifiedNameAsString(List<DataTypeChunk> fullTypeName) {
		StringBuilder builder = new StringBuilder();
		for (int p = 0; (fullTypeName != null) && p < fullTypeName.size(); ++p) {
			builder.append(fullTypeName.get(p).name);
			if (p < fullTypeName.size() - 1) {
				builder.append(".");
			}
		}
		return builder;
	}


	public IHidOperator getSignature() {
		return signature;
	}

	public void setSignature(IHidOperator signature) {
		this.signature = signature;
	}


	/**
	 * ACCESS falls through to the HID case after it is replaced by its parent hid, and it yields
	 * null when there is no parent. For OPERATOR, a missing or undefined resolved type makes the
	 * visitor resolve the operator before the type is read again. Any other hid kind returns null.
	 */
	public IRfNamedElement getArrayIndexType(int position, SEvaluator.VhdlSemanticOperatorVisitor operatorVisitor) {
		IHidObject arrayConstraint = getArrayConstraintHidObject(position);
		if (arrayConstraint == null) {
			return null;
		}
		IRfNamedElement ret = null;
		switch (arrayConstraint.getHidKind()) {
		case ACCESS:
			RfHidAccess hid = (RfHidAccess) arrayConstraint;
			arrayConstraint = hid.getParentHid();
			if (arrayConstraint == null) {
				break;
			}
		case HID:
			RfHid hidRet = (RfHid) arrayConstraint;
			ret = hidRet.getElement();
			break;
		case OPERATOR:
			HidOperator op = (HidOperator) arrayConstraint;
			ISDataType dataType = SDataUtils.getDataType(op.getOperatorResolvedType());
			if ((dataType == null) || (dataType.getType() == SDataAbstracts.UNDEFINED_ELEMENT)) {
				operatorVisitor.resolveCompleteOperator(op, null, null);
				dataType = SDataUtils.getDataType(op.getOperatorResolvedType());
			}
			dataType = SDataUtils.getDataType(dataType);
			ret = dataType == null ? null : dataType.getType();
		}
		return ret;
	}

	/**
	 * Unlike getArrayIndexType, this never asks a visitor to resolve an operator; an ACCESS with
	 * no parent hid, or any other hid kind, leaves the UNDEFINED default.
	 */
	public ISDataType getArrayIndexDataType(int i) {
		IHidObject arrayConstraint = getArrayConstraintHidObject(i);
		if (arrayConstraint == null) {
			return null;
		}
		ISDataType ret = SDataAbstracts.UNDEFINED;
		switch (arrayConstraint.getHidKind()) {
		case ACCESS:
			RfHidAccess hid = (RfHidAccess) arrayConstraint;
			arrayConstraint = hid.getParentHid();
			if (arrayConstraint == null) {
				break;
			}
		case HID:
			RfHid hidRet = (RfHid) arrayConstraint;
			ret = SDataType.of(hidRet.getElement());
			break;
		case OPERATOR:
			HidOperator op = (HidOperator) arrayConstraint;
			ret = SDataUtils.getDataType(op.getOperatorResolvedType());
		}
		return ret;
	}

	/**
	 * Clears the name list in place, which affects any holder sharing it.
	 */
	public void clear() {
		// The range, signature and both constraint lists are nulled, but the deprecated offset
		// field is kept.
		if (typeName != null) {
			typeName.clear();
		}
		elementConstraints = null;
		arrayConstraints = null;
		range = null;
		signature = null;
	}


	public void setTypeFullName(String dataTypeFULLName){

		// Only the range part is stored, interned; the name chunks are left unchanged.
		this.range= DVTStringUtil.intern(internalGetRange(dataTypeFULLName));

	}
	
	public void setTypeName(String typeName) {
		this.typeName=OptimizedUtils.toOptimizedList(Collections.singletonList(new DataTypeChunk(typeName,-1,-1)));
	}

	/** Extract only the range without the surrounding paranteses */
	protected String internalGetRange(String dataTypeFULLName) {
		if (dataTypeFULLName == null) {
			return "";
		}

		// No parantese. See if it isn't a range
		if (dataTypeFULLName.indexOf('(') < 0) {
			String lcFULLName = dataTypeFULLName.toLowerCase();
			int range = lcFULLName.indexOf("range");
			if (range > 0 && !Character.isJavaIdentifierPart(lcFULLName.charAt(range - 1))
					&& ((lcFULLName.length() == (range + 5)) || !Character.isJavaIdentifierPart(lcFULLName.charAt(range + 5)))) {
				// it is a range.
				int tolerance = lcFULLName.indexOf("tolerance");
				// The text is cut before "tolerance" when that word is present, and it is not
				// trimmed, so a space in front of the keyword stays at the end.
				return dataTypeFULLName.substring(range, tolerance != -1 ? tolerance : dataTypeFULLName.length());
			}
			return "";
		}
		// Get the range without the surrounding parantese
		int beginRange = dataTypeFULLName.indexOf('(') + 1;
		int endRange = dataTypeFULLName.lastIndexOf(')');

		if (beginRange >= endRange) {
			return "";
		}
		return dataTypeFULLName.substring(beginRange, endRange).trim();
	}
	
	// ARRAY
	public int getNofElementConstraints() {
		return elementConstraints!=null ? elementConstraints.size():0;
	}
		
	public int getNofArrayConstraints() {
		return arrayConstraints!=null?arrayConstraints.size() : 0;
	}
	
	public List<IndexConstraint> getElementConstraints() {	
		return elementConstraints !=null ? elementConstraints : Collections.emptyList();
	}
	
	public List<IndexConstraint> getArrayConstraints() {	
		return arrayConstraints !=null ? arrayConstraints : Collections.emptyList();
	}
	
	/**
	 * Gives one hid per stored constraint, in stored order; variadic constraints are not unpacked
	 * here.
	 */
	public List<IHidObject> getArrayConstraintHidObjects() {	
		if (arrayConstraints == null || arrayConstraints.isEmpty()) {
			return Collections.emptyList();
		}
		List<IHidObject> hids = OptimizedUtils.createOptimizedList(arrayConstraints.size());
		for (IndexConstraint ic : arrayConstraints) {
			hids.add(ic.getHidObject());				
		}
		return hids;
	}
	
	/**
	 * 
	 * @return index constraint
	 *  	Index constraint is null if no constraint OR if constraints list is empty
	 */
	public IndexConstraint getArrayConstraint(int position) {
		if (arrayConstraints == null || arrayConstraints.isEmpty()) return null;
		
		// A position at or above the list size falls back to the first entry, but position itself
		// keeps its value for the variadic mapping below.
		IndexConstraint ic=arrayConstraints.get(position>=arrayConstraints.size()? 0 : position);
		if (ic.isVariadicConstraint()) {
			List<IndexConstraint> arrayIndexes = ic.unpackVariadicConstraint();
			if (arrayIndexes.isEmpty()) {
				return null;
			}
			int sizeList= arrayIndexes.size() - 1;
			// Unpacked entries are read from the end: with three entries, position 0 maps to index
			// 2; a position past the end maps to a negative index and returns null.
			position=sizeList-position;	
			if(position>= 0 && position < sizeList+1)		{				
				return arrayIndexes.get(position);	// return array constraint - maybe returning null is a better approach
			}					
			else return null;			 
		} else 
			return ic;
	}
	
	/**
	 * Get hid obj constraint.
	 * @param arrayPosition the position in which to take the hid
	 * @return hid obj constraint. Hid is null if no dimension was added OR if code has errors!
	 */
	public IHidObject getArrayConstraintHidObject(int arrayPosition) {
		IndexConstraint ic= getArrayConstraint(arrayPosition);
		if (ic==null) return null;
		else
			return ic.getHidObject();
	}
	
	/**
	 * Only a null list short-circuits here; an empty list gives a new empty list.
	 */
	public List<IHidObject> getElementConstraintHidObjects() {	
		if (elementConstraints == null) {
			return Collections.emptyList();
		}
		List<IHidObject> hids = OptimizedUtils.createOptimizedList(elementConstraints.size());
		for (IndexConstraint ic : elementConstraints) {
			hids.add(ic.getHidObject());				
		}
		return hids;
	}
	
	/**
	 * 
	 * @return index constraint
	 *  	Index constraint is null if no constraint OR if constraints list is empty
	 */
	public IndexConstraint getElementConstraint(int position) {
		if (elementConstraints == null || elementConstraints.isEmpty()) return null;
		
		// Unlike getArrayConstraint, an out-of-range position, negative ones included, is reset to
		// 0 by the assignment, so a variadic constraint then yields its last unpacked entry.
		IndexConstraint ic=elementConstraints.get(position>= 0 && position<elementConstraints.size() ? position : (position=0));
		if (ic.isVariadicConstraint()) {
			List<IndexConstraint> arrayIndexes = ic.unpackVariadicConstraint();
			if (arrayIndexes.isEmpty()) {
				return null;
			} else {
				int sizeList= arrayIndexes.size() - 1;
				position=sizeList-position;
				if(position>= 0 && position < sizeList+1)		{				
					return arrayIndexes.get(position);	// return array constraint - maybe returning null is a better approach
				}					
				else return null;
			}					
		} else 
			return ic;
	}
	
	/**
	 * Get hid obj constraint.
	 * @param elementPosition the position in which to take the hid
	 * @return hid obj constraint. Hid is null if no dimension was added OR if code has errors!
	 */
	public IHidObject getElementConstraintHidObject(int elementPosition) {
		IndexConstraint ic= getElementConstraint(elementPosition);
		if (ic==null) return null;
		else return ic.getHidObject();
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Shows the chunk list and the element constraints only; array constraints and range are
		// not printed.
		sb.append(typeName);
		if(elementConstraints!=null)
			sb.append(" ").append(elementConstraints.toString());
		return sb.toString();
	}        
        
	/**
	 * The range is reset to null along with dropping the first constraint.
	 */
	public void decreaseArrayConstraints() {	
		arrayConstraints = dropFirstConstraint(arrayConstraints);
		range = null;		
	}

	public void decreaseElementConstraints() {	
		elementConstraints = dropFirstConstraint(elementConstraints);
		range=null;		
	}
	
	/**
	 * The original list is never changed, so a list shared through the copy constructor is
	 * unaffected: [A, B, C] gives a new [B, C]. A single-entry or empty list gives null rather
	 * than an empty list, so the count afterwards reads 0.
	 */
	private static List<IndexConstraint> dropFirstConstraint(List<IndexConstraint> cstrList) {
		if (cstrList == null || cstrList.isEmpty()) {
			return null;
		}
		
		if (cstrList.size() == 1) {
			return null;
		}		
		List<IndexConstraint> newArrayConstr = OptimizedUtils.createOptimizedList(cstrList.size() - 1);
		newArrayConstr.addAll(cstrList.subList(1, cstrList.size()));
		return newArrayConstr;
	}
	
	/**
	 * Return the dataTypeChunk at position position
	 */
	public DataTypeChunk getDataTypeChunk(int position) {
		// Any out-of-range position returns null instead of throwing.
		if (typeName == null || typeName.isEmpty() || position < 0 || position >= typeName.size()) {
			return null;
		}
		return typeName.get(position);
	}

	/**
	 * Returns the last DataTypeChunk
	 */
	public DataTypeChunk getLastDataTypeChunk() {
		if (typeName == null || typeName.isEmpty() ) {
			return null;
		}
		return typeName.get(typeName.size() - 1);
	}

	/**
	 * Returns the first DataTypeChunk
	 */
	public DataTypeChunk getFirstDataTypeChunk() {
		if (typeName == null || typeName.isEmpty() ) {
			return null;
		}
		return typeName.get(0);
	}

	/**
	 * Returns 0 when the name list is null.
	 */
	public int getNofChuncks() {
		return typeName == null ? 0 : typeName.size();
	}
}
