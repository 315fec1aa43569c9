package ro.evvono.dvt.main.messageTracer.obfuscator;

/** This interface is used as a contract for all the transformations that are applied over the
 * contents of a message.<br>
 * <p>
 * Each instance of this class should take a {@link String} representing some data, process it
 * removing any possible sensitive information and then return it as it is or after performing some
 * modifications over it, basically as a {@link java.util.function.Function}.<br>
 * <p>
 * <u>Note:</u> examples of method names:
 * <ul>
 * <li>notification methods:
 * <ul>
 * <li>"windows/logMessage"
 * <li>"initialized"
 * </ul>
 * <li>request methods:<br>
 * <ul>
 * <li>"initialize"
 * <li>"textDocument/didOpen"
 * </ul>
 * </ul>
 *
 */
public interface Obfuscator {

	String transform(String method, String data, boolean getsProcessed);

}
