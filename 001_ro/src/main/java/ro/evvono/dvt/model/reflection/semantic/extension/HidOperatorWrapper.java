/*
 * Pairs a HidOperator with the parser path it was found under; since the constructor is protected,
 * callers use the static of factory.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.ParserPath;

public class HidOperatorWrapper extends HidObjectWrapper<HidOperator> {

	protected HidOperatorWrapper(HidOperator object, ParserPath parserPath) {
		super(object, parserPath);
	}

	public static HidOperatorWrapper of(HidOperator object, ParserPath parserPath) {
		return new HidOperatorWrapper(object, parserPath);
	}

}
