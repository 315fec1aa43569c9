/*
 * Builds a VlogMacroText from formal parameter names, each with an optional default, and a single
 * body text. It then expands that text with the given actuals through getReplacement.
 */
package ro.evvono.vlogdt.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.reflection.StringReplace;

/**
 * Expansion of a `define with arguments, its body as the lexer keeps it (starting with the blank
 * after the name): formals replaced by the actuals, a missing actual by its default, `` pasting,
 * no replacement inside a string, and too few actuals refused.
 */
class VlogMacroTextTest
{
	/**
	 * Each formal is written as name or name=default, and splitting with limit 2 keeps any further
	 * = inside the default.
	 */
	private static VlogMacroText define(String body, String... formals)
	{
		List<VlogMacroParameter> params = new ArrayList<>();
		for (String formal : formals) {
			String[] nameAndDefault = formal.split("=", 2);
			VlogMacroParameter param = new VlogMacroParameter(nameAndDefault[0]);
			if (nameAndDefault.length > 1) {
				param.setValue(nameAndDefault[1]);
			}
			params.add(param);
		}
		List<StringReplace> replaces = new ArrayList<>();
		// The whole body goes into one RegularStringReplace, which is the macro's only replace
		// piece.
		replaces.add(new RegularStringReplace(body, true));
		return new VlogMacroText(params, replaces);
	}

	@Test
	void expandsActualsDefaultsAndPasting() throws VlogException
	{
		assertEquals("((x) > (y) ? (x) : (y))",
				define(" ((a) > (b) ? (a) : (b))", "a", "b").getReplacement(null, new String[] { "x", "y" }));
		// Only x is given, so b takes its default of 1.
		assertEquals("x + 1", define(" a + b", "a", "b=1").getReplacement(null, new String[] { "x" }));
		// The `` markers disappear and join n to the text around it.
		assertEquals("v_n_q", define(" v_``a``_q", "a").getReplacement(null, new String[] { "n" }));
		// The a inside the string literal is left alone, and only the argument a becomes x.
		assertEquals("$display(\"a=%0d\", x)",
				define(" $display(\"a=%0d\", a)", "a").getReplacement(null, new String[] { "x" }));
	}

	/** A body written right after the formals (`define INC(a)a + 1) begins with a formal, which is replaced too. */
	@Test
	void replacesFormalThatBeginsTheBody() throws VlogException
	{
		assertEquals("x + 1", define("a + 1", "a").getReplacement(null, new String[] { "x" }));
	}

	@Test
	void refusesMissingActualWithoutDefault()
	{
		// There are two formals without defaults and only one actual, so the expansion throws
		// instead of filling in b.
		VlogException e = assertThrows(VlogException.class,
				() -> define(" a + b", "a", "b").getReplacement(null, new String[] { "x" }));
		assertEquals("Number of macro instance parameters 1 not equal to macro define parameters 2", e.getMessage());
	}
}
