package ro.evvono.dvt.main.messageTracer.obfuscator;

/** {@link Obfuscator} that simply returns the input as it is. Used when the contents of the message
 * should not be obfuscated. */
public class NoOpObfuscator implements Obfuscator {

	/**
	 * The input is returned as is, whatever the method or flag.
	 */
	@Override
	public String transform(String method, String json, boolean obfuscationEnabled) {
		return json;
	}

}
