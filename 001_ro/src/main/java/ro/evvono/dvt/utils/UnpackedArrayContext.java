/*
 * Models an unpacked array as a BitVectorContext whose shape comes from contextType, normally an
 * IRfListType. Bounds, length, total width and element width are all derived from that list type.
 * Dynamic arrays, queues and associative arrays report bounds -1,-1. convertToArray checks an
 * incoming value's width against this context and turns the value into a VlogBitVector.
 * unpackVector then cuts that vector into element-sized slices and resolves each slice through the
 * element context, recursing for nested arrays and structs. The results are collected into an
 * XArrayValueHolder when a factory and index holder exist, or into a DVTUnpackedArray number
 * otherwise. The element context is resolved on demand with the default evaluator and guardian
 * that the constructor builds.
 */
package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELParamValuesHidEvaluator;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.interpreter.XArrayValueHolder;
import ro.evvono.dvt.interpreter.XComputedSelect;
import ro.evvono.dvt.interpreter.XNamedElement;
import ro.evvono.dvt.interpreter.XValueHolderFactory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IllegalBitstreamCastException;

public class UnpackedArrayContext extends BitVectorContext {

	/**
	 * When this is null, the width checks in convertToArray run and results are plain
	 * DVTUnpackedArray numbers. When it is set, unpackVector can build holder results and
	 * resolveNumber defers to the superclass.
	 */
	private XValueHolderFactory valueHolderFactory;

	/**
	 * Passed to describeSelf on each holder that createValueHolder builds, and carried over by
	 * withDimension.
	 */
	private boolean retainValues;

	/**
	 * Used whenever resolveElementContext receives a null evaluator; convertToArray, unpackVector
	 * and getElementWidth always pass these defaults.
	 */
	private ELParamValuesHidEvaluator defaultEvaluator;

	private IHidEvaluationGuardian defaultGuardian;

	public UnpackedArrayContext(XValueHolderFactory valueHolderFactory, IRfNamedElement contextType, IRfNamedElement scopeElement,
			boolean retainValues) {
		// The number is built after the superclass constructor has stored contextType, because
		// newUnpackedArray reads the bounds from it.
		super(null, contextType, scopeElement);
		this.number = newUnpackedArray();
		this.valueHolderFactory = valueHolderFactory;
		this.retainValues = retainValues;
		// contextType must be non-null and have a project, since both defaults are built from its
		// ELManager.
		this.defaultEvaluator = ELParamValues.EMPTY_CASE_SENSITIVE
				.createHidEvaluator(contextType, null, contextType.getRfProject().getELManager());
		this.defaultGuardian = ELUtils.createHidEvaluationGuardian(ELConstants.EvalExceptionZone.RANGE, contextType, null, false,
				contextType.getRfProject().getELManager());
	}

	public UnpackedArrayContext(IRfNamedElement contextType, IRfNamedElement scopeElement) {
		this(null, contextType, scopeElement, false);
	}

	/**
	 * Non-list contexts come back unchanged. Otherwise a new context is built around a copy of the
	 * list type with the given dimension, keeping the factory, scope and retain flag.
	 */
	public UnpackedArrayContext withDimension(int bound1, int bound2) {
		if (!(contextType instanceof IRfListType))
			return this;
		return new UnpackedArrayContext(valueHolderFactory, ((IRfListType) contextType).changeWithNewDimension(bound1, bound2), getScopeElement(),
				isRetainingValues());
	}

	/**
	 * Only Verilog context types count as unelaborated. isUnbounded relies on this so that a
	 * Verilog array with known bounds is never treated as unbounded.
	 */
	@Override
	public boolean isUnelaborated() {
		if (contextType == null)
			return false;
		if (contextType.getLanguageKind() == LanguageKind.VLOG) {
			return true;
		}
		return false;
	}

	/**
	 * A non-list type has no bounds, so the array template gets -1,-1.
	 */
	public DVTNumber newUnpackedArray() {
		int[] bounds = getBounds();
		return bounds == null ? new DVTUnpackedArray(-1, -1, this)
				: new DVTUnpackedArray(bounds[0], bounds[1], this);
	}

