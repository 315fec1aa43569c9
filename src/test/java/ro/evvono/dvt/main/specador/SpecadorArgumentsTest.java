package ro.evvono.dvt.main.specador;

import static org.junit.jupiter.api.Assertions.assertFalse;

import org.junit.jupiter.api.Test;

/**
 * The documentation generator's start refuses an unknown option and a run without -lang before it
 * builds anything.
 */
class SpecadorArgumentsTest {

	@Test
	void refusesUnknownOptionAndMissingLanguage() {
		// parse returns false both for an unknown option and for a -cmd given without -lang.
		assertFalse(new SpecadorArgumentsParser().parse("Specador ", new String[] { "-bogus" }));
		assertFalse(new SpecadorArgumentsParser().parse("Specador ", new String[] { "-cmd", "x.f" }));
	}
}
