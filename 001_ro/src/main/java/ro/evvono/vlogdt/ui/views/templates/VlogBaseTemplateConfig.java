package ro.evvono.vlogdt.ui.views.templates;

import ro.evvono.dvt.startup.core.DVTStartupConstants;

/**
 * Configuration for templates manipulating Vlog code.
 * 
 * @param <T>
 *            Specific configuration class. Allows this level to return specific types based on polymorphism.
 */
public abstract class VlogBaseTemplateConfig<T extends VlogBaseTemplateConfig<T>> extends VlogBaseTemplateConfigCommon<T>
{

  @Override
  protected String expandText(String text, boolean escape)
  {
    // Dollar signs are escaped only when escaping is requested and the startup build flag is set;
    // otherwise the text is passed on unchanged.
    return DVTStartupConstants.buildRunning.get() && escape ? escapeDollars(text) : text;
  }
}
