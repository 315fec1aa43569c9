/*
 * Renders a FreeMarker template against the generator object itself, with the template file name
 * supplied by the subclass. The output goes either to a string or to a file inside a ".dvt"
 * subdirectory of a given folder. Each render builds a fresh configuration and template. Errors
 * are logged rather than thrown.
 */
package ro.evvono.dvt.utils.buildconfig;

import freemarker.ext.beans.BeansWrapper;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;

import ro.evvono.dvt.startup.core.DVTLogger;

public abstract class BuildConfigGenerator {
   /**
    * Rebuilds the whole configuration on every call, with an update delay of 0, and loads
    * templates as class-path resources through this class.
    */
   private Template createTemplate() throws IOException {
      BeansWrapper beansWrapper = new BeansWrapper();
      beansWrapper.setSimpleMapWrapper(true);
      Configuration cfg = new Configuration();
      cfg.setTemplateUpdateDelay(0);
      cfg.setObjectWrapper(beansWrapper);
      cfg.setClassForTemplateLoading(BuildConfigGenerator.class, "");
      return cfg.getTemplate(getTemplateFileName());
   }

   public String getContent() {
      try (StringWriter writer = new StringWriter()) {
         Template template = createTemplate();
         // The generator itself is the data model, so the template reads the subclass's public
         // getters as properties.
         template.process(this, writer);
         return writer.toString();
      } catch (IOException | TemplateException e) {
         DVTLogger.INSTANCE.logError(e);
      }
      // Reached only after a logged failure, so callers get an empty string rather than null.
      return "";
   }

   public void writeFile(File parent, String fileName) {
      try {
         File dvtdir = new File(parent, ".dvt");
         if (!dvtdir.exists()) {
            // The mkdir result is ignored; if the directory cannot be made, opening the file below
            // throws an IOException, which is then logged.
            dvtdir.mkdir();
         }

         File buildPssFile = new File(dvtdir, fileName);
         // FileWriter replaces any existing file of that name, and the writer is closed even when
         // template processing fails.
         try (
               Writer fileWriter = new BufferedWriter(new FileWriter(buildPssFile))) {
            Template template = createTemplate();
            template.process(this, fileWriter);
         }
      } catch (TemplateException | IOException e) {
         DVTLogger.INSTANCE.logError(e);
      }
   }

   public abstract String getTemplateFileName();
}
