/*
 * Models an array type as a base element type plus an ordered array of dimensions. The first
 * nofPackedDimensions entries are packed and the rest unpacked, and the last entry is the one that
 * indexing and element lookup remove first. A dimension can be a fixed range, a type
 * (associative), a bounded or unbounded queue, dynamic, or an unevaluated expression, and its size
 * and flags decide the list kind, completeness, bit size and printed name. Instances come from the
 * of factories or are derived by dropping or replacing the last dimension. Completeness and kind
 * are computed in the constructor, while bit size and hash code are cached lazily. Packed
 * dimensions are merged into one bit vector for evaluation and expanded into nested per-element
 * metadata for the wave viewer.
 */
package ro.evvono.vlogdt.model.reflection;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.ParametricDependency;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.waveviewer.IWaveViewerComputedMultiDimensionalElement;
import ro.evvono.dvt.ui.waveviewer.WMultiDimensionalMetadata;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.UnpackedArrayContext;
import ro.evvono.dvt.utils.VlogBitVector;
import ro.evvono.vlogdt.model.reflection.predefined.RfBitVectorScalarType;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Represents arrays that require expression evaluation or special treatment (e.g. dynamic arrays).
 */
public class RfComputedListType extends RfListType implements IWaveViewerComputedMultiDimensionalElement {
	
	private static final long serialVersionUID = 1L;

	/**
	 * A (possibly computable) dimension.
	 */
	public static interface Dimension extends Serializable {
		/**
		 * Any dimension that does not override these defaults is descending, not a type, not a
		 * queue, complete, and has size -2. A negative size marks a dimension without a fixed
		 * count; getBitSize and getUnpackedSize keep the smallest negative value, so -2 wins over
		 * -1.
		 */
		default boolean isAscending() { return false; }
		default boolean isType() { return false; }
		default boolean isQueue() { return false; }
		default boolean isComplete() { return true; }
		default int getSize() { return -2; }
		/**
		 * Wraps toString in brackets, so a 7:0 range prints "[7:0]", DYNAMIC_DIMENSION prints "[]"
		 * and QUEUE_DIMENSION prints "[$]".
		 */
		default void getCompleteName(StringBuilder builder, IRfScopeElement scope, RfTypesResolver resolver, int flags) {
			builder.append('[').append(this).append(']');
		}
	}
	
	/**
	 * A type dimension.
	 */
	public static final class TypeDimension implements Dimension {
		private static final long serialVersionUID = 1L;
		/**
		 * Index type of an associative dimension; hashCode, equals and completeness all delegate
		 * to it.
		 */
		public final IRfTypeElement type;
		
		public TypeDimension(IRfTypeElement type) {
			this.type = type;
		}
		
		@Override
		public boolean isType() { return true; }

		@Override
		public boolean isComplete() {
			return this.type.isComplete();
		}

		@Override
		public int getSize() {
			// -1 because a type index gives no fixed element count.
			return -1;
		}
		
		@Override
		public void getCompleteName(StringBuilder builder, IRfScopeElement scope, RfTypesResolver resolver, int flags) {
			builder.append('[');
			// Named elements write straight into the builder with flag 0x400 added; other type
			// elements are rendered to a string through the resolver's hierarchy path.
			if (this.type instanceof RfNamedElement)
				((RfNamedElement)this.type).getQualifiedName(builder, resolver, scope, flags | 0x400, null);
			else
				builder.append(this.type.getQualifiedName(scope, resolver.getHierarchyPath(), flags));
			builder.append(']');
		}
		
		@Override
		public int hashCode() {
			return this.type.hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof TypeDimension && this.type.equals(((TypeDimension)obj).type))
				return true;
			else
				return false;
		}
		
