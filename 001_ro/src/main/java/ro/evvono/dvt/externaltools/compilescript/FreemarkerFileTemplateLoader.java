package ro.evvono.dvt.externaltools.compilescript;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import freemarker.cache.TemplateLoader;

/**
 * Freemarker template loader whose template names are file system paths (absolute, or relative to
 * the working directory), so a template can be taken from anywhere on disk.
 */
public class FreemarkerFileTemplateLoader implements TemplateLoader
{
	public Object findTemplateSource(String name) throws IOException
	{
		// A relative name resolves against the process working directory.
		File file = new File(name);
		if (!file.isFile())
		{
			// Freemarker normalizes template names and drops the leading slash of an absolute path.
			file = new File(File.separator + name);
		}
		// Returning null tells Freemarker that no such template exists.
		return file.isFile() ? file : null;
	}

	public long getLastModified(Object templateSource)
	{
		// java.io.File reports 0 once the file is gone.
		return ((File) templateSource).lastModified();
	}

	public Reader getReader(Object templateSource, String encoding) throws IOException
	{
		// When Freemarker gives no encoding, the platform default charset is used. An unknown
		// encoding name throws an unchecked exception.
		Charset charset = encoding != null ? Charset.forName(encoding) : Charset.defaultCharset();
		return new InputStreamReader(new FileInputStream((File) templateSource), charset);
	}

	public void closeTemplateSource(Object templateSource) throws IOException
	{
		// nothing kept open: each reader is closed by freemarker
	}
}
