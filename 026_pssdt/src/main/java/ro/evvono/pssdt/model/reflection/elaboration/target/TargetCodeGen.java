/*
 * Renders a FreeMarker template into a string for a given data model, through the single INSTANCE
 * of this enum. getContent builds a fresh configuration on every call and takes the template from
 * the classpath beside this class, or from a file under an external directory when one is given.
 */
package ro.evvono.pssdt.model.reflection.elaboration.target;

import freemarker.ext.beans.BeansWrapperBuilder;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import org.eclipse.core.runtime.IPath;

import ro.evvono.dvt.externaltools.compilescript.FreemarkerFileTemplateLoader;

public enum TargetCodeGen {
	INSTANCE;
	
	private Template getTemplate(String templateFileName, IPath externTemplateDirLocation) throws IOException{
		/*Freemarker configuration*/
		BeansWrapperBuilder wrapperBuilder = new BeansWrapperBuilder(freemarker.template.Configuration.VERSION_2_3_26);
		// Simple map wrapping exposes Java maps to templates as plain hashes.
		wrapperBuilder.setSimpleMapWrapper(true);
		Configuration freeMarkerConfig = new Configuration(freemarker.template.Configuration.VERSION_2_3_26);
		freeMarkerConfig.setObjectWrapper(wrapperBuilder.build());
		// Without this, FreeMarker would first try locale-suffixed variants such as name_en_US
		// before the exact file name.
		freeMarkerConfig.setLocalizedLookup(false);
		
		if (externTemplateDirLocation == null) {
			// Templates are located in the same directory as the class
			freeMarkerConfig.setClassForTemplateLoading(TargetCodeGen.class, "");
			return freeMarkerConfig.getTemplate(templateFileName);
		} else {
			IPath filePath = externTemplateDirLocation.append(templateFileName);
			freeMarkerConfig.setTemplateLoader(new FreemarkerFileTemplateLoader());
			// The full OS path string serves as the template name, so resolving it is left to
			// FreemarkerFileTemplateLoader.
			return freeMarkerConfig.getTemplate(filePath.toOSString());
		}
	}
	
	public String getContent(String templateFileName, IPath externTemplateDirLocation, Object dataModel) throws TemplateException, IOException {
		Writer out = new StringWriter();
		// The output is buffered in memory; closing a StringWriter has no effect, so toString
		// still returns the rendered text.
		getTemplate(templateFileName, externTemplateDirLocation).process(dataModel, out);
		out.close();
		return out.toString();
	}
}
