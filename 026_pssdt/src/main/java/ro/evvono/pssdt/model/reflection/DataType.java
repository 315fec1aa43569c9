/*
 * Describes one data type: its name, bit range and sign, direction, array dimension, container
 * kind with key and value types, optional in-ranges, and an initial value held as a bit vector. In
 * the bit range, right -1 with left >= 0 means that left is a bit count; left(), right() and
 * nofBits() normalize that form. setInitialValue fits scalar values to the declared width, and
 * lists, sets and maps take their dimension from the value's size. toIntDomain turns the in-ranges
 * into an IntDomain clipped to a given full domain. The shared constants are UnmodifiableDataType
 * instances whose overridden setters throw.
 */
package ro.evvono.pssdt.model.reflection;

import antlr.collections.AST;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.csp.variables.IntDomain;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.pssdt.parser.utils.BitVectorArray;
import ro.evvono.pssdt.parser.utils.BitVectorInt;
import ro.evvono.pssdt.parser.utils.BitVectorMap;
import ro.evvono.pssdt.parser.utils.BitVectorRef;
import ro.evvono.pssdt.parser.utils.BitVectorStr;

public class DataType implements IDataType {
	/**
	 * Codes stored in direction; getDirection reports the default 0 (NONE) as INPUT.
	 */
	public static final int NONE = 0;
	public static final int INPUT = 1;
	public static final int INOUT = 2;
	public static final int OUTPUT = 3;

	private String typeName;

	/**
	 * Holds the dimension as text and as a number (-1 when unknown or given by a reference). When
	 * arrayDimEnumType is set, its item count overrides both in getArrayDim and
	 * getArrayDimAsInteger.
	 */
	private String arrayDim;
	private int arrayDimInt;
	private RfEnumType arrayDimEnumType;

	private int direction;
	
	private String initialValueText;
	private BitVectorInt initialValue;
	/**
	 * Both start at -1, meaning the width is unknown. right -1 with left >= 0 is the count form:
	 * left 8 with right -1 means 8 bits, which left() and right() read as 7..0.
	 */
	private int left;
	private int right;
	private boolean sign;
	private List<Range> ranges;
	private CollectionKind containerKind;
	private DataType keyDataType;
	private DataType valueDataType;
	private StructKind structKind;
	private AST initialValueAST;
	private boolean isRef;

	/**
	 * setInitialValue takes the dimension from a value only for LIST, SET and MAP; the _INIT kinds
	 * and ARRAY keep theirs.
	 */
	public enum CollectionKind {
		ARRAY, ARRAY_INIT, LIST, MAP, MAP_INIT, SET, SET_INIT;
	}

	/**
	 * Read-only type behind the shared constants; each setter overridden here throws
	 * UnsupportedOperationException, so its constructor uses super.set.
	 */
	public static class UnmodifiableDataType extends DataType {
		public UnmodifiableDataType(String typeName) {
			super(typeName);
		}

		public UnmodifiableDataType(String typeName, int left, int right, boolean sign) {
			super(typeName);
			super.set(left, right, sign);
		}

		public DataType set(int left, int right, boolean sign) {
			throw new UnsupportedOperationException();
		}

		public void setArrayDim(String arrayDim, AST arrayDimAST, BitVectorInt initialValue, boolean isDynamicArray) {
			throw new UnsupportedOperationException();
		}

		public void setContainerKind(CollectionKind containerKind) {
			throw new UnsupportedOperationException();
		}

		public void setDirection(int direction) {
			throw new UnsupportedOperationException();
		}

		public void setFromDataType(DataType dataType) {
			throw new UnsupportedOperationException();
		}

		public DataType setInitialValue(DataType dataType) {
			throw new UnsupportedOperationException();
		}

		public DataType setInitialValue(String initialValueText, AST initialValueAST, BitVectorInt initialValue) {
			throw new UnsupportedOperationException();
		}

		public void setItemDataType(DataType keyDataType, DataType valueDataType, CollectionKind containerKind) {
			throw new UnsupportedOperationException();
		}

		public void setTypeName(String typeName) {
			throw new UnsupportedOperationException();
		}

		public void setRef(boolean isRef) {
			throw new UnsupportedOperationException();
		}
	}

	/**
	 * Holds either a numeric bound pair or an in-string, and the unused fields stay null;
	 * toIntDomain treats a null bound as open.
	 */
	public static class Range {
		private BitVectorInt rLeft;
		private BitVectorInt rRight;
		private String inString;

		public Range(BitVectorInt rLeft, BitVectorInt rRight) {
			this.rLeft = rLeft;
			this.rRight = rRight;
		}

		public Range(String inString) {
			this.inString = inString;
		}

		public BitVectorInt getLeft() {
			return this.rLeft;
		}

		public BitVectorInt getRight() {
			return this.rRight;
		}

