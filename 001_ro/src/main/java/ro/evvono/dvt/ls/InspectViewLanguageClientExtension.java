package ro.evvono.dvt.ls;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;

import ro.evvono.dvt.ls.extendedDataTypes.UpdateInspectViewContentParams;
import ro.evvono.dvt.main.messageTracer.Tracer;

/**
 * Server-to-client notification; the string matches UPDATE_INSPECT_VIEW_CONTENT in LCMessageType.
 */
public interface InspectViewLanguageClientExtension {
  /**
   * Tracer marks this message for the message tracer.
   */
  @Tracer
  @JsonNotification("dvt/inspectView/updateContent")
  void updateInspectViewContent(UpdateInspectViewContentParams params);
}