		@Override
		public String toString() {
			return this.type.getQualifiedName(1031);
		}
	}
	
	/**
	 * A range dimension.
	 */
	public static final class RangeDimension implements Dimension {
		private static final long serialVersionUID = 1L;
		public final int left;
		public final int right;
		
		/**
		 * Builds an ascending range from a count, for example 4 gives 0:3; the first of factory
		 * instead builds a descending range (size-1, 0).
		 */
		public RangeDimension(int size) {
			this.left = 0;
			this.right = size - 1;
		}
		
		public RangeDimension(int left, int right) {
			this.left = left;
			this.right = right;
		}
		
		@Override
		public boolean isAscending() { 
			// Equal bounds such as 5:5 count as not ascending.
			if (this.left < this.right)
				return true;
			else
				return false;
		}
		
		@Override
		public int getSize() {
			// Direction does not matter: 7:0 and 0:7 both give 8.
			return Math.abs(this.right - this.left) + 1;
		}
		
		@Override
		public int hashCode() {
			// Mixes both bounds, so 7:0 and 0:7 hash differently, matching equals, which compares
			// left and right exactly.
			return this.left * 36353 + this.right;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof RangeDimension) {
				if ((this.left == ((RangeDimension)obj).left) & (this.right == ((RangeDimension)obj).right))
					return true;
			}
			return false;
		}
		
		@Override
		public String toString() {
			return String.valueOf(this.left) + ":" + String.valueOf(this.right);
		}
	}
	
	/**
	 * Queue dimension with a bound.
	 */
	public static final class BoundQueueDimension implements Dimension {
		private static final long serialVersionUID = 1L;
		public final int bound;
		
		public BoundQueueDimension(int bound) {
			this.bound = bound;
		}
		
		@Override
		public boolean isAscending() { 
			return true;
		}
		
		@Override
		public boolean isQueue() {
			return true;
		}
		
		@Override
		public int getSize() {
			return -1;
		}
		
		@Override
		public int hashCode() {
			// Offsets the shared unbounded queue's hash by the bound, so bounded queues with
			// different bounds spread apart.
			return QUEUE_DIMENSION.hashCode() + this.bound;
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof BoundQueueDimension) {
				if (this.bound == ((BoundQueueDimension)obj).bound)
					return true;
			}
			return false;
		}
		
		@Override
		public String toString() {
			return "$ : " + this.bound;
		}
	}
	
	/**
	 * An expression dimension.
	 */
	public static final class ExpressionDimension implements Dimension {
		private static final long serialVersionUID = 1L;
		public final IHidObject expression;
		
		public ExpressionDimension(IHidObject expression) {
			this.expression = expression;
		}
		
		@Override
		public boolean isComplete() {
			// An expression is never evaluated here, so this dimension always makes the owning
			// type incomplete.
			return false;
		}
		
		@Override
		public boolean isType() {
			// Only a resolvable hierarchical identifier can name a type; any other expression is
			// treated as a value dimension.
			IHid lhv = HidUtils.getHidFrom(expression);
			if (!(lhv instanceof Hid))
				return false;
			IRfNamedElement element = ((Hid) lhv).getElement();
			// An identifier that has not been resolved to an element is assumed to be a type.
			if (element == null)
				return true;
			// A parametric dependency value of 15 rules out the type reading even when an element
			// is present.
			if (lhv.getParametricDependencyValue() == 15)
				return false;
			if (element instanceof IRfTypeElement || element instanceof RfTypeAlias || 
					element instanceof RfField && ((RfField)element).isTypeParameter())
				return true;
			return false;
		}
		
		@Override
		public boolean isQueue() {
			// Only an operator expression whose left operand is the implicit dollar is a queue
			// dimension; a plain identifier never is.
			if (!(this.expression instanceof RfHidOperator))
				return false;
			IHidObject lhv = ((RfHidOperator)this.expression).getLHValue();
			if (lhv instanceof RfHidImplicit && ((RfHidImplicit)lhv).isDollar()) {
				return true;
			} else
				return false;
		}
		
		@Override
		public int getSize() {
			// Type-like expressions report -1 like TypeDimension; the others keep the default -2.
			return isType() ? -1 : -2;
		}
		
		@Override
		public int hashCode() {
			return this.expression.hashCode();
		}
		
		@Override
		public boolean equals(Object obj) {
			if (obj instanceof ExpressionDimension && this.expression.equals(((ExpressionDimension)obj).expression))
				return true;
			return false;
		}
		
		@Override
		public String toString() {
			StringBuilder ret = HidUtils.toStringBuilder(this.expression, true, true, false, true, true, false);
			// For range or part selects, removes the first and last characters of the rendered
			// text before returning it.
			if (this.expression instanceof RfHidOperator && ((RfHidOperator)this.expression).isRangeOrPartSelect())
				ret.deleteCharAt(0).deleteCharAt(ret.length() - 1);
			return ret.toString();
		}
	}
	
	/**
	 * Dynamic dimension.
	 */
	public static final Dimension DYNAMIC_DIMENSION = new Dimension() {
		private static final long serialVersionUID = 1L;
		@Override
		public boolean isAscending() { 
			// This shared instance is recognised by identity (==) in internalGetListKind and
			// hasAnyDynamicDimension.
			return true; 
		}
		@Override
		public int getSize() { 
			return -1; 
		}
		@Override
		public String toString() {
			// Empty text makes the default getCompleteName print "[]".
			return "";
		}
	};
	
	/**
	 * Queue type without bound.
	 */
	public static final Dimension QUEUE_DIMENSION = new Dimension() {
		private static final long serialVersionUID = 1L;
		@Override
		public boolean isAscending() {
			return true;
		}
		@Override
		public boolean isQueue() { 
			return true; 
		}
		@Override
		public int getSize() { 
			return -1; 
		}
		@Override
		public String toString() {
			// hasAnyQueueDimension compares against this shared instance by identity.
			return "$";
		}
	};
	
	/**
	 * Shared incomplete dimension used by the first of factory when the size is negative, so the
	 * resulting type is incomplete.
	 */
	private static final ExpressionDimension emptyExpressionDimension = new ExpressionDimension(RfHidImplicit.makeImplicit("", 0));
	/**
	 * Sentinel compared by identity in getBitVectorContext to tell that no base bounds must be
	 * copied.
	 */
	private static final int[] emptyIntArray = new int[0];
	
	/**
	 * Stored as a byte, so the constructor's cast truncates larger int arguments.
	 */
	private final byte packedSign;
	private final byte nofPackedDimensions;
	private final boolean isComplete;
	/**
	 * Lazy hash cache; the first hashCode call fills it, and equals uses it to reject quickly.
	 */
	private boolean hasCachedHashCode;
	private int cachedHashCode;
	/**
	 * -3 means not computed yet; getBitSize fills it on first use.
	 */
	private int bitSize;
	
	private final IRfTypeElement baseElementType;
	/**
	 * Index 0 up to nofPackedDimensions-1 are packed, the rest unpacked; the array must not be
	 * empty, because the constructor reads the last entry.
	 */
	private final Dimension[] dimensions;
	
	public static RfComputedListType of(RfBitVectorScalarType baseType, int size, int sign) {
		Dimension dimension;
		// A negative size gives an incomplete expression dimension instead of a range.
		if (size < 0) {
			dimension = emptyExpressionDimension;
		} else {
			// For example, size 8 gives the descending range 7:0.
			dimension = new RangeDimension(size - 1, 0);
		}
		DataType dataType = new DataType(baseType.getName());
		// The data type receives the dimension's text, for example "7:0", as its packed dimension
		// so that it matches the single packed dimension passed below.
		dataType.appendPackedDimension(new IndexType(dimension.toString()));
		dataType.setSign(sign);
		return new RfComputedListType(dataType, null, baseType, new Dimension[]{dimension}, 1, sign);
	}

	public static RfComputedListType of(DataType dataType, RfNamedElement occurence, IRfTypeElement baseType, Dimension[] dimensions, int nofPackedDimensions, int packedSign) {
		return new RfComputedListType(dataType, occurence, baseType, dimensions, nofPackedDimensions, packedSign);
	}
	
	/**
	 * Creates a copy of this type but with the last dimension changed into a range.
	 * @param left Left bound
	 * @param right Right bound
	 * @return the new list type
	 */
	@Override
	public IRfListType changeWithNewDimension(int left, int right) {
		// The new array shares every dimension object except the last, which becomes the given
		// range; the packed count and sign are kept, and the constructor recomputes kind and
		// completeness.
		Dimension[] dimensions = new Dimension[this.dimensions.length];
		int i = 0;
		for(Dimension dimension : this.dimensions) {
			dimensions[i] = i == this.dimensions.length - 1 ? new RangeDimension(left, right) : dimension;
			i++;
		}
		return new RfComputedListType(this.getRawDataType(), this.getOccurrence(), this.baseElementType, dimensions, this.nofPackedDimensions, this.packedSign);
	}
	
	/**
	 * Do not use this directly. Use <code><a href="#of">of()</a></code>.
	 */
	protected RfComputedListType(DataType dataType, RfNamedElement occurence, IRfTypeElement baseType, Dimension[] dimensions, int nofPackedDimensions, int packedSign) {
		// The dimensions and packed count must be assigned before internalGetListKind runs,
		// because it reads both through getLastDimension and isPacked.
		super(dataType, occurence);
		this.baseElementType = baseType;
		this.dimensions = dimensions;
		this.nofPackedDimensions = (byte)nofPackedDimensions;
		this.packedSign = (byte)packedSign;
		this.bitSize = -3;
		// Completeness requires a complete base type and every dimension complete, so a single
		// ExpressionDimension makes the whole type incomplete.
		this.isComplete = baseType.isComplete() && Arrays.stream(dimensions).allMatch(Dimension::isComplete);
		this.kind = internalGetListKind();
	}
	
	@Override
	protected byte internalGetListKind() {
		// Checks are ordered: the shared dynamic dimension gives 2, any queue form gives 3, an
		// unpacked type (associative) dimension gives 4, and everything else gives 1.
		Dimension last = getLastDimension();
		if (last == DYNAMIC_DIMENSION) {
			return 2;
		} else if (last.isQueue()) { 
			return 3;
		} else if (last.isType() && !isPacked()) {
			return 4;
		} else {
			return 1;
		}
	}
	
	@Override
	public boolean isComplete() {
		return this.isComplete;
	}
	
	@Override
	public boolean isPacked() {
		// Packed only when every dimension is packed; one unpacked dimension makes the type
		// unpacked.
		if (this.nofPackedDimensions == this.dimensions.length)
			return true;
		return false;
	}
	
	@Override
	public boolean isPackedBitStream() {
		return isPacked();
	}

	@Override
	public boolean isBitStream() {
		// An unpacked array is a bit stream when its base type is one and every type dimension's
		// index type is one; range and expression dimensions do not block it.
		if (isPackedBitStream()) {
			return true;
		}
		if (!this.baseElementType.isBitStream()) {
			return false;
		}
		for(Dimension dimension : this.dimensions) {
			if (dimension instanceof TypeDimension) {
				if (!((TypeDimension)dimension).type.isBitStream())
					return false;
			}
		}
		return true;
	}
	
	@Override
	public boolean isAscending() {
		return getLastDimension().isAscending();
	}

	@Override
	public boolean isWildcardAssociativeArray() {
		Dimension last = getLastDimension();
		if (last instanceof TypeDimension) {
			TypeDimension typeDimension = (TypeDimension)last;
			// Identity check against the single any-bit-vector instance used as a wildcard index.
			if (typeDimension.type == RfAnyBitVectorType.INSTANCE) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks if any unpacked dimension is dynamic.
	 */
	public boolean hasAnyDynamicDimension() {
		// Scans only unpacked indices, from the last down to nofPackedDimensions, and matches the
		// shared dynamic instance by identity.
		for (int i = this.dimensions.length - 1; i >= this.nofPackedDimensions; i--) {
			if (this.dimensions[i] == DYNAMIC_DIMENSION) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Checks if any unpacked dimension is of associative type.
	 */
	public boolean hasAnyAssociativeDimension() {
		for (int i = this.dimensions.length - 1; i >= this.nofPackedDimensions; i--) {
			if (this.dimensions[i].isType()) {
				return true;
			}
		}
		return false;
	}
	
	public boolean hasAnyQueueDimension() {
		for (int i = this.dimensions.length - 1; i >= this.nofPackedDimensions; i--) {
			// Matches the shared unbounded queue by identity and bounded queues by class; it does
			// not call isQueue, so expression dimensions are not checked here.
			if (this.dimensions[i] == QUEUE_DIMENSION || this.dimensions[i] instanceof BoundQueueDimension) {
				return true;
			}
		}
		return false;
	}
	
	public byte getPackedSign() {
		return this.packedSign;
	}
	
	@Override
	public byte getSign() {
		// Sign and bit state belong only to packed types; an unpacked array reports 0 for both.
		return isPacked() ? this.packedSign : (byte) 0;
	}
	
	@Override
	public byte getBitState() {
		return isPacked() ? this.baseElementType.getBitState() : (byte) 0;
	}
	
	@Override
	public int getBaseElementSize() {
		return this.baseElementType.getBitSize();
	}

	@Override
	public int getBitSize() {
		// Returns the cached value unless it is the -3 sentinel; a negative base size is cached
		// and returned as is.
		if (this.bitSize != -3)
			return this.bitSize;
		this.bitSize = this.baseElementType.getBitSize();
		if (this.bitSize < 0)
			return this.bitSize;
		
		// Multiplies the base bit size by every dimension's size, packed and unpacked; for
		// example, a 1-bit base with 7:0 and 3:0 gives 1*8*4 = 32, while a negative size takes the
		// minimum instead.
		for(Dimension dimension : this.dimensions) {
			int size = dimension.getSize();
			if (size < 0) {
				this.bitSize = Math.min(this.bitSize, size);
			} else {
				this.bitSize *= size;
			}
		}
		return this.bitSize;
	}
	
	@Override
	public int getUnpackedSize() {
		// Starts at 1, so a type with no unpacked dimensions has unpacked size 1.
		int bitSize = 1;
		for (int i = this.nofPackedDimensions; i < this.dimensions.length; i++) {
			int size = this.dimensions[i].getSize();
			if (size < 0) {
				bitSize = Math.min(bitSize, size);
			} else {
				bitSize *= size;
			}
		}
		return bitSize;
	}
	
	public int getPackedSizeInBits() {
		// Bits per unpacked element: a 1-bit base with packed 7:0 and unpacked 0:3 gives 32 / 4 =
		// 8.
		return getBitSize() / getUnpackedSize();
	}
	
	@Override
	public int getNofPackedDimensions() {
		return this.nofPackedDimensions;
	}
	
	@Override
	public int getNofUnpackedDimensions() {
		return this.dimensions.length - this.nofPackedDimensions;
	}

	@Override
	public int getNofDimensions() {
		return this.dimensions.length;
	}
	
	public Dimension[] getDimensions() {
		return getDimensions(0);
	}
	
	public Dimension[] getDimensions(int growSize) {
		// Returns a copy, padded with nulls when growSize is positive, so callers can change it
		// without touching this type.
		return Arrays.copyOf(this.dimensions, this.dimensions.length + growSize);
	}

	public Dimension getLastDimension() {
		return this.dimensions[this.dimensions.length - 1];
	}
	
	@Override
	public IRfNamedElement getAssociatedBaseType(RfTypesResolver resolver) {
		resolver.setCurrentElement(this.baseElementType, getOccurrence(), false, false);
		return this.baseElementType;
	}
	
	@Override
	protected IRfNamedElement getAssociatedTypeNoLastLevelParams(RfTypesResolver resolver, ParametricDependency parametricDependency) {
		// With one dimension left, the element type is the base type itself.
		if (this.dimensions.length == 1) {
			resolver.setCurrentElement(this.baseElementType, getOccurrence(), false, false);
			return this.baseElementType;
		} else {
			DataType dataType = getDataType().copy();
			// Unpacked dimensions are removed from the data type first, because the last dimension
			// array entry is unpacked whenever any unpacked one exists.
			if (dataType.hasUnpackedDimension())
				dataType.decreaseUnpackedDimension();
			else if (dataType.hasPackedDimension())
				dataType.decreasePackedDimension();
			RfNamedElement occurrence = getOccurrence();
			
			// When the data type has no dimensions left, it is replaced by the associated type's
			// data type, resolved in the occurrence's enclosing scope.
			if (!dataType.hasPackedDimension() && !dataType.hasUnpackedDimension()) {
				RfAssociatedTypeWrapper wrapper = new RfAssociatedTypeWrapper(dataType, occurrence.getEnclosingScope());
				IRfNamedElement resolvedBaseType = wrapper.getAssociatedTypeNoLastLevelParams(resolver);
				if (resolvedBaseType instanceof RfAssociatedType) {
					dataType = ((RfAssociatedType)resolvedBaseType).getDataType();
				}
			}
			
			Dimension[] dimensions = Arrays.copyOf(this.dimensions, this.dimensions.length - 1);
			// The packed count drops by one only for fully packed types, since only then was the
			// removed last dimension a packed one.
			RfComputedListType elementType = RfComputedListType.of(dataType, occurrence, this.baseElementType, dimensions, this.nofPackedDimensions - (isPacked() ? 1 : 0), this.packedSign);
			resolver.setCurrentElement(elementType, occurrence, false, false);
			return elementType;
		}
	}
	
	@Override
	public IRfNamedElement getAssociatedType(RfTypesResolver resolver) {
		// The element type is cached on this instance; on a cache hit the resolver still receives
		// it as the current element, so both paths leave the resolver in the same state.
		IRfNamedElement resolvedType = internalGetTransientAssociatedType();
		if (resolvedType == null) {
			resolvedType = getAssociatedTypeNoLastLevelParams(resolver, null);
			internalSetTransientAssociatedType(resolvedType);
		} else {
			resolver.setCurrentElement(resolvedType, getOccurrence(), false, false);
		}
		return resolvedType;
	}
	
	@Override
	public RfComputedListType getSimpleBitVectorType() {
		// Unpacked arrays have no flat bit-vector form.
		if (!isPacked()) {
			return null;
		}
		// A 1-bit base with a single packed dimension is already a simple vector and is returned
		// unchanged.
		if (this.baseElementType.getBitSize() == 1 && this.nofPackedDimensions == 1) {
			return this;
		}
		// Otherwise the packed type is flattened into one descending range of BIT (bit state 1) or
		// LOGIC; for example a 1-bit base with 3:0 and 7:0 gives a 32-bit 31:0 vector.
		return RfComputedListType.of(this.baseElementType.getBitState() == 1 ? RfBitVectorScalarType.BIT : RfBitVectorScalarType.LOGIC, getBitSize(), this.packedSign);
	}
	
	public IRfTypeElement getFirstPackedSubElementType() {
		// The count is capped at length-1, so at least one dimension is always dropped; for
		// example a fully packed type with two dimensions keeps only dimensions[0].
		int nofPackedDimensions = Math.min(this.nofPackedDimensions, this.dimensions.length - 1);
		if (nofPackedDimensions == 0) {
			return this.baseElementType;
		} else {
			DataType subDataType = getDataType().copy();
			for (int i = 0; i < nofPackedDimensions; i++) {
				if (subDataType.hasUnpackedDimension()) {
					subDataType.decreaseUnpackedDimension();
				} else if (subDataType.hasPackedDimension()) {
					subDataType.decreasePackedDimension();
				}
			}
			return new RfComputedListType(subDataType, getOccurrence(), this.baseElementType, Arrays.copyOf(this.dimensions, nofPackedDimensions), nofPackedDimensions, this.packedSign);
		}
	}
	
	public RfBitVectorScalarType getBitVectorScalarType() {
		// Only a single range dimension over a one-bit bit-vector scalar base maps back to a
		// predefined scalar; every other shape gives null.
		if (this.dimensions.length == 1 && this.dimensions[0] instanceof RangeDimension) {
			if (!(this.baseElementType instanceof RfBitVectorScalarType)) {
				return null;
			}
			RangeDimension range = (RangeDimension)this.dimensions[0];
			RfBitVectorScalarType baseScalar = (RfBitVectorScalarType)this.baseElementType;
			if (baseScalar.getBitSize() != 1) {
				return null;
			}
			// The size is taken from the range, so 7:0 and 0:7 both give 8.
			return RfBitVectorScalarType.getBitVectorScalar(range.getSize(), getDataType().getSign(), baseScalar.getBitState());
		}
		return null;
	}

	@Override
	public IRfTypeElement getIndexType() {
		Dimension dimension = this.dimensions[this.dimensions.length - 1];
		// Type dimensions are indexed by their type; every other last dimension is indexed by INT.
		return dimension instanceof TypeDimension ? ((TypeDimension)dimension).type : RfBitVectorScalarType.INT;
	}
	
	@Override
	public IRfNamedElement getIndexType(int nthIndex, RfTypesResolver resolver) {
		// nthIndex counts from the last dimension, so 0 selects the dimension indexed first;
		// values outside 0..length-1 give null.
		if (nthIndex >= 0 && nthIndex < this.dimensions.length) {
			Dimension dim;
			if ((dim = this.dimensions[this.dimensions.length - 1 - nthIndex]) instanceof TypeDimension) {
				return ((TypeDimension)dim).type;
			} else if (dim instanceof ExpressionDimension && ((ExpressionDimension)dim).expression instanceof RfHid) {
				IRfNamedElement element = ((RfHid)((ExpressionDimension)dim).expression).getElement();
				// Expression dimensions that name a type parameter or type alias return that
				// element; any other expression is indexed by INT.
				if (element instanceof RfField && ((RfField)element).isTypeParameter()) {
					return (RfField)element;
				} else if ((element = ((RfHid)((ExpressionDimension)dim).expression).getElement()) instanceof RfTypeAlias) {
					return (RfTypeAlias)element;
				} else {
					return RfBitVectorScalarType.INT;
				}
			} else {
				return RfBitVectorScalarType.INT;
			}
		}
		return null;
	}
	
	@Override
	public String getAssociatedTypeName(IRfScopeElement context, RfTypesResolver resolver, int flags, boolean showInternalList, boolean allowCast, boolean skipStructMembers) {
		if (showInternalList) {
			return super.getAssociatedTypeName(context, resolver, flags, showInternalList, allowCast, skipStructMembers);
		} else {
			// Without the internal list, the name is that of the element type (the type minus its
			// last dimension), with flag 4 added.
			return getAssociatedType(resolver).getQualifiedName(flags | 4);
		}
	}
	
	public boolean checkUnpackedDimensionsCompatibility(RfComputedListType other) {
		// Packed counts may differ, so unpacked dimensions are aligned by starting each side at
		// its own packed count.
		if (getNofUnpackedDimensions() != other.getNofUnpackedDimensions()) {
			return false;
		} else {
			int i = getNofPackedDimensions();
			int j = other.getNofPackedDimensions();
			for (int idx = 0; idx < getNofUnpackedDimensions(); idx++) {
				Dimension myDim = this.dimensions[i + idx];
				Dimension otherDim = other.dimensions[j + idx];
				// Two expression dimensions are accepted without comparing them; any other pair
				// must be equal, so unpacked ranges 0:3 and 3:0 do not match.
				if (!(myDim instanceof ExpressionDimension && otherDim instanceof ExpressionDimension)) {
					if (!myDim.equals(otherDim)) {
						return false;
					}
				}
			}
			return true;
		}
	}
	
	public boolean checkPackedDimensionsCompatibility(RfComputedListType other) {
		if (getNofPackedDimensions() != other.getNofPackedDimensions()) {
			return false;
		} else {
			for (int i = 0; i < getNofPackedDimensions(); i++) {
				Dimension myDim = this.dimensions[i];
				Dimension otherDim = other.dimensions[i];
				if (!(myDim instanceof ExpressionDimension && otherDim instanceof ExpressionDimension)) {
					// Packed ranges only need the same size, so 7:0 and 0:7 are compatible here,
					// unlike in the unpacked check.
					if (myDim instanceof RangeDimension && otherDim instanceof RangeDimension) {
						if (((RangeDimension)myDim).getSize() != ((RangeDimension)otherDim).getSize()) {
							return false;
						}
					} else if (!myDim.equals(otherDim)) {
						return false;
					}
				}
			}
			return true;
		}
	}
	
	@Override
	protected void getQualifiedName(StringBuilder sb, RfTypesResolver resolver, IRfScopeElement scope, int flags, RfNamedElement prevCtDer) {
		if (this.baseElementType instanceof RfNamedElement) {
			((RfNamedElement)this.baseElementType).getQualifiedName(sb, resolver, scope, flags, null);
		} else {
			sb.append(this.baseElementType.getQualifiedName(scope, resolver.getHierarchyPath(), flags));
		}
		if (this.packedSign == 1) {
			// " signed" is added unless the base is a struct or a bit-vector scalar wider than one
			// bit.
			if (!(this.baseElementType instanceof RfStruct) && (!(this.baseElementType instanceof RfBitVectorScalarType) || this.baseElementType.getBitSize() <= 1)) {
				sb.append(" signed");
			}
		}
		if (this.nofPackedDimensions > 0) {
			// Packed dimensions print from the highest packed index down to 0, so dimensions[0]
			// appears last.
			for(int idx = this.nofPackedDimensions - 1; idx >= 0; idx--) {
				this.dimensions[idx].getCompleteName(sb, scope, resolver, flags);
			}
		}
		if (this.dimensions.length > this.nofPackedDimensions) {
			// " #" separates the unpacked dimensions, which also print from the last index down.
			sb.append(" #");
			for(int idx = this.dimensions.length - 1; idx >= this.nofPackedDimensions; idx--) {
				this.dimensions[idx].getCompleteName(sb, scope, resolver, flags);
			}
		}
		// A dot is appended only when prevCtDer is given.
		sb.append(prevCtDer == null ? "" : ".");
	}
	
	@Override
	public int hashCode() {
		if (this.hasCachedHashCode)
			return this.cachedHashCode;
		
		// Packs the packed count and sign into one term, then folds in the dimensions and base
		// type; all these inputs are final, so caching is consistent with equals.
		this.cachedHashCode = (this.nofPackedDimensions << 2 | this.packedSign) * 31 * 31 + Arrays.hashCode(this.dimensions) * 31 + this.baseElementType.hashCode();
		this.hasCachedHashCode = true;
		
		return this.cachedHashCode;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof RfComputedListType))
			return false;
		
		RfComputedListType other = (RfComputedListType) obj;
		
		// Two cached hashes that differ prove inequality without comparing the dimensions.
		if (this.hasCachedHashCode & other.hasCachedHashCode & (this.cachedHashCode != other.cachedHashCode))
			return false;
		
		// Non-short-circuit operators evaluate all three checks; completeness is derived from the
		// base and the dimensions, but it is still compared.
		if ((this.packedSign != other.packedSign) | (this.nofPackedDimensions != other.nofPackedDimensions) | (this.isComplete ^ other.isComplete))
			return false;
		
		if (this.baseElementType.equals(other.baseElementType) && Arrays.equals(this.dimensions, other.dimensions))
			return true;
		
		return false;
	}
	
	@Override
	public BitVectorContext getBitVectorContext(IHidEvaluator evaluator, IHidEvaluationGuardian guardian, IRfNamedElement provider) {
		// Any unpacked dimension gives an unpacked-array context; the factory comes from the
		// guardian when one is given.
		if (this.dimensions.length > this.nofPackedDimensions) {
			return new UnpackedArrayContext(guardian != null ? guardian.getFactory() : null, this, provider, false);
		} else {
			BitVectorContext constructorContext = this.baseElementType.getBitVectorContext(evaluator, guardian, provider);
			if (constructorContext == null) {
				return null;
			}
			
			DVTNumber base = constructorContext.getNumber();
			if (this.nofPackedDimensions > 0) {
				// Packed dimensions can only be merged into a VlogBitVector base; any other number
				// gives null.
				if (!(base instanceof VlogBitVector)) {
					return null;
				}
				
				// Merge packed dimensions
				VlogBitVector baseBitVector = (VlogBitVector) base;
				int bitSize = baseBitVector.width();
				int doubleNofPackedDimensions = 2 * this.nofPackedDimensions;
				// A single-bit base without the flag contributes no bounds of its own.
				int[] baseBounds = bitSize <= 1 && !baseBitVector.hasFlag(true) ? emptyIntArray : baseBitVector.getBounds();
				int[] resultBounds = new int[baseBounds.length + doubleNofPackedDimensions];
				{
					// Fills the first 2*n bound slots from the end, so dimensions[0] takes the
					// last pair; for example a 1-bit base with 7:0 and 3:0 gives bounds {3,0,7,0}
					// and bitSize 32.
					int dIndex = doubleNofPackedDimensions;
					int dimIndex = 0;
					while (dIndex > 0) {
						// Convert the dimension to a range
						Dimension type = this.dimensions[dimIndex++];
						if (!(type instanceof RangeDimension)) {
							// Packed dimension is not a computable range
							return BitVectorContext.forNumberWithType(null, this, provider);
						}
						
						resultBounds[--dIndex] = ((RangeDimension)type).right;
						resultBounds[--dIndex] = ((RangeDimension)type).left;
						bitSize *= ((RangeDimension)type).getSize();
					}
				}
				// The base vector's own bounds follow the packed ones in the result.
				if (baseBounds != emptyIntArray) {
					System.arraycopy(baseBounds, 0, resultBounds, doubleNofPackedDimensions, baseBounds.length);
				}
				// The merged vector spans bitSize-1 down to 0, signed when packedSign is 1, and
				// keeps the base's real, signed, unsized flags and members.
				base = VlogBitVector.createWithStructAndMask(this.packedSign == 1, bitSize - 1, 0, resultBounds, baseBitVector.isRealValued(), baseBitVector.isSigned(), baseBitVector.isUnsized(), false, baseBitVector.getMembers(), null);
			}
			
			return BitVectorContext.forNumberWithType(base, this, provider);
		}
	}

	@Override
	public int[] xGetComputedBounds() {
		// Only a range last dimension or a bounded queue (0 to bound) has computable bounds; any
		// other kind gives null.
		Dimension lastDim = this.dimensions[this.dimensions.length - 1];
		return lastDim instanceof RangeDimension ? new int[]{((RangeDimension)lastDim).left, ((RangeDimension)lastDim).right} : (
		lastDim instanceof BoundQueueDimension ? new int[]{0, ((BoundQueueDimension)lastDim).bound} : null);
	}
	
	@Override
	public BitVectorContext xGetIndexBitVectorContext(IHidEvaluator evaluator, IHidEvaluationGuardian guardian, IRfNamedElement provider) {
		return getIndexType().getBitVectorContext(evaluator, guardian, provider);
	}
	
	@Override
	public IRfNamedElement xGetAssociatedType(IHidEvaluator evaluator) {
		DataType dataType = getDataType().copy();
		// Removes the same dimension as getAssociatedTypeNoLastLevelParams, but without a
		// resolver.
		if (dataType.hasUnpackedDimension())
			dataType.decreaseUnpackedDimension();
		else if (dataType.hasPackedDimension())
			dataType.decreasePackedDimension();
		// When no array dimension is left, the superclass supplies the element type.
		if (!dataType.isArray()) {
			return super.xGetAssociatedType(evaluator);
		}
		
		Dimension[] dimensions = Arrays.copyOf(this.dimensions, this.dimensions.length - 1);
		return RfComputedListType.of(dataType, getOccurrence(), this.baseElementType, dimensions, this.nofPackedDimensions - (isPacked() ? 1 : 0), this.packedSign);
	}
	
	@Override
	public IHidObject xGetRangeObject() {
		// Only incomplete unpacked types expose a range expression, and only when their last
		// dimension is an expression.
		if (isComplete() || isPacked())
			return null;
		
		Dimension lastDimension = this.dimensions[this.dimensions.length - 1];
		return lastDimension instanceof ExpressionDimension ? ((ExpressionDimension)lastDimension).expression : null;
	}
	
	@Override
	public IRfListType xGetTypeWithRangeSelect(XComputedSelect xComputedSelect) {
		return RfTypesResolver.forProject(this, getRfProject(), 0).selectRangeFromSelect(this, xComputedSelect);
	}

	public String getPackedDimensionsAsString() {
		StringBuilder result = new StringBuilder("");
		// Prints from the outermost packed dimension down; for example 7:0 at index 0 and 3:0 at
		// index 1 give "[3:0][7:0]". Non-range dimensions are skipped.
		for (int i = this.nofPackedDimensions - 1; i >= 0; i--) {
			Dimension dimension = this.dimensions[i];
			if (dimension instanceof RangeDimension) {
				RangeDimension sizeDim = (RangeDimension) dimension;
				result.append(new StringBuilder("[").append(sizeDim).append("]").toString());
			}
		}
		return result.toString();
	}

	@Override
	public WMultiDimensionalMetadata getMultiDimensionalMetadata(String dimensionName, boolean bigEndian, int startIndex) {
		// No metadata when there are no packed dimensions, or when there is one packed dimension
		// and the base type has no inner structure.
		if (this.nofPackedDimensions <= 1 && (this.nofPackedDimensions == 0 || !(this.baseElementType instanceof IWaveViewerComputedMultiDimensionalElement))) {
			return null;
		}
		
		WMultiDimensionalMetadata multidimensionalMetadata;
		// Big-endian numbering runs from 0 up to packed size minus 1, little-endian from packed
		// size minus 1 down to 0, and each subtree starts at that first index.
		if (bigEndian) {
			multidimensionalMetadata = new WMultiDimensionalMetadata(dimensionName, 0, getPackedSizeInBits() - 1,
					getBigEndianMembersMetadata(dimensionName, 0), false);
		} else {
			multidimensionalMetadata = new WMultiDimensionalMetadata(dimensionName, getPackedSizeInBits() - 1, 0,
					getLittleEndianMembersMetadata(dimensionName, getPackedSizeInBits() - 1), false);
		}
		// The packed dimension text, such as "[3:0][7:0]", becomes the separator.
		multidimensionalMetadata.setSeparator(getPackedDimensionsAsString());
		return multidimensionalMetadata;
	}
	
	public int getPackedSize() {
		int result = 1;
		// Product of packed range sizes only; non-range packed dimensions are skipped, so they
		// count as size 1.
		for (int i = this.nofPackedDimensions - 1; i >= 0; i--) {
			Dimension dimension = this.dimensions[i];
			if (dimension instanceof RangeDimension) {
				RangeDimension sizeDim = (RangeDimension) dimension;
				result *= (Math.abs(sizeDim.left - sizeDim.right) + 1);
			}
		}
		return result;
	}

	@Override
	public List<WMultiDimensionalMetadata> getBigEndianMembersMetadata(String dimension, int startIndex) {
		// A single packed dimension over a plain base has no nested members.
		if (this.nofPackedDimensions == 1 && !(this.baseElementType instanceof IWaveViewerComputedMultiDimensionalElement)) {
			return Collections.emptyList();
		}
		// Recursion starts at the outermost packed dimension and the full packed width.
		return getMembersMetadata(startIndex, this.nofPackedDimensions - 1, getPackedSizeInBits(), true);
	}

	@Override
	public List<WMultiDimensionalMetadata> getLittleEndianMembersMetadata(String dimension, int startIndex) {
		if (this.nofPackedDimensions == 1 && !(this.baseElementType instanceof IWaveViewerComputedMultiDimensionalElement)) {
			return Collections.emptyList();
		}
		return getMembersMetadata(startIndex, this.nofPackedDimensions - 1, getPackedSizeInBits(), false);
	}

	public List<WMultiDimensionalMetadata> getMembersMetadata(int startIndex, int currentDimensionIndex, int parentSize, boolean bigEndian) {
		// Recursion bottom: below dimension 0 there are no more members.
		if (currentDimensionIndex < 0) {
			return Collections.emptyList();
		}

		// At the innermost packed dimension, a base type that has its own layout supplies each
		// element's metadata instead of a plain bit range.
		boolean isElementDimension = currentDimensionIndex == 0
				&& this.baseElementType instanceof IWaveViewerComputedMultiDimensionalElement;
		IWaveViewerComputedMultiDimensionalElement elementDimension = isElementDimension
				? (IWaveViewerComputedMultiDimensionalElement) this.baseElementType : null;

		Dimension currentDimension = this.dimensions[currentDimensionIndex];
		// A non-range dimension cannot be split into elements, so it yields no members.
		if (!(currentDimension instanceof RangeDimension)) {
			return Collections.emptyList();
		}
		
		RangeDimension arrayDimension = (RangeDimension) currentDimension;
		int arrayStart = arrayDimension.left;
		int arrayEnd = arrayDimension.right;
		int arraySize = Math.abs(arrayStart - arrayEnd) + 1;

		List<WMultiDimensionalMetadata> result = new LinkedList<>();
		// The loop follows the declared direction, so 3:0 lists [3] to [0] and 0:3 lists [0] to
		// [3]; equal bounds take the descending loop, which runs once.
		if (arrayEnd > arrayStart) {
			for (int i = arrayStart; i <= arrayEnd; i++) {
				startIndex = appendMembersMetadata(startIndex, currentDimensionIndex, parentSize, isElementDimension, elementDimension, arraySize, result, i, bigEndian);
			}
		} else {
			for (int i = arrayStart; i >= arrayEnd; i--) {
				startIndex = appendMembersMetadata(startIndex, currentDimensionIndex, parentSize, isElementDimension, elementDimension, arraySize, result, i, bigEndian);
			}
		}

		return result;
	}

	private int appendMembersMetadata(int startIndex, int currentDimensionIndex, int parentSize, boolean isElementDimension,
			IWaveViewerComputedMultiDimensionalElement elementDimension, int arraySize, List<WMultiDimensionalMetadata> result,
			int i, boolean bigEndian) {
		// Each element is named by its index in brackets, such as "[2]".
		String name = new StringBuilder("[").append(i).append("]").toString();
		if (isElementDimension && elementDimension != null) {
			result.add(elementDimension.getMultiDimensionalMetadata(name, bigEndian, startIndex));
			// Each element spans parentSize/arraySize bits, so the next start index moves by that
			// amount in the endian direction.
			startIndex = bigEndian ? (startIndex + (parentSize / arraySize)) : (startIndex - (parentSize / arraySize));
		} else {
			// Little-endian example: parentSize 32 with 4 elements starting at 31 gives 31..24,
			// and its children are built from dimension currentDimensionIndex-1 over 8 bits.
			int endIndex = bigEndian ? (startIndex + (parentSize / arraySize) - 1) : (startIndex - (parentSize / arraySize) + 1);
			result.add(new WMultiDimensionalMetadata(name, startIndex, endIndex, 
					getMembersMetadata(startIndex, currentDimensionIndex - 1, parentSize / arraySize, bigEndian), false));
			startIndex = bigEndian ? (startIndex + (parentSize / arraySize)) : (startIndex - (parentSize / arraySize));
		}
		return startIndex;
	}

}