		public String getInString() {
			return this.inString;
		}
	}

	/**
	 * With no ranges, the result spans the full domain's bounds. Otherwise each range is removed
	 * and then added back as one subdomain, and the domain is sorted and its bounds refreshed
	 * after every range.
	 */
	public final IntDomain toIntDomain(IntDomain fullDomain) {
		BigInteger lowerBound = fullDomain.getLowerBound();
		BigInteger upperBound = fullDomain.getUpperBound();

		if (ranges == null || ranges.isEmpty()) {
			return new IntDomain(lowerBound, upperBound);
		}

		IntDomain domain = new IntDomain();
		for (Range range : ranges) {
			// Entries made by addInString have both bounds null and add nothing.
			if (range == null || (range.getLeft() == null && range.getRight() == null)) {
				continue;
			}

			// An open side takes the full domain's bound, e.g. [null..20] over a full domain of
			// 0..255 becomes 0..20.
			BigInteger lb = (range.getLeft() == null ? lowerBound : range.getLeft().bigIntegerValue());
			BigInteger ub = (range.getRight() == null ? upperBound : range.getRight().bigIntegerValue());

			// Skip empty subdomains.
			if (ub.compareTo(lb) < 0) {
				continue;
			}

			domain = domain.remove(lb, ub);
			domain.addSubdomain(lb, ub);
			domain.subDomainsSort();
			domain.updateBounds();
		}

		// Explicit bounds may lie outside the full domain, so the result is clipped: a range of
		// 200..300 over 0..255 ends as 200..255.
		domain = domain.intersect(lowerBound, upperBound);
		domain.subDomainsSort();

		return domain;
	}

	/**
	 * By nofBits, BOOL is 1 bit, INT is 32 bits signed, FLOAT32 is 32 bits and FLOAT64 is 64 bits;
	 * STRING and VOID keep a width of -1.
	 */
	public static final DataType BOOL = new UnmodifiableDataType("bool", 0, 0, false);
	public static final DataType INT = new UnmodifiableDataType("int", 31, 0, true);
	public static final DataType STRING = new UnmodifiableDataType("string");
	public static final DataType VOID = new UnmodifiableDataType("void");
	public static final DataType FLOAT32 = new UnmodifiableDataType("float32", 31, 0, false);
	public static final DataType FLOAT64 = new UnmodifiableDataType("float64", 63, 0, false);
	/**
	 * reprezinta un tip generic si e folosita sa instantieze acel tip
	 * generic-ul
	 */
	public DataType(StructKind structKind) {
		// The struct kind's text becomes the type name, and keeping structKind makes isGenericType
		// true.
		this(structKind.toString());
		this.structKind = structKind;
	}
	
	public DataType(String typeName) {
		this.typeName = typeName;
		// -1 marks an unknown width; setInitialValue sizes the type from a plain value only while
		// left is still -1.
		left = -1;
		right = -1;
	}
	
	/**
	 * A non-negative index reads one element of the stored value, which must then be a
	 * BitVectorArray, and gives null at or past its nofBits(). A negative index, or a null value,
	 * returns the whole value.
	 */
	public BitVectorInt getInitialValue(int index) {
		if (index >= 0 && initialValue != null) {
			if (index >= initialValue.nofBits()) {
				return null;
			}
			
			return ((BitVectorArray) initialValue).get(index);
		} else {
			return initialValue;
		}
	}
	
	public StructKind getStructKind() {
		return structKind;
	}
	
	public boolean isGenericType(){
		if(structKind!=null)
			return true;
		return false;
	}
	
	public BitVectorInt getInitialValue() {
		return initialValue;
	}
	public void clear(){
	}

	// ................................................... getTypeName ....

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	// ................................................... getArrayDim ....

	public RfEnumType getArrayDimEnumType() {
		return arrayDimEnumType;
	}

	public void setArrayDim(String arrayDim, AST arrayDimAST, BitVectorInt initialValue, boolean isDynamicArray) {
		this.arrayDim = arrayDim;
		
		// A reference to an enum type makes the enum's item count the dimension.
		if (initialValue instanceof BitVectorRef && ((BitVectorRef) initialValue).get() instanceof RfEnumType) {
			arrayDimEnumType = (RfEnumType) ((BitVectorRef) initialValue).get();
		}
		
		// -1 marks a dimension with no literal number, such as null or any reference; a value of 4
		// gives 4.
		arrayDimInt = initialValue == null || initialValue instanceof BitVectorRef ? -1 : initialValue.intValue();
	}
	
	public String getArrayDim() {
		// The enum takes priority over the stored text, e.g. an enum with 3 items yields "3".
		if (arrayDimEnumType != null) {
			return Integer.toString(arrayDimEnumType.getItemsCount());
		} else {
			return arrayDim;
		}
	}
	
