package ro.evvono.vlogdt.ui.refactor.scripts;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and writes a refactoring script file:
 *
 * <pre>
 * &lt;refactor-script version="1" name="..."&gt; exceptions and items &lt;/refactor-script&gt;
 * </pre>
 *
 * {@link #newParser(URL, boolean)} gives the parser of the file's version.
 */
public abstract class RefactorScriptXMLParser {

	/**
	 * Finds the version attribute of the first refactor-script tag. The whitespace before
	 * "version" keeps an attribute that merely ends in "version" from matching.
	 */
	private static final Pattern VERSION_PATTERN = Pattern.compile("<refactor-script[^>]*?\\sversion=\"([^\"]*)\"");

	private final URL fFile;

	private boolean fBuiltIn;

	protected RefactorScriptXMLParser(URL file) {
		fFile = file;
	}

	/**
	 * The parser for the version written in the script; a script without a version is taken as
	 * version 1.
	 *
	 * @param builtIn
	 *            whether the script is one shipped with the program rather than one of the user's
	 * @throws RefactorScriptValidationException
	 *             for a version this program does not know
	 */
	public static RefactorScriptXMLParser newParser(URL url, boolean builtIn)
			throws IOException, RefactorScriptValidationException {
		// Version 1 is the default for a script whose tag has no version attribute.
		String version = RefactorScriptXMLParser1.VERSION_ID;
		try (InputStream in = url.openStream()) {
			// The stream is read whole and closed here only to find the version.
			Matcher matcher = VERSION_PATTERN.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			if (matcher.find()) {
				version = matcher.group(1);
			}
		}
		// Any version but the one known is refused.
		if (!RefactorScriptXMLParser1.VERSION_ID.equals(version)) {
			throw new RefactorScriptValidationException("Unsupported refactor script version " + version + " in " + url);
		}
		RefactorScriptXMLParser parser = new RefactorScriptXMLParser1(url);
		// fBuiltIn is set only here, so a parser made any other way reports false.
		parser.fBuiltIn = builtIn;
		return parser;
	}

	public URL getFile() {
		return fFile;
	}

	public boolean isBuiltIn() {
		return fBuiltIn;
	}

	public abstract RefactorScript load() throws Exception;

	public abstract void save(RefactorScript script) throws Exception;
}
