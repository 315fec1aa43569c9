package ro.evvono.vlogdt.linter.generate.doc;

import freemarker.cache.TemplateLoader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import ro.evvono.dvt.utils.JarUtils;

/**
 *         Custom TemplateLoader class for finding the template in the current jar.
 */
public class LinterDocTemplateLoader implements TemplateLoader {
    @Override
    public Object findTemplateSource(String name) throws IOException {
        try {
            // FreeMarker passes the name without a leading slash, so one is added to make it a
            // jar-absolute resource path.
            return JarUtils.getResourceStream("/" + name, LinterDocGenerator.class);
        } catch (Exception ignore) {
            // FreeMarker expects null when the template cannot be found
            return null;
        }
    }

    @Override
    public long getLastModified(Object templateSource) {
        // -1 tells FreeMarker the modification time is unknown, so cached templates are never
        // treated as changed.
        return -1;
    }

    @Override
    public Reader getReader(Object templateSource, String encoding) throws IOException {
        // the source is the stream opened in findTemplateSource
        if (templateSource instanceof InputStream) {
            // No charset is given, so the platform default is used and the encoding argument is
            // ignored.
            return new BufferedReader(new InputStreamReader(new BufferedInputStream((InputStream) templateSource)));
        } else {
            throw new IllegalArgumentException("templateSource wasn't a File, but a: " + templateSource.getClass().getName());
        }
    }

    /**
     * Nothing is closed here; the stream is only released through the reader returned by
     * getReader.
     */
    @Override
    public void closeTemplateSource(Object templateSource) throws IOException {
    }
}
