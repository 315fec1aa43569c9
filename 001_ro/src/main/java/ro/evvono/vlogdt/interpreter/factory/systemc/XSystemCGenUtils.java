/*
 * Renders a FreeMarker template, found on the classpath relative to this interface, with the given
 * model and returns the output as a string.
 */
package ro.evvono.vlogdt.interpreter.factory.systemc;

import freemarker.template.Configuration;
import freemarker.template.Template;

import java.io.StringWriter;
import java.util.Map;

import ro.evvono.dvt.startup.core.DVTLogger;

public interface XSystemCGenUtils {

	static String render(String template, Map<String, ?> model) {
		try {
			Configuration conf = new Configuration();
			// An empty base path resolves template names against this interface's own package.
			conf.setClassForTemplateLoading(XSystemCGenUtils.class, "");
			Template templ = conf.getTemplate(template);
			StringWriter strWr = new StringWriter();
			templ.process(model, strWr);
			return strWr.toString();
		} catch (Exception t) {
			DVTLogger.INSTANCE.logError(t);
		}
		return "<Error when using "+ template + ">";
	}

}