	public XArrayValueHolder createValueHolder(XValueHolderFactory factory, IELParamValue initialValue) {
		XArrayValueHolder ret = new XArrayValueHolder(factory, XNamedElement.create(contextType, null), initialValue, null);
		ret.describeSelf(isRetainingValues());

		return ret;
	}

	@Override
	public DVTNumber resolveBitVector(VlogBitVector bitVector) {
		// Null or undefined vectors pass through; any other vector is merged into this context's
		// array template.
		if (DVTNumber.isNullOrUndefined(bitVector)) {
			return bitVector;
		}

		return getNumber().resolveWith(bitVector, isStrict());
	}

	@Override
	public int getWidth() {
		// This is the bit size of the whole array type, not of one element.
		if (!(contextType instanceof IRfTypeElement))
			return -1;
		return ((IRfTypeElement) contextType).getBitSize();
	}

	public int getLength() {
		int[] bounds = getBounds();
		boolean boundUnknown = this.isUnbounded();
		// Counts the bounds inclusively in either direction: [7,0] gives |7-0|+1 = 8 and [0,3]
		// gives 4. Unbounded or non-list contexts give -1.
		return bounds != null && !boundUnknown ? Math.abs(bounds[0] - bounds[1]) + 1 : -1;
	}

	public int getBaseElementBits() {
		if (!(this.contextType instanceof IRfListType)) {
			// -2 marks a context type that is not a list type.
			return -2;
		}
		return ((IRfListType) this.contextType).getBaseElementSize();
	}

	public int[] getBounds() {
		if (!(this.contextType instanceof IRfListType))
			return null;

		IRfListType aList = (IRfListType) this.contextType;

		// Dynamic-like arrays have no fixed bounds, so -1,-1 replaces the computed bounds.
		return isDynamicLike() ? new int[] { -1, -1 } : aList.xGetComputedBounds();
	}

	public int evaluateBitWidth(IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		if (!(this.contextType instanceof IRfListType))
			return -1;

		// The width comes from the resolved element context, so the evaluator and guardian
		// supplied here take the place of the defaults.
		BitVectorContext ctxElement = resolveElementContext(evaluator, guardian);
		return (ctxElement == null) ? -1 : ctxElement.getWidth();
	}

	public boolean isDynamicLike() {
		if (!(this.contextType instanceof IRfListType))
			return false;

		IRfListType aList = (IRfListType) this.contextType;
		// Dynamic arrays, queues and associative arrays all count as dynamic-like; any other list
		// type does not.
		if (!(aList.xIsDynamicArray() || aList.xIsQueue() || aList.xIsAssociativeArray()))
			return false;

		return true;

	}

	/**
	 * Unlike isDynamicLike, these three query contextType directly without checking that it is a
	 * list type.
	 */
	public boolean isDynamicArray() {
		return contextType.xIsDynamicArray();
	}

	public boolean isQueue() {
		return contextType.xIsQueue();
	}

	public boolean isAssociativeArray() {
		return contextType.xIsAssociativeArray();
	}

	public boolean isUnbounded() {
		// getBounds returns null for non-list context types; those are treated like -1,-1 bounds.
		int[] vhdlBounds = getBounds();

		// Check if it has specific bounds

		boolean boundUnknown = vhdlBounds == null || (vhdlBounds[0] == -1 && vhdlBounds[1] == -1);
		// For Verilog, an array is unbounded only when its bounds are unknown and it is
		// dynamic-like. For other languages, unknown bounds alone are enough.
		if (this.isUnelaborated()) {
			if (boundUnknown && isDynamicLike()) {
				// De-elaborated VERILOG deferred array
				return true;
			}

			// bounded verilog array
			return false;
		}

		// regular array
		return boundUnknown;
	}

	@Override
	public IELParamValue convertValue(IELParamValue value) {
		// A strict context keeps values unconverted.
		if (isStrict()) {
			return value;
		}
		return super.convertValue(value);
	}

