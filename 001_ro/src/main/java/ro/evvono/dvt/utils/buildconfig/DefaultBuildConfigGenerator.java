/*
 * Fixes the template to default.build.ftl and leaves the boolean flags to subclasses; the template
 * reads the flags as properties of the model.
 */
package ro.evvono.dvt.utils.buildconfig;

public abstract class DefaultBuildConfigGenerator extends BuildConfigGenerator {
   private static final String TEMPLATE_FILE_NAME = "default.build.ftl";

   @Override
   public String getTemplateFileName() {
      return TEMPLATE_FILE_NAME;
   }

   public abstract boolean isSLN();
   public abstract boolean isAutoconfig();
   public abstract boolean isMSDL();
   public abstract boolean isPSS();
   public abstract boolean isVlog();
   public abstract boolean isVhdl();
   public abstract boolean isE();
}
