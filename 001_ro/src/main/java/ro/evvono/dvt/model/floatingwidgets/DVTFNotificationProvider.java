/*
 * Abstract base with no state of its own; each concrete subclass must supply a model manager and a
 * language kind.
 */
package ro.evvono.dvt.model.floatingwidgets;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.model.DVTModelManager;

abstract public class DVTFNotificationProvider {
  abstract protected DVTModelManager getModelManager();

  abstract protected LanguageKind getLanguageKind();
}
