package ro.evvono.vlogdt.linter.generate.ruleset.editor;

import freemarker.cache.TemplateLoader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import ro.evvono.dvt.utils.JarUtils;

/**
 * Loads FreeMarker templates as class-path resources found relative to RulesetEditorGenerator, not
 * from the file system.
 */
public class RulesetEditorTemplateLoader implements TemplateLoader {

	/**
	 * Find the template.
	 *
	 * @param name
	 *            - The templates' name.
	 * @return the template.
	 */
	@Override
	public Object findTemplateSource(String name) throws IOException {
		try {
			// The leading slash makes the name absolute, so template names are given without one.
			InputStream fileStream = JarUtils.getResourceStream("/" + name, RulesetEditorGenerator.class);
			return fileStream;
		} catch (Exception e) {
			// Any lookup failure returns null, which FreeMarker treats as a missing template.
			return null;
		}
	}

	@Override
	public long getLastModified(Object templateSource) {
		// -1 reports an unknown modification time to FreeMarker.
		return -1;
	}

	/**
	 * Returns the template reader.
	 *
	 * @param templateSource
	 *            - InputStream of the template resource
	 * @param encoding
	 *            - the character encoding to use; ignored by this method.
	 * @return the template reader.
	 */
	@Override
	public Reader getReader(Object templateSource, String encoding) throws IOException {
		if (!(templateSource instanceof InputStream))
			throw new IllegalArgumentException("templateSource wasn't a File, but a: "
					+ templateSource.getClass().getName());
		// No charset is given, so the platform default is used and the encoding argument has no
		// effect.
		return new BufferedReader(new InputStreamReader(new BufferedInputStream((InputStream) templateSource)));
	}

	/**
	 * Do nothing.
	 *
	 * @param templateSource
	 *            the templates InputStream.
	 */
	@Override
	public void closeTemplateSource(Object templateSource) {
	}
}
