/*
 * Records a file whose parse was skipped, as kind 3, with its path and a reason code, IGNORED or
 * NO_CHANGE.
 */
package ro.evvono.msdldt.parser;

import ro.evvono.dvt.model.reflection.ParserPath;

public class MSDLSkipInfo implements IParsingInfo {

	public static final int IGNORED = 0;
	public static final int NO_CHANGE = 1;

	private ParserPath parserPath;

	private int reason;

	public MSDLSkipInfo(ParserPath parserPath, int reason) {
		this.parserPath = parserPath;
		this.reason = reason;
	}

	public final int getKind() {
		return 3;
	}

	public int getReason() {
		return reason;
	}

	public final ParserPath getParserPath() {
		return parserPath;
	}
}
