/*
 * Declares the client-side notification the server uses to push new inspect view content, under
 * the same string as LCMessageType.UPDATE_INSPECT_VIEW_CONTENT; the method also carries @Tracer.
 */
package ro.evvono.dvt.ls;

import org.eclipse.lsp4j.jsonrpc.services.JsonNotification;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateInspectViewContentParams;
import ro.evvono.dvt.main.messageTracer.Tracer;

public interface InspectViewLanguageClientExtension {

	
        @Tracer
	@JsonNotification("dvt/inspectView/updateContent")
	public void updateInspectViewContent(UpdateInspectViewContentParams params);
}
