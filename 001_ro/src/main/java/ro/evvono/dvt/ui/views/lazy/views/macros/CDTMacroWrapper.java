package ro.evvono.dvt.ui.views.lazy.views.macros;

import java.util.HashMap;
import java.util.Map;

/**
 * A C/C++ macro of the CDT index in the macros view, with extra values for its columns (the
 * expansion).
 */
public class CDTMacroWrapper {

	private final Object fRfElement;
	private Map<Object, Object> fAdditionalInfo;

	public CDTMacroWrapper(Object rfElement) {
		fRfElement = rfElement;
	}

	/**
	 * @return the macro, as the CDT index gives it
	 */
	public Object getRfElement() {
		return fRfElement;
	}

	@SuppressWarnings("unchecked")
	public <V> V getAdditionalInfo(Object key) {
		// Unchecked cast: the caller picks V, and a wrong type fails only where the value is used.
		return fAdditionalInfo == null ? null : (V) fAdditionalInfo.get(key);
	}

	public void setAdditionalInfo(Object key, Object value) {
		// The map is made on the first put, so a wrapper with no extra values holds no map.
		if (fAdditionalInfo == null) {
			fAdditionalInfo = new HashMap<>();
		}
		fAdditionalInfo.put(key, value);
	}

	@Override
	public String toString() {
		return String.valueOf(fRfElement);
	}
}