	public int getArrayDimAsInteger() {
		if (arrayDimEnumType != null) {
			return arrayDimEnumType.getItemsCount();
		} else {
			return arrayDimInt;
		}
	}
	
	public DataType setInitialValue(DataType dataType) {
		// Null leaves this unchanged. Otherwise only the three initial-value fields are taken, by
		// reference, and this is returned for chaining.
		if (dataType == null) {
			return this;
		}
		
		initialValueText = dataType.initialValueText;
		initialValue = dataType.initialValue;
		initialValueAST = dataType.initialValueAST;
		return this;
	}
	
	/**
	 * Stores the value according to its bit-vector class. Arrays, maps and strings are kept as
	 * given, and any other value is rebuilt at this type's width. Null clears the value but still
	 * keeps the new text and AST.
	 */
	public DataType setInitialValue(String initialValueText,
	                                AST initialValueAST,
	                                BitVectorInt initialValue)
	{
		this.initialValueText = initialValueText;
		this.initialValueAST = initialValueAST;
		
		// Only an exact BitVectorInt on an unsized type sets the width: a 5-bit value gives left 5
		// and right -1, so left() is 4 and right() is 0.
		if (left == -1 &&
		    initialValue != null &&
		    initialValue.getClass() == BitVectorInt.class)
		{
			left = initialValue.nofBits();
			right = -1;
		}
		
		if (initialValue instanceof BitVectorArray) {
			this.initialValue = initialValue;
			
			// List and set dimensions follow the element count, e.g. three elements give 3 and
			// "3"; arrays keep their declared dimension.
			if (containerKind == CollectionKind.LIST ||
			    containerKind == CollectionKind.SET)
			{
				arrayDimInt = ((BitVectorArray) initialValue).size();
				arrayDim = Integer.toString(((BitVectorArray) initialValue).size());
			}
		} else if (initialValue instanceof BitVectorMap) {
			this.initialValue = initialValue;
			
			if (containerKind == CollectionKind.MAP) {
				arrayDimInt = ((BitVectorMap) initialValue).size();
				arrayDim = Integer.toString(((BitVectorMap) initialValue).size());
			}
		} else if (initialValue instanceof BitVectorStr) {
			this.initialValue = initialValue;
		} else if (initialValue != null) {
			// The new vector is signed unless the type name is "bit" and spans left()..right(). It
			// starts at zero and is then filled from the given value.
			this.initialValue = new BitVectorInt(!"bit".equals(typeName), left(), right());
			this.initialValue.setValue(BigInteger.ZERO);
			this.initialValue = this.initialValue.from(initialValue);
			
			// An enum item name is carried over and also replaces the initial-value text.
			if (initialValue.getEnumItemName() != null) {
				this.initialValue.setEnumItemName(initialValue.getEnumItemName());
				this.initialValueText = initialValue.getEnumItemName();
			}
		} else {
			this.initialValue = null;
		}
		
		return this;
	}
	
	public AST getInitialValueAST() {
		return initialValueAST;
	}
	
	public void setFromDataType(DataType dataType) {
		// Copies every field except typeName, ranges and structKind; nested types and the initial
		// value are shared by reference, not cloned.
		if (dataType == null) {
			return;
		}
		
		arrayDim = dataType.arrayDim;
		arrayDimInt = dataType.arrayDimInt;
		arrayDimEnumType = dataType.arrayDimEnumType;
		initialValueText = dataType.initialValueText;
		initialValueAST = dataType.initialValueAST;
		initialValue = dataType.initialValue;
		direction = dataType.direction;
		left = dataType.left;
		right = dataType.right;
		sign = dataType.sign;
		isRef = dataType.isRef;
		containerKind = dataType.containerKind;
		keyDataType = dataType.keyDataType;
		valueDataType = dataType.valueDataType;
	}
	
	public void setValueParamDataType(DataType dataType) {
		// Unlike setFromDataType, this takes typeName but leaves the initial-value fields, ranges
		// and structKind unchanged.
		if (dataType == null) {
			return;
		}
		
		typeName = dataType.typeName;
		arrayDim = dataType.arrayDim;
		arrayDimInt = dataType.arrayDimInt;
		arrayDimEnumType = dataType.arrayDimEnumType;
		direction = dataType.direction;
		left = dataType.left;
		right = dataType.right;
		sign = dataType.sign;
		isRef = dataType.isRef;
		containerKind = dataType.containerKind;
		keyDataType = dataType.keyDataType;
		valueDataType = dataType.valueDataType;
		
	}

	public DataType set(int left, int right, boolean sign) {
		this.left = left;
		this.right = right;
		this.sign = sign;
		return this;
	}

	public boolean hasSign() {
		return sign;
	}

