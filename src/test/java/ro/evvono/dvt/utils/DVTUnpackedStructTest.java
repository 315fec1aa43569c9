/*
 * Builds an outer unpacked struct value with members x and in, where in is an inner struct context
 * holding member a. It then assigns a whole new inner struct value to outer.in through
 * evaluateSelects. Struct contexts come from a helper that gives each one a proxied composite
 * type.
 */
package ro.evvono.dvt.utils;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.lang.reflect.Proxy;
import java.math.BigInteger;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.semantic.extension.HidNameAndSelects;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;

/**
 * Assigning a whole value to a named member of an unpacked struct: struct outer_t { logic [7:0] x;
 * inner_t in; } with inner_t a struct { logic [7:0] a; }.
 */
class DVTUnpackedStructTest {

	private static UnpackedStructContext structContext(Map<String, StructMemberContextInfo> members) {
		// The dynamic proxy answers false for boolean methods and null for all others. A null
		// return for a primitive boolean would throw when unboxed, which is why false is needed.
		IRfCompositeTypeElement type = (IRfCompositeTypeElement) Proxy.newProxyInstance(IRfCompositeTypeElement.class.getClassLoader(),
				new Class<?>[] { IRfCompositeTypeElement.class }, (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
		return new UnpackedStructContext(null, type, members, null);
	}

	@Test
	void wholeValueAssignedToStructMemberIsKept() {
		Map<String, StructMemberContextInfo> innerMembers = new LinkedHashMap<>();
		// Member a sits at index 0 of the inner struct.
		innerMembers.put("a", new StructMemberContextInfo(0, "a", BitVectorContext.forRange(8, false, null)));
		UnpackedStructContext inner = structContext(innerMembers);
		Map<String, StructMemberContextInfo> outerMembers = new LinkedHashMap<>();
		outerMembers.put("x", new StructMemberContextInfo(0, "x", BitVectorContext.forRange(8, false, null)));
		// Member in, at index 1, takes the inner struct context itself, which nests the two
		// structs.
		outerMembers.put("in", new StructMemberContextInfo(1, "in", inner));

		// The outer value starts with an empty value map, so in has no value before the
		// assignment.
		DVTUnpackedStruct outer = new DVTUnpackedStruct(structContext(outerMembers), new LinkedHashMap<>());
		Map<String, DVTNumber> newValues = new LinkedHashMap<>();
		// a gets the value 5 with range 7 down to 0.
		newValues.put("a", VlogBitVector.createWithValue(false, 7, 0, BigInteger.valueOf(5)));
		DVTUnpackedStruct newInner = new DVTUnpackedStruct(inner, newValues);

		// outer.in = newInner
		outer.evaluateSelects(new IHidEvaluator.NullHidEvaluator(), newInner, List.of(new HidNameAndSelects("in")), null);

		// assertSame requires the member to hold the very object that was assigned, not a copy or
		// a converted value.
		assertSame(newInner, outer.getValues().get("in"));
	}
}
