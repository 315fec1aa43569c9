/*
 * Tokenizes a short expression from its end back to its start on a project built with null
 * arguments, once in SDL mode and once in SLN mode. Each time the operator must come out between
 * the two names.
 */
package ro.evvono.edt.base.r2lparser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import antlr.Token;
import ro.evvono.edt.base.model.reflection.RfProject;

/**
 * The backward tokenizer of the completion parser, over an ordinary operator in SDL and SLN mode.
 */
class R2LTokenizerOperatorTest {

	@Test
	void aPlusInSDLModeKeepsTheNameBeforeIt() throws Exception {
		RfProject project = new RfProject(null, null, null);
		project.setInSDLMode(true);
		// Tokens come last first, so foo + bar yields bar, then +, then foo.
		assertEquals(List.of("bar", "+", "foo"), texts(new R2LTokenizer(project, "foo + bar")));
	}

	@Test
	void aGreaterThanInSLNModeKeepsTheNameBeforeIt() throws Exception {
		RfProject project = new RfProject(null, null, null);
		project.setInSLNMode(true);
		assertEquals(List.of("bar", ">", "foo"), texts(new R2LTokenizer(project, "foo > bar")));
	}

	/** The token texts up to the start of the text, last token first. */
	private static List<String> texts(R2LTokenizer tokenizer) throws Exception {
		List<String> texts = new ArrayList<>();
		// Reads until the end-of-file token, which is not added. A tokenizer that never returned
		// it would keep this loop running.
		for (Token token = tokenizer.nextToken(); token.getType() != Token.EOF_TYPE; token = tokenizer.nextToken()) {
			texts.add(token.getText());
		}
		return texts;
	}
}
