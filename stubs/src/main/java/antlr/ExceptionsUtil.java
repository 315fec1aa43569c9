// Stands in for antlr.ExceptionsUtil, which the code calls but no antlr build holds. Written from its
// caller (the Verilog build clears it when a build ends, after its parsing threads are done) and
// from Parser/TreeParser.getNoViableAltException, which get their errors here.
package antlr;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import antlr.collections.AST;

/**
 * Makes the "no viable alternative" errors of the parsers and walkers. While a parser guesses (a
 * syntactic predicate tries an alternative), such an error only tells the predicate that the
 * alternative fails and is dropped at once, so each thread reuses one instance for them instead of
 * making a new exception per failed try. {@link #clear()} lets go of those instances, and of the
 * tokens and nodes they point to.
 */
public final class ExceptionsUtil {
	/** The error reused by each parsing thread while guessing */
	private static final Map<Thread, NoViableAltException> GUESS_ERRORS = new ConcurrentHashMap<>();

	private ExceptionsUtil() {
	}

	/** The error for token t that starts no alternative; reused when guessing */
	static NoViableAltException noViableAlt(Token t, String fileName, boolean guessing) {
		NoViableAltException e = guessing ? GUESS_ERRORS.get(Thread.currentThread()) : null;
		if (e == null) {
			e = new NoViableAltException(t, fileName);
			if (guessing) {
				GUESS_ERRORS.put(Thread.currentThread(), e);
			}
		} else {
			e.token = t;
			e.node = null;
			e.fileName = fileName;
			e.line = t.getLine();
			e.column = t.getColumn();
		}
		e.setRange(t.getOffset(), t.getLength());
		return e;
	}

	/** The error for tree node t that starts no alternative; reused when guessing */
	static NoViableAltException noViableAlt(AST t, boolean guessing) {
		NoViableAltException e = guessing ? GUESS_ERRORS.get(Thread.currentThread()) : null;
		if (e == null) {
			e = new NoViableAltException(t);
			if (guessing) {
				GUESS_ERRORS.put(Thread.currentThread(), e);
			}
		} else {
			e.token = null;
			e.node = t;
			e.fileName = "<AST>";
			e.line = t.getLine();
			e.column = t.getColumn();
		}
		String text = t.getText();
		e.setRange(t.getOffset(), text == null ? 0 : text.length());
		return e;
	}

	/** Drops the errors kept for reuse, as when the threads that parsed are done */
	public static void clear() {
		GUESS_ERRORS.clear();
	}
}
