package ro.evvono.vlogdt.parser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.StringReplace;

/** Expansion of macro references in a line through VlogUtil.expandMacros. */
class VlogUtilExpandMacrosTest
{
	/** A macro without arguments followed right away by '(' ends its name there; the parenthesis stays in the text. */
	@Test
	void parameterlessMacroBeforeParenthesis() throws VlogException
	{
		VlogFileInstance file = new VlogFileInstance(null, new ParserPath("a.sv"), new VlogIncludingScope(null, 0, 0, false),
				0, null, -1, false, false, false, null, false);
		List<StringReplace> replaces = new ArrayList<>();
		replaces.add(new RegularStringReplace(" 1", true));
		LineInfo line = new LineInfo(1, 0, 0);
		VlogMacroInfo foo = VlogMacroInfo.createDefineVlogMacroInfo(null, file, "FOO", new VlogMacroText(null, replaces),
				line, line, null, false);
		VlogUtil util = new VlogUtil() {
			@Override
			protected VlogMacroInfo getMacroByName(String macroName, boolean isPost)
			{
				return "FOO".equals(macroName) ? foo : null;
			}
		};
		assertEquals("1(x)", util.expandMacros("`FOO(x)", null, null, null, false, false));
	}
}