	/**
	 * Converts the given value to an unpacked array value of this context.
	 */
	public IELParamValue convertToArray(IELParamValue value, IELParamValue ctxt, IllegalBitstreamCastException bitstreamFault, IHidObject holder) {
		if (ELUtils.isEmptyParamValue(value))
			return IELParamValue.EMPTY;
		DVTNumber valueB = value.getNumber();
		if (DVTNumber.isNullOrUndefined(valueB)) {
			return IELParamValue.EMPTY;
		}

		// The width checks run only when there is no value-holder factory. For a bounded array,
		// the value's width must equal the array's width. On a mismatch the result is EMPTY,
		// unless a fault is supplied and the value is a dynamic array or a struct with a
		// dynamic-array member, in which case the fault is thrown.
		if (this.valueHolderFactory == null) {
			if (this.isUnbounded() == false) {
				int size = getWidth();
				if (size != -1 && size != valueB.width()) {
					if (bitstreamFault != null) {
						if (valueB instanceof DVTUnpackedArray) {
							if (((DVTUnpackedArray) valueB).getContext().isDynamicArray()) {
								throw bitstreamFault;
							}
						}
						if (valueB instanceof DVTUnpackedStruct) {
							for (StructMemberContextInfo member : ((DVTUnpackedStruct) valueB).getContext().getMembers().values()) {
								if (member.context instanceof UnpackedArrayContext) {
									if (((UnpackedArrayContext) member.context).isDynamicArray()) {
										throw bitstreamFault;
									}
								}
							}
						}
					}
					return IELParamValue.EMPTY;
				}
			} else {
				// For an unbounded array, the value's width must be a whole multiple of the
				// element width. A 24-bit value with 8-bit elements gives 3 elements; a 20-bit
				// value gives the fault or EMPTY.
				BitVectorContext elementContext = resolveElementContext(defaultEvaluator, defaultGuardian);
				if (elementContext != null && elementContext.getWidth() != -1 && valueB.width() != -1) {
					if ((valueB.width() % elementContext.getWidth()) != 0) {
						if (bitstreamFault != null) {
							throw bitstreamFault;
						}
						return IELParamValue.EMPTY;
					}
				}
			}
		}

		VlogBitVector bitVector = valueB.asBitVector();
		if (DVTNumber.isNullOrUndefined(bitVector)) {
			return IELParamValue.EMPTY;
		}

		// The caller's ctxt goes into unpackVector's index-holder slot and the original value into
		// its ctxt slot. This lets unpackVector return the original value when it is already an
		// array with a matching element width.
		return unpackVector(bitVector, bitstreamFault, ctxt, holder, value);
	}

	@Override
	public DVTNumber resolveNumber(DVTNumber newValueNumber) {
		if (isStrict())
			return newValueNumber;

		// With a factory, resolution is left to the superclass.
		if (this.valueHolderFactory != null) {
			return super.resolveNumber(newValueNumber);
		}

		if (DVTNumber.isNullOrUndefined(newValueNumber)) {
			return newValueNumber;
		}

		// An unbounded target keeps an incoming unpacked array as it is, so that array keeps its
		// own length instead of being fitted to the -1,-1 template.
		if (newValueNumber instanceof DVTUnpackedArray && isUnbounded()) {
			return newValueNumber;
		}

		return getNumber().resolveWith(newValueNumber, isStrict());
	}

