/*
 * Specializes HidObjectWrapper for a Hid paired with a ParserPath; instances come only from of,
 * since the constructor is private.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.ParserPath;

public class HidWrapper extends HidObjectWrapper<Hid> {

	private HidWrapper(Hid object, ParserPath parserPath) {
		super(object, parserPath);
	}

	public static HidWrapper of(Hid object, ParserPath parserPath) {		
		return new HidWrapper(object, parserPath);
	}

}
