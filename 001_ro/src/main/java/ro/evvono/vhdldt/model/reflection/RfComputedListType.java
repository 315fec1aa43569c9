/*
 * Models an array type made of an ordered list of dimensions over a single base element type. The
 * total bit size is computed on first request as the base element size multiplied by every
 * dimension size, then kept in a field. Asking for the associated type removes the outermost
 * dimension: a new instance carries the remaining dimensions, and the base element type comes back
 * once only one dimension is left. Bounds are read only from the first dimension.
 */
package ro.evvono.vhdldt.model.reflection;

import java.io.Serializable;
import java.util.Arrays;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.UnpackedArrayContext;

/**
 * A list type computed for references. It holds its dimensions and its base element type.
 * The bit size of this element is cached after the first evaluation.
 * 
 */
public class RfComputedListType extends RfListType {
	private static final long serialVersionUID = 1L;

	/**
	 * The list of dimensions. A dimension with a negative size makes
	 * {@link #getBitSize} return a partial (negative) result.
	 */
	private Dimension[] dimensions;
	
	private final IRfTypeElement baseElementType;
	private int bitSize;
	private boolean isPacked;
	private boolean isString;
	
	public static interface Dimension extends Serializable {
		default int getSize() {
			// Dimensions that do not override this report -2, which getBitSize treats as a
			// negative size.
			return -2;
		}
		
		public int getLeft();
		public int getRight();
	}
	
	public static final class RangeDimension implements Dimension {
		private static final long serialVersionUID =  1L;
		public final int left;
		public final int right;
		
		public RangeDimension(int left, int right) {
			this.left = left;
			this.right = right;
		}
		
		@Override
		public int getSize() {
			// Both ends are counted whatever the direction, so left 7, right 0 gives 8, and left
			// 0, right 7 also gives 8.
			return Math.abs(left-right) + 1;
		}
		
		@Override
		public int getLeft() {
			return left;
		}
		@Override
		public int getRight() {
			return right;
		}
		
		@Override
		public String toString() {
			return new StringBuilder("[").append(left).append(", ") //$NON-NLS-1$ //$NON-NLS-2$
					.append(right).append("]").toString(); //$NON-NLS-1$
		}
	}

	public RfComputedListType(IRfNamedElement scopeElementReference, DataType dt, Dimension[] dimensions, 
			IRfTypeElement baseElementType, boolean packed, boolean isString) {
		
		super(scopeElementReference.getName(), RfType.TypeKind.IS_ARRAY, dt);

		// The enclosing scope is copied from the reference element only when it is a named
		// element; otherwise none is set here.
		IRfScopeElement scope = scopeElementReference.getEnclosingScope();
		if (scope instanceof IRfNamedElement) {
			setEnclosingScope((IRfNamedElement) scope, false);
		}

		this.dimensions = dimensions;
		this.baseElementType = baseElementType;
		this.isPacked = packed;
		this.isString = isString;
		
		// -3 marks a bit size that has not been computed yet
		bitSize = -3;
	}

	@Override
	public int getBaseElementSize() {
		return baseElementType.getBitSize();
	}
	
	@Override
	public int getBitSize() {
		// Any result other than the -3 marker is returned as is, including a negative base size
		// stored by an earlier call.
		if (bitSize != -3) {
			return bitSize;
		}
		
		bitSize = baseElementType.getBitSize();
		// A negative base size is returned and kept without looking at the dimensions.
		if (bitSize<0) {
			return bitSize;
		}
		
		// For example, a base of 8 bits with dimensions [7, 0] and [0, 3] gives 8 * 8 = 64, then
		// 64 * 4 = 256. A negative dimension size replaces the result only if it is smaller, so
		// base 8 with a default -2 dimension gives -2.
		for (Dimension dim : dimensions) {
			int subSize = dim.getSize();
			if (subSize<0) {
				bitSize = Math.min(bitSize, subSize);
			} else {
				bitSize *= subSize;
			}
		}
		return bitSize;
	}

	@Override
	public boolean isPacked() {
		return isPacked;
	}

	@Override
	public int[] xGetComputedBounds() {
		// Expects at least one dimension; an empty array throws here. Dimensions that are not
		// ranges give null.
		Dimension dim = dimensions[0];
		if (dim instanceof RangeDimension) {
			return new int[]{((RangeDimension)dim).left, ((RangeDimension)dim).right};
		}
		return null;
	}

	@Override
	public IRfNamedElement xGetAssociatedType(IHidEvaluator evaluator) {
		return super.xGetAssociatedType(evaluator);
	}
	
	@Override
	public IRfNamedElement getAssociatedType() {
		// Peels the outermost dimension: a two-dimension list [3][4] yields a new list with only
		// [4]. Because this instance is passed as the reference, the new list keeps the same name
		// and enclosing scope.
		if (dimensions.length == 1) {
			return baseElementType;
		}
		return new RfComputedListType(this, getDataType(),
				Arrays.copyOfRange(dimensions, 1, dimensions.length), baseElementType, isPacked, isString);
	}
	
	@Override
	public BitVectorContext getDataTypeBitVectorContext(IHidEvaluator hidEvaluator, boolean packedMembers,
			ElementPath path, ELManager manager) {
		// The evaluator, packing flag, path and manager are not used; the context is always built
		// from this type and its base element.
		return new UnpackedArrayContext(this, baseElementType);
	}

	public IRfTypeElement getBaseElementType() {
		return baseElementType;
	}
	
	public boolean isString() {
		return isString;
	}

	@Override
	public int getNofDimensions() {
		return dimensions.length;
	}
}