	/**
	 * The cast below requires contextType to be an IRfAssociatedTypeElement. A Verilog base type
	 * yields its own bit-vector context. A VHDL associated base type yields its data-type context,
	 * built with the guardian's hierarchy path and manager. Any other base type gives null.
	 */
	public BitVectorContext resolveElementContext(IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		if (evaluator == null)
			evaluator = this.defaultEvaluator;
		if (guardian == null)
			guardian = this.defaultGuardian;

		IRfAssociatedTypeElement assocType = (IRfAssociatedTypeElement) this.contextType;

		IRfNamedElement baseType = assocType.xGetAssociatedType(evaluator);

		if (baseType instanceof IRfTypeElement && LanguageKind.VLOG == baseType.getLanguageKind()) {
			return ((IRfTypeElement) baseType).getBitVectorContext(evaluator, guardian, getScopeElement());
		} else if (baseType instanceof IRfAssociatedTypeElement && LanguageKind.VHDL == baseType.getLanguageKind()) {
			ElementPath hierarchyPath = guardian != null ? guardian.getHierarchyPath() : null;
			ELManager manager = guardian != null ? guardian.getManager() : null;

			BitVectorContext bvctx = ((IRfAssociatedTypeElement) baseType).getDataTypeBitVectorContext(evaluator, false, hierarchyPath, manager);
			// A nested unpacked array inherits this array's deferred flag.
			if (bvctx instanceof UnpackedArrayContext)
				bvctx.setDeferred(this.isDeferred());

			return bvctx;
		}

		return null;
	}

