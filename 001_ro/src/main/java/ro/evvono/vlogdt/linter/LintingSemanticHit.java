/*
 * Holds one semantic lint finding: parser path, name, line and CheckStatus. These are set in the
 * constructor and only read afterwards, since there are no setters.
 */
package ro.evvono.vlogdt.linter;

import ro.evvono.dvt.model.reflection.ParserPath;

public class LintingSemanticHit {

	private ParserPath path;
	private String name;
	private int line;
	private CheckStatus status;

	public LintingSemanticHit(ParserPath path, String name, int line, CheckStatus status) {
		this.path = path;
		this.name = name;
		this.line = line;
		this.status = status;
	}

	public ParserPath getPath() {
		return path;
	}

	public String getName() {
		return name;
	}

	public int getLine() {
		return line;
	}

	public CheckStatus getStatus() {
		return status;
	}
}
