/*
 * Models struct, union and enum types; the three is-queries default to false, so an implementer
 * overrides the one that fits.
 */
package ro.evvono.dvt.model.reflection;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.StructMemberContextInfo;

public interface IRfCompositeTypeElement extends IRfTypeElement {

	final static String ENUM_PREFIX = "enum/";
	final static String UNION_PREFIX = "union/";
	final static String STRUCT_PREFIX = "struct/";

	public default boolean isStruct() {
		return false;
	}

	public default boolean isUnion() {
		return false;
	}

	public default boolean isEnum() {
		return false;
	}

	/**
	 * Informational alias for typedef enum element: <br>
	 * Ie: 'test' element in: typedef enum {E_OP_ERR } Err_type_test; */
	public default String getAliasName() {
		return null;
	}

	/**
	 * By default an element is its own original, so the result is never null unless overridden.
	 */
	public default IRfCompositeTypeElement getOriginal() {
		return this;
	}

	@Override
	default boolean xIsNonStaticValueHolder() {
		return isEnum() == false;
	}

	/**
	 * Defaults to an immutable empty list, while the struct member context map defaults to null
	 * instead.
	 */
	public default List<String> getOrderedBitFieldNames() {
		return Collections.emptyList();
	}

	public default Map<String, StructMemberContextInfo> getStructMemberContextInfo(IHidEvaluator evaluator, IHidEvaluationGuardian guardian) {
		return null;
	}
}
