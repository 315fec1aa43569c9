/*
 * Turns a VLOG smart-copy model object into source text by running a FreeMarker template over it,
 * and optionally formatting the result as Verilog. translate first checks its arguments and that
 * the identity's language is VLOG. It then builds a Configuration through createConfiguration,
 * picks the template with getTemplateName and renders the object under the name "root". Any
 * failure is logged and gives a null result. The finally block always closes the writer and the
 * CharBufferCacher instance.
 */
package ro.evvono.vlogdt.ui.smartcopy;

import freemarker.template.Configuration;
import freemarker.template.SimpleHash;
import freemarker.template.Template;

import java.io.StringWriter;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.externaltools.compilescript.FreemarkerFileTemplateLoader;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.smartcopy.ISmartCopyConstants;
import ro.evvono.dvt.ui.smartcopy.ISmartCopyTranslater;
import ro.evvono.dvt.ui.smartcopy.IllegalTranslateException;
import ro.evvono.dvt.ui.smartcopy.SmartCopyIdentity;
import ro.evvono.dvt.ui.smartcopy.SmartCopyUtilsCommon;
import ro.evvono.dvt.ui.smartcopy.model.ISCObject;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vlogdt.model.reflection.util.CharBufferCacher;
import ro.evvono.vlogdt.ui.editor.VlogSourceViewerConfiguration;

/**
 * SmartCopy translater for VLOG. Translates a copy.
 */
public class SmartCopyTranslater implements ISmartCopyTranslater {
  /**
   * {@inheritDoc}
   */
  @Override
  public LanguageKind getLanguageKind() {
    return LanguageKind.VLOG;
  }

  /********************************************************************
   * Helpers
   ********************************************************************/

  private static void throwIllegalTranslate() {
    throw new IllegalTranslateException();
  }

  /**
   * Varargs wrapper so a single call can check every required argument at once.
   */
  private static void requireNonNull(final Object... objs) {
    SmartCopyUtilsCommon.validateNoNullArgs(objs);
  }

  /********************************************************************
   * Public
   ********************************************************************/

  /**
   * {@inheritDoc}
   */
  @Override
  public String translate(final SmartCopyIdentity smartCopyIdentity, final LanguageKind targetLang, final ISCObject object,
          final boolean format) {
    // Declared outside the try so the finally block can reach it; it is still null if a failure
    // happens before the writer is created.
    StringWriter writer = null;
    try {
      requireNonNull(smartCopyIdentity, targetLang, object);

      // only the language of this translater is supported
      if (smartCopyIdentity.languageKind != getLanguageKind()) {
        // The exception thrown here is caught by the catch below, so an identity for another
        // language ends in a logged error and a null return rather than a thrown exception.
        throwIllegalTranslate();
      }

      // configuration
      Configuration c = createConfiguration(smartCopyIdentity);

      // template
      Template template = c.getTemplate(getTemplateName(smartCopyIdentity));

      // translate
      writer = new StringWriter();
      SimpleHash h = new SimpleHash();
      // Templates reach the model object only through the key "root".
      h.put("root", object);
      template.process(h, writer);

      // use writer content
      String result = writer.toString();

      // if don't format, leave
      if (!format) {
        // The unformatted rendering is returned as is, but the finally block still runs.
        return result;
      }

      // format using the Verilog source viewer configuration
      result = Utils.formatText(() -> new VlogSourceViewerConfiguration(null, false), result, null, "", true);

      // A null from the formatter counts as a failure, so it is logged and the method returns
      // null.
      if (result == null) {
        throwIllegalTranslate();
      }

      return result;
    } catch (Exception e) {
      // Every exception is swallowed here, so callers must be ready for null.
      DVTLogger.INSTANCE.logError(e);
      return null;
    } finally {
      DVTUtilsCommon.INSTANCE.closeClosable(writer);
      // Runs after every translation, whether it succeeded or failed.
      CharBufferCacher.getInstance().close();
    }
  }

  /**
   * Returns the template name for the given identity.
   */
  public String getTemplateName(final SmartCopyIdentity scId) {
    requireNonNull(scId);
    String result = SmartCopyUtilsCommon.getTemplateFileName(scId);

    // This is a public method, so callers other than translate get the IllegalTranslateException
    // directly instead of a null.
    if (result == null) {
      throwIllegalTranslate();
    }

    return result;
  }

  /********************************************************************
   * Private
   ********************************************************************/

  private Configuration createConfiguration(final SmartCopyIdentity smartCopyIdentity) {
    // from file template
    if (smartCopyIdentity.operation == ISmartCopyConstants.SmartCopyOperation.PASTE_FROM_TEMPLATE) {
      // Paste-from-template uses a file loader and adds no auto-imports, so its templates cannot
      // rely on the "common" or "vlog" namespaces.
      Configuration c = new Configuration();
      c.setTemplateLoader(new FreemarkerFileTemplateLoader());
      return c;
    }

    // normal configuration
    Configuration c = new Configuration();
    c.setTemplateLoader(new SmartCopyTemplateLoader());
    // add imports
    c.addAutoImport("common", "_dvt_freemarkers_common_library.ftl");
    c.addAutoImport("vlog", "_dvt_freemarkers_vlog_library.ftl");

    return c;
  }
}