	public IELParamValue unpackVector(VlogBitVector bitVector, IllegalBitstreamCastException bitstreamFault, IELParamValue idxHolder,
			IHidObject holder, IELParamValue ctxt) {
		if (DVTNumber.isNullOrUndefined(bitVector)) {
			return IELParamValue.EMPTY;
		}

		int[] bounds = getBounds();
		if (bounds == null)
			bounds = new int[] { -1, -1 };

		// A bounded array numbers its elements from bounds[0] toward bounds[1], so [3:0] gives
		// indices 3, 2, 1, 0. An unbounded array numbers them from 0 upward.
		boolean indexBased = isUnbounded() ? false : true;
		int indexStep = (indexBased && bounds[0] > bounds[1]) ? -1 : 1;

		// A holder result is built only when both the factory and the index holder are present;
		// the index holder becomes the holder's initial value.
		XArrayValueHolder newHolder = ((this.valueHolderFactory != null) && (idxHolder != null)) ? createValueHolder(valueHolderFactory, idxHolder) : null;
		List<DVTNumber> liveNumbers = new ArrayList<DVTNumber>();

		// A zero-width vector yields an empty array, or the still-empty holder when one was built.
		if (bitVector == VlogBitVector.ZERO_BIT) {
			if (newHolder != null)
				return newHolder;
			return ELParamValues.ParamValueNumber
					.ofNumber(new DVTUnpackedArray(bounds[0], bounds[1], this, liveNumbers.toArray(new DVTNumber[0])));
		}

		BitVectorContext elementContext = resolveElementContext(defaultEvaluator, defaultGuardian);

		// The element size is the step used to slice the vector, so an unknown size (-1) leaves
		// nothing to unpack.
		int elementSize = getElementWidth();
		if (elementSize == -1) {
			return IELParamValue.EMPTY;
		}

		int[] vectorBounds = bitVector.getRangeBounds();
		int arrayIdx = indexBased ? bounds[0] : 0;

		int exp_width = getWidth();
		// When a fault is supplied, a bounded array needs the exact total width, and every array
		// needs a whole number of elements.
		if (!isUnbounded()) {
			if (bitstreamFault != null && exp_width != -1 && exp_width != bitVector.width()) {
				throw bitstreamFault;
			}
		}
		if (bitstreamFault != null && elementSize != -1 && (bitVector.width() % elementSize) != 0) {
			throw bitstreamFault;
		}

		// reuse previous value
		if (ctxt instanceof XArrayValueHolder && elementSize == ((XArrayValueHolder) ctxt).getElementContext().getWidth()) {
			return ctxt;
		}
		// An existing array value whose element width matches is reused as it is, instead of being
		// unpacked again.
		if (ctxt != null && ctxt.getNumber() instanceof DVTUnpackedArray
				&& elementSize == ((DVTUnpackedArray) ctxt.getNumber()).getContext().getElementWidth()) {
			return ctxt;
		}

		// A descending vector is sliced from its high bit down. A [15:0] vector with 8-bit
		// elements gives [15:8] first, then [7:0].
		if (vectorBounds[0] > vectorBounds[1]) {
			for (int idx = vectorBounds[0]; idx >= vectorBounds[1]; idx -= elementSize) {

				IELParamValue idxObj = ELParamValues.ParamValueNumber
						.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(arrayIdx)));
				DVTNumber item = bitVector.selectPart(new XComputedSelect(null,
						ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(idx)),
						ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(idx - (elementSize - 1)))), false, LanguageKind.VLOG);

				IELParamValue val;
				// Nested arrays recurse with the same index holder and ctxt, structs receive the
				// new holder, and any other element is resolved through the element context.
				if (elementContext instanceof UnpackedArrayContext) {
					val = ((UnpackedArrayContext) elementContext).unpackVector((VlogBitVector) item, bitstreamFault, idxHolder, holder, ctxt);
				} else if (elementContext instanceof UnpackedStructContext) {
					val = ((UnpackedStructContext) elementContext).unpackVector((VlogBitVector) item, bitstreamFault, newHolder, holder, 0, 0);
				} else {
					val = ELParamValues.ParamValueNumber.ofNumber(elementContext.resolveNumber(item));
				}
				// Each element is stored under its computed index in the holder, or appended to
				// the number list in slice order.
				if (newHolder != null) {
					newHolder.setItem(idxObj, val);
				} else {
					liveNumbers.add(val.getNumber());
				}
				arrayIdx += indexStep;
			}
		} else {
			// An ascending vector is sliced from its low bit up. A [0:15] vector with 8-bit
			// elements gives [0:7] first, then [8:15].
			for (int idx = vectorBounds[0]; idx <= vectorBounds[1]; idx += elementSize) {

				IELParamValue idxObj = ELParamValues.ParamValueNumber
						.ofNumber(VlogBitVector.createWithValue(true, 31, 0, BigInteger.valueOf(arrayIdx)));
				DVTNumber item = bitVector.selectPart(new XComputedSelect(null,
						ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(idx)),
						ELParamValues.ParamValueNumber.ofNumber(VlogBitVector.ofInt(idx + (elementSize - 1)))), false, LanguageKind.VLOG);
				// fiecare membru are elementSize
				IELParamValue val;

				if (elementContext instanceof UnpackedArrayContext) {
					val = ((UnpackedArrayContext) elementContext).unpackVector((VlogBitVector) item, bitstreamFault, idxHolder, holder, ctxt);
				} else if (elementContext instanceof UnpackedStructContext) {
					val = ((UnpackedStructContext) elementContext).unpackVector((VlogBitVector) item, bitstreamFault, newHolder, holder, 0, 0);
				} else {
					val = ELParamValues.ParamValueNumber.ofNumber(elementContext.resolveNumber(item));
				}
				if (newHolder != null) {
					newHolder.setItem(idxObj, val);
				} else {
					liveNumbers.add(val.getNumber());
				}
				arrayIdx += indexStep;

			}
		}

		if (newHolder != null) {
			return newHolder;
		}

		// The resulting array carries this context's bounds, which are -1,-1 when unknown.
		return ELParamValues.ParamValueNumber.ofNumber(new DVTUnpackedArray(bounds[0], bounds[1], this,
				liveNumbers.toArray(new DVTNumber[0])));
	}

	private boolean isRetainingValues() {
		return this.retainValues;
	}

	@Override
	public boolean isUnsized() {
		return false;
	}

	public int getElementWidth() {
		// With a known length, the total width is divided by the length using integer division: a
		// 32-bit array of length 4 gives 8. With an unknown length, the element context is asked
		// instead.
		int len = getLength();

		if (len == -1) {
			BitVectorContext elementContext = resolveElementContext(defaultEvaluator, defaultGuardian);

			if (elementContext != null) {
				return elementContext.getWidth();
			}

			return -1;
		}

		return getWidth() / len;
	}

	public int getUnpackedDimensions() {
		// Non-list context types count as one unpacked dimension.
		return this.contextType instanceof IRfListType ? ((IRfListType) this.contextType).getNofUnpackedDimensions() : 1;
	}

}
