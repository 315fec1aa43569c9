/*
 * Picks the template for a Vlog insert. While a build is running, the template comes from
 * SnippetsManager; otherwise it comes from the bundled defaults loaded by the parent class. A
 * snippet whose evaluation fails is marked broken, and from then on createTemplate uses the
 * default snippet body in its place. When an evaluation error occurs, the default body is
 * evaluated in a new context, and its buffer replaces the failed result.
 */
package ro.evvono.vlogdt.ui.views.templates;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateBuffer;
import org.eclipse.jface.text.templates.TemplateException;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.contentAssist.SnippetsManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTStartupConstants;

public abstract class VlogBaseTemplateInserter extends VlogBaseTemplateInserterCommon
{

  /**
   * Constructor with config.
   *
   * @param config
   */
  protected VlogBaseTemplateInserter(VlogBaseTemplateConfig<?> config)
  {
    super(config);
  }

  /**
   * Create the template to apply specific Vlog code.
   *
   * @see ro.evvono.vlogdt.ui.views.templates.VlogBaseTemplateInserterCommon#createTemplate()
   */
  @Override
  protected Template createTemplate()
  {
    // Outside a running build, the parent's bundled template is used directly, bypassing this
    // class's own default handling.
    if (!DVTStartupConstants.buildRunning.get())
    {
      return super.createDefaultTemplate();
    }

    String snippetName = config.getPrefix();
    if (SnippetsManager.INSTANCE.isBroken(snippetName, LanguageKind.VLOG))
    {
      // A snippet already marked broken is not evaluated again; the default snippet body is used
      // instead.
      return createDefaultTemplate();
    }
    String templateBody = SnippetsManager.INSTANCE.getOrComputeSnippetBody(snippetName, LanguageKind.VLOG);
    if (templateBody == null)
    {
      // A null template makes expand return an empty string.
      return null;
    }
    return new Template(snippetName, "", "ro.evvono.vlogdt.templates.contextType.unknown", templateBody, true);
  }

  /**
   * Creates the template from the default snippet body.
   */
  @Override
  protected Template createDefaultTemplate()
  {
    if (!DVTStartupConstants.buildRunning.get())
    {
      return super.createDefaultTemplate();
    }

    String snippetName = config.getPrefix();
    String templateBody = SnippetsManager.INSTANCE.getDefaultSnippetBody(snippetName, LanguageKind.VLOG);
    if (templateBody == null)
    {
      return null;
    }
    return new Template(snippetName, "", "ro.evvono.vlogdt.templates.contextType.unknown", templateBody, true);
  }

  @Override
  protected TemplateBuffer onEvaluationError(Exception exc)
  {
    if (!DVTStartupConstants.buildRunning.get())
    {
      return super.onEvaluationError(exc);
    }

    DVTLogger.INSTANCE.logError(exc);
    // The snippet is marked broken before the fallback, so later createTemplate calls skip it
    // straight away.
    SnippetsManager.INSTANCE.addBroken(config.getPrefix(), LanguageKind.VLOG);
    Template defaultTemplate = createDefaultTemplate();
    if (defaultTemplate == null)
    {
      return null;
    }
    try
    {
      // If the default body also fails, the error is logged and null is returned, which expand
      // turns into an empty string.
      return createContext().evaluate(defaultTemplate);
    }
    catch (BadLocationException | TemplateException e)
    {
      DVTLogger.INSTANCE.logError(e);
      return null;
    }
  }
}
