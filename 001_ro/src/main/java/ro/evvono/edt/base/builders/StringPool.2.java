package ro.evvono.edt.base.builders;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.etools.eparser.IStringPool;

/**
 * String pool implementation
 */
public class StringPool implements IStringPool {

	/**
	 * {@inheritDoc}
	 * @see ro.evvono.etools.eparser.IStringPool#intern(java.lang.String)
	 */
	@Override
	public String intern(String s) {
		// Interning goes through DVTStringUtil, so the parser shares its interned strings with the
		// rest of the tool.
		return DVTStringUtil.intern(s);
	}	
}
