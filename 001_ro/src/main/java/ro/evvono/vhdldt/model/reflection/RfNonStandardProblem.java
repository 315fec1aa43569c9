/*
 * Lists non-standard constructs that can be reported, each pairing a MessageFormat pattern with an
 * example snippet. Both constants use the two-argument constructor, so each gets kind NON_STANDARD
 * and isStrict false. getID returns that kind's prefix string.
 */
package ro.evvono.vhdldt.model.reflection;

import java.text.MessageFormat;

/**
 * Standard non-conformance issues.
 * 
 * @amiq_title: Refect Non-standard Problem
 * @amiq_description: Non-standard Problem implementation
 */
public enum RfNonStandardProblem {

	/**
	 * Doubled single quotes are MessageFormat's escape for one literal quote, so the offending
	 * name prints quoted.
	 */
	KEYWORD_AS_IDENTIFIER("Reserved keyword ''{0}'' not allowed as identifier", "report reference;\nreport procedural;"),

	USE_CLAUSE_PACKAGE("Unexpected package ''{0}.{1}'' in use clause", "use ieee.STD_LOGIC_MISC.all;");

	private static enum ProblemKind {

		NON_STANDARD("NON_STANDARD_"), UNSPECIFIED_STANDARD("UNSPECIFIED_STANDARD_");

		private String kindID;

		private ProblemKind(String kindID) {

			this.kindID = kindID;
		}

		public String getKindID() {

			return kindID;
		}
	}

	/**
	 * This initializer is always overwritten by the four-argument constructor.
	 */
	private ProblemKind kind = ProblemKind.NON_STANDARD;
	private String message;
	private String example;
	private boolean isStrict;

	private RfNonStandardProblem(String message, String example) {
		this(ProblemKind.NON_STANDARD, message, example, false);
	}

	private RfNonStandardProblem(ProblemKind kind, String message, String example, boolean isStrict) {
		this.kind = kind;
		this.message = message;
		this.example = example;
		this.isStrict = isStrict;
	}

	public String getMessage(Object... params) {
		// With no arguments the raw pattern is returned, doubled quotes included. With arguments,
		// getMessage("x") on KEYWORD_AS_IDENTIFIER gives "Reserved keyword 'x' not allowed as
		// identifier".
		return (params == null || params.length == 0) ? message : MessageFormat.format(message, params);
	}

	public String getExample() {
		return example;
	}

	/**
	 * Gets the strict.
	 *
	 * @return the strict
	 */
	public boolean isStrict() {
		return isStrict;
	}

	/**
	 * Gets the id.
	 *
	 * @return the id
	 */
	public String getID() {
		return kind.getKindID();
	}
}
