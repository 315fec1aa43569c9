/*
 * Dirty-resource subtype that adds nothing and only hands its dirty reason to the parent
 * constructor.
 */
package ro.evvono.dvt.model.floatingwidgets;

public class FDirtyScriptingEditorResource extends FNotificationDirtyResource {

  public FDirtyScriptingEditorResource(FNotificationDirtyReason dirtyReason) {
    super( dirtyReason);
  }

}
