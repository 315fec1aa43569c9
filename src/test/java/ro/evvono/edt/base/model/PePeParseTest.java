package ro.evvono.edt.base.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import antlr.collections.AST;
import ro.evvono.edt.base.model.reflection.RfWalkerTokenTypes;
import ro.evvono.etools.eparser.EParser;
import ro.evvono.etools.eparser.EToolsException;
import ro.evvono.etools.eparser.ModuleLoadedParsingInfo;

class PePeParseTest
{
	/**
	 * JUnit creates a new instance for each test, so this list holds only the current test's
	 * parse.
	 */
	private final List<ModuleLoadedParsingInfo> loaded = new ArrayList<>();

	/** Parses the text as the e module does: current file set, strict mode off, the module listening. */
	private ModuleLoadedParsingInfo parse(String path, String text) throws EToolsException
	{
		return parse(path, text, false);
	}

	private ModuleLoadedParsingInfo parse(String path, String text, boolean strict) throws EToolsException
	{
		EParser parser = PePe.createParser("test", null, null, false, false);
		PePe.setCurrentFile(parser, path);
		PePe.setStrictMode(parser, strict);
		// The listener is added before parseContent, or the module-loaded event would go unseen.
		parser.addParsingListener(info -> {
			if (info instanceof ModuleLoadedParsingInfo)
			{
				loaded.add((ModuleLoadedParsingInfo) info);
			}
		});
		PePe.parseContent(parser, path, new BufferedReader(new StringReader(text)));
		// Throws IndexOutOfBoundsException if the parse reported no loaded module.
		return loaded.get(0);
	}

	@Test
	void aStructAndItsFieldsReachTheModuleTree() throws EToolsException
	{
		ModuleLoadedParsingInfo info = parse("/p/packet.e", "<'\n"
				+ "import types;\n"
				+ "struct packet {\n"
				+ "    len : uint;\n"
				+ "    on done { print len; };\n"
				+ "    !data : list of byte;\n"
				+ "};\n"
				+ "'>\n");
		// types.e is nowhere: its import is the module's one error
		assertEquals(List.of("IMPORTED_FILE_NOT_FOUND"), info.getModuleErrors().stream().map(e -> ((EToolsException) e).getErrorCode()).toList());
		// The import is the module's first child and the struct is its next sibling.
		AST module = info.getModuleAST();
		AST importStatement = module.getFirstChild();
		assertEquals(RfWalkerTokenTypes.REGULAR_IMPORT_STATEMENT, importStatement.getType());
		assertEquals("types", importStatement.getFirstChild().getText());
		AST struct = importStatement.getNextSibling();
		assertEquals(RfWalkerTokenTypes.STRUCT_STATEMENT, struct.getType());
		assertEquals("packet", struct.getFirstChild().getText());
		// The struct's first child is its name; the member list follows it, with len as its first
		// member.
		AST len = struct.getFirstChild().getNextSibling().getFirstChild();
		assertEquals(RfWalkerTokenTypes.FIELD_STRUCT_MEMBER, len.getType());
		assertEquals("len", len.getFirstChild().getText());
		AST on = len.getNextSibling();
		assertEquals(RfWalkerTokenTypes.ON_EVENT_STRUCT_MEMBER, on.getType());
		// The ! prefix is not part of the name text.
		AST data = on.getNextSibling();
		assertEquals("data", data.getFirstChild().getText());
		assertEquals(RfWalkerTokenTypes.LIST_TYPE, data.getFirstChild().getNextSibling().getFirstChild().getType());
	}

	@Test
	void aFieldWithoutTypeIsASyntaxErrorAndGivesNoTree() throws EToolsException
	{
		ModuleLoadedParsingInfo info = parse("/p/bad.e", "<'\nstruct packet {\n    len : ;\n};\n'>\n");
		assertEquals(1, info.getModuleErrors().size());
		assertEquals(3, ((EToolsException) info.getModuleErrors().get(0)).getLine());
		// A syntax error leaves no module tree.
		assertNull(info.getModuleAST());
	}

	@Test
	void inStrictModeAMemberTheGrammarDoesNotReadIsAnError() throws EToolsException
	{
		ModuleLoadedParsingInfo info = parse("/p/strict.e", "<'\nstruct packet {\n    no such member kind;\n};\n'>\n", true);
		assertEquals(1, info.getModuleErrors().size());
		assertEquals(3, ((EToolsException) info.getModuleErrors().get(0)).getLine());
	}
}
