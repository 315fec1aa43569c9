/*
 * Carries only a parser path and reports the fixed index 3, with no syntax, mode or problem data.
 */
package ro.evvono.vhdldt.parser;

import ro.evvono.dvt.model.reflection.ParserPath;

public class VhdlSkipInfo implements IParsingInfo {
	private ParserPath path;

	/**
	 * Constructor of the skip info class
	 */
	public VhdlSkipInfo(ParserPath path) {
		this.path = path;
	}

	@Override
	public final int getIndex() {
		return 3;
	}

	public final ParserPath getPath() {
		return path;
	}
}
