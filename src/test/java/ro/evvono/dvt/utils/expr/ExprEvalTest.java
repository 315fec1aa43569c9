package ro.evvono.dvt.utils.expr;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Map;

import org.junit.jupiter.api.Test;

class ExprEvalTest {

	private static IExprValueProvider provider(Map<String, String> values) {
		return new IExprValueProvider() {
			@Override
			public boolean hasValue(String termStr) {
				return values.containsKey(termStr);
			}

			@Override
			public String getValue(String termStr) {
				// Unknown names read as "0"; only hasValue decides defined().
				return values.getOrDefault(termStr, "0");
			}
		};
	}

	@Test
	void evaluatesOperatorsAndReplacesIdentifiersByTheirValues() {
		IExprValueProvider vp = provider(Map.of("WIDTH", "4", "DEPTH", "WIDTH * 2"));
		assertEquals(7, ExprEval.evaluate("1 + 2 * 3", vp));
		// DEPTH's value is itself an expression: WIDTH * 2 = 8, and 8 + 5 = 13.
		assertEquals(13, ExprEval.evaluate("DEPTH + 5", vp));
		assertEquals(1, ExprEval.evaluate("defined(WIDTH) && !defined(HEIGHT)", vp));
	}

	@Test
	void unknownCharacterGivesNoValue() {
		// An expression that cannot be read yields null, not an exception.
		assertNull(ExprEval.evaluate("1 # 2", provider(Map.of())));
	}
}