	public int left() {
		// Converts the count form to an index: left 8 with right -1 gives 7, while an explicit
		// 15..8 returns 15.
		return (right == -1 && left >= 0) ? left - 1 : left;
	}

	public int right() {
		return (right == -1 && left >= 0) ? 0 : right;
	}

	public void addInString(String inString) {
		if (ranges == null) {
			ranges = new ArrayList<Range>();
		}
		ranges.add(new Range(inString));
	}

	public void addInRange(BitVectorInt rLeft, BitVectorInt rRight) {
		if (ranges == null) {
			ranges = new ArrayList<Range>();
		}
		ranges.add(new Range(rLeft, rRight));
	}

	public List<Range> getInRanges() {
		return ranges;
	}

	public String[] getInStrings() {
		// Gives null when no ranges exist; each numeric range leaves a null slot in the array.
		if (ranges == null) {
			return null;
		}

		String[] result = new String[ranges.size()];
		for (int i = 0; i < ranges.size(); i++) {
			result[i] = ranges.get(i).getInString();
		}

		return result;
	}

	public int nofBits() {
		// The count form returns left as is (8 for left 8). Otherwise it gives the inclusive span
		// in either order, so 31..0 and 0..31 both give 32. An unset type gives -1.
		if (right < 0) {
			return left;
		}

		if (left < right) {
			return right - left + 1;
		} else {
			return left - right + 1;
		}
	}

	public Endianness endianness() {
		// Equal indices, including an unset -1/-1, count as LITTLE; 0..31 is BIG.
		return (left < right ? Endianness.BIG : Endianness.LITTLE);
	}

	public void setContainerKind(CollectionKind containerKind) {
		this.containerKind = containerKind;
	}

	public void setItemDataType(DataType keyDataType, DataType valueDataType, CollectionKind containerKind) {
		this.keyDataType = keyDataType;
		this.valueDataType = valueDataType;
		this.containerKind = containerKind;
	}

	public DataType getKeyDataType() {
		return keyDataType;
	}

	public DataType getValueDataType() {
		return valueDataType;
	}

	public CollectionKind getContainerKind() {
		return containerKind;
	}

	// ......................................... getInitialValueText ....

	public String getInitialValueText() {
		return initialValueText;
	}

	// .................................................. getDirection ....

	public int getDirection() {
		// An unset 0 reads as INPUT (1); getRawDirection returns the stored value.
		return (direction == 0 ? 1 : direction);
	}
	
	public int getRawDirection() {
		return direction;
	}

	public void setDirection(int direction) {
		this.direction = direction;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the fields that equals compares; the arrayDim text, direction, initial
		// value, ranges and structKind are left out of both.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((arrayDimEnumType == null) ? 0 : arrayDimEnumType.hashCode());
		result = prime * result + arrayDimInt;
		result = prime * result + ((containerKind == null) ? 0 : containerKind.hashCode());
		result = prime * result + ((keyDataType == null) ? 0 : keyDataType.hashCode());
		result = prime * result + left;
		result = prime * result + right;
		result = prime * result + (sign ? 1231 : 1237);
		result = prime * result + (isRef ? 1231 : 1237);
		result = prime * result + ((typeName == null) ? 0 : typeName.hashCode());
		result = prime * result + ((valueDataType == null) ? 0 : valueDataType.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Because the classes must match exactly, an UnmodifiableDataType never equals a plain
		// DataType with the same fields, e.g. DataType.INT against a new DataType("int") set to
		// 31, 0, true.
		if (getClass() != obj.getClass()) {
			return false;
		}
		DataType other = (DataType) obj;
		if (arrayDimInt != other.arrayDimInt) {
			return false;
		}
		if (containerKind != other.containerKind) {
			return false;
		}
		if (left != other.left) {
			return false;
		}
		if (right != other.right) {
			return false;
		}
		if (sign != other.sign) {
			return false;
		}
		if (isRef != other.isRef) {
			return false;
		}
		if (typeName == null) {
			if (other.typeName != null) {
				return false;
			}
		} else if (!typeName.equals(other.typeName)) {
			return false;
		}
		if (arrayDimEnumType == null) {
			if (other.arrayDimEnumType != null) {
				return false;
			}
		} else if (!arrayDimEnumType.equals(other.arrayDimEnumType)) {
			return false;
		}
		if (keyDataType == null) {
			if (other.keyDataType != null) {
				return false;
			}
		} else if (!keyDataType.equals(other.keyDataType)) {
			return false;
		}
		if (valueDataType == null) {
			if (other.valueDataType != null) {
				return false;
			}
		} else if (!valueDataType.equals(other.valueDataType)) {
			return false;
		}
		return true;
	}
	
	public void setRef(boolean isRef) {
		this.isRef = isRef;
	}
	
	public boolean isRef() {
		return isRef;
	}
}
