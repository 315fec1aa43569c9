/*
 * Gives a named element access to the type it is declared with, directly or through an evaluator,
 * and to data-type details such as bit-vector context, port expression and unpacked indexes. Most
 * defaults return null or forward to getAssociatedType, getAssociatedBaseType or
 * getAssociatedTypeName, so implementers must supply those, while the evaluator-aware and
 * path-aware variants fall back to them unless overridden. The string constants name attributes
 * such as LENGTH, RANGE or EVENT.
 */
package ro.evvono.dvt.model.reflection;

import java.util.List;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.waveviewer.IWaveViewerComputedMultiDimensionalElement;
import ro.evvono.dvt.utils.BitVectorContext;

public interface IRfAssociatedTypeElement extends IRfNamedElement {

	public static final String LENGTH_ATTR = "LENGTH";
	public static final String LEFT_ATTR = "LEFT";
	public static final String RIGHT_ATTR = "RIGHT";
	public static final String HIGH_ATTR = "HIGH";
	public static final String LOW_ATTR = "LOW";
	public static final String RANGE_ATTR = "RANGE";
	public static final String POS_ATTR = "POS";
	public static final String ASCENDING_ATTR = "ASCENDING";
	public static final String EVENT_ATTR = "EVENT";

	default IDataType getDataType() {
		return null;
	}

	public IRfNamedElement getAssociatedType();
	public IRfNamedElement getAssociatedBaseType();

	/**
	 * The lookIntoOverride flag is ignored by default and the plain associated type is returned.
	 */
	public default IRfNamedElement getResolvedType(boolean lookIntoOverride) {
		return getAssociatedType();
	}

	public String getAssociatedTypeName();

	/**
	 * The flag is ignored by default; the result equals the no-argument getAssociatedTypeName.
	 */
	default String getAssociatedTypeName(boolean xRff) {
		return getAssociatedTypeName();
	}

	public default String getAssociatedTypeName(String typeName, String typeParameterName) {
		return null;
	}

	public default int getAssociatedTypeParameterDependency() {
		return 0;
	}

	public default String getSignatureTypeName() {
		return null;
	}

	/**
	 * Returns the associated type when it is a wave viewer multi-dimensional element; null for methods
	 */
	public default IWaveViewerComputedMultiDimensionalElement getWaveViewerComputedStructAssociatedType(ElementPath path) {

		// A method element gets null here even when its associated type is a multi-dimensional
		// element; any other element gets its type only if that type implements the wave viewer
		// interface, otherwise null.
		if ((this instanceof IRfMethodElement) == false) {
			IRfNamedElement type = getAssociatedType();
			if ((type instanceof IWaveViewerComputedMultiDimensionalElement)) {
				return (IWaveViewerComputedMultiDimensionalElement) type;
			}
		}
		return null;
	}

	public default BitVectorContext getDataTypeBitVectorContext(IHidEvaluator evaluator, boolean wantSpecalRangeBitVecorContext, ElementPath path,
			ELManager elManager) {
		return null;
	}

	public default IHidObject getDataTypePortExpression() {
		return null;
	}

	/**
	 * By default the evaluator is not consulted, so the result is the same as getAssociatedType;
	 * the base-type variant below behaves the same way.
	 */
	default IRfNamedElement xGetAssociatedType(IHidEvaluator evaluator) {
		return getAssociatedType();
	}

	default IRfNamedElement xGetAssociatedBaseType(IHidEvaluator evaluator) {
		return getAssociatedBaseType();
	}

	@Deprecated
	default BitVectorContext xGetDefaultDataTypeBitVectorContext() {
		return null;
	}

	/**
	 * The default null gives no unpacked indexes, so callers must check for null before reading
	 * the array.
	 */
	default int[] xGetUnpackedIndexes(IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		return null;
	}

	default List<IHidObject> xGetVHDLElementConstraints() {
		return null;
	}
}
