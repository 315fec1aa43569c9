package ro.evvono.edt.base.model.reflection.ascomputed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

import antlr.CommonAST;
import antlr.collections.AST;
import ro.evvono.edt.base.model.reflection.ExprEvalException;
import ro.evvono.edt.base.model.reflection.RfWalkerTokenTypes;
import ro.evvono.edt.base.model.reflection.ascomputed.base._Int;

class ExprEvalWalkerTest implements RfWalkerTokenTypes {

	/**
	 * Builds a node whose children are chained by next sibling; the last child gets null so it
	 * keeps no stale sibling.
	 */
	static AST node(int type, String text, AST... children) {
		CommonAST node = new CommonAST();
		node.setType(type);
		node.setText(text);
		for (int i = children.length - 1; i >= 0; i--) {
			children[i].setNextSibling(i + 1 < children.length ? children[i + 1] : null);
		}
		if (children.length > 0) {
			node.setFirstChild(children[0]);
		}
		return node;
	}

	@Test
	void evaluatesConstantExpression() {
		// (0x10 + 4K) * 2
		AST expr = node(MUL, "*", node(PAREN_EXPR, "(", node(PLUS, "+", node(NUMERIC_LITERAL, "0x10"), node(NUMERIC_LITERAL, "4K"))),
				node(NUMERIC_LITERAL, "2"));
		// 0x10 is 16 and 4K is 4096, so (16 + 4096) * 2 = 8224.
		assertEquals(new _Int("8224"), new ExprEvalWalker().expr(expr));
	}

	@Test
	void comparesVerilogNumbersAndStrings() {
		// 8'hff > 254 and "ab" == "ab"
		AST expr = node(LAND, "and", node(GT, ">", node(NUMERIC_LITERAL, "8'hff"), node(NUMERIC_LITERAL, "254")),
				node(EQUAL, "==", node(STRING_LITERAL, "\"ab\""), node(STRING_LITERAL, "\"ab\"")));
		// 8'hff is 255, which exceeds 254.
		assertEquals(Boolean.TRUE, new ExprEvalWalker().expr(expr));
	}

	@Test
	void namesAreLeftToTheCompiledPath() {
		AST expr = node(PLUS, "+", node(ID, "width"), node(NUMERIC_LITERAL, "1"));
		// An identifier has no constant value here, so evaluation throws.
		assertThrows(ExprEvalException.class, () -> new ExprEvalWalker().expr(expr));
	}
}
