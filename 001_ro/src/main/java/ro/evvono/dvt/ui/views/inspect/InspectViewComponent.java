/*
 * The component behind the inspect view: it resolves an incoming event and pushes editor content
 * to InspectViewManager. applyEvent resolves the event through the base class, and a null result
 * ends processing, with a completion callback to the client in test mode. Otherwise the current
 * input's text is converted for the event's language, or empty content is sent when there is no
 * text. preProcess attaches the problems at the cursor to editor events, and to file events not
 * selected from a view part.
 */
package ro.evvono.dvt.ui.views.inspect;

import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.build.WorkspaceMetadataUtils;
import ro.evvono.dvt.ls.extendedDataTypes.InspectViewEditorContent;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateInspectViewContentParams;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;

public class InspectViewComponent extends InspectViewComponentCommon
{
	public InspectViewComponent() {
		super(null, 0L);
	}
	
	private void updateEditorContent(final InspectViewUpdateEvent event) {
		InspectViewUpdateEventCommon.TYPE eventType = event.getType();

		// When input is null or its text is null or empty, this sends the same all-null content
		// that clearView sends, together with whatever problems the event carries.
		if ((input == null) || (input.getText() == null) || input.getText().isEmpty()) {
			UpdateInspectViewContentParams params = new UpdateInspectViewContentParams(new InspectViewEditorContent(true, null, null, null, null, null), event.getEditorContents());
			InspectViewManager.INSTANCE.updateInspectContent(params);
		} else {
			// Maps the event's language kind back to a language name through the inverse map; a
			// kind missing from the map gives null.
			String language = WorkspaceMetadataUtils.LANGUAGE_TO_LANGUAGE_KIND_MAP.inverse().get(event.getLanguage());
			
			/* if type is file, just set yaml */
			if (eventType == InspectViewUpdateEventCommon.TYPE.FILE) {
				// File inputs are shown as yaml, whatever the file's own language is.
				language = "yaml";
			}
			InspectViewEditorContent content = InspectViewUtils.INSTANCE.convertInspectInputToInspectEditorContent(language, input);
			UpdateInspectViewContentParams params = new UpdateInspectViewContentParams(content, event.getEditorContents());
			InspectViewManager.INSTANCE.updateInspectContent(params);
		}
	}

	@Override
	protected void applyEvent(InspectViewUpdateEvent event) {
		InspectViewUpdateEvent resolved = resolveEvent(event);		
		
		if (resolved == null) {
			// In test mode, the client is still told that the update completed, even though no
			// content is sent.
			if (TestHelper.isTestMode()) {
				LClient.INSTANCE.run((extension) -> extension.testUpdateInspectContentComplete());
			}
			return;
		}
		updateEditorContent(resolved);
	}

	@Override
	protected void clearView()
	{
		// Unlike the empty-input case in updateEditorContent, this passes null instead of the
		// event's problems.
		UpdateInspectViewContentParams params = new UpdateInspectViewContentParams(new InspectViewEditorContent(true, null, null, null, null, null), null);
		InspectViewManager.INSTANCE.updateInspectContent(params);
	}
	
	@Override
	protected void preProcess(InspectViewUpdateEvent event)
	{
		/* Refresh problems only when the event is coming from the Editor. */
		InspectViewUpdateEventCommon.TYPE eventType = event.getType();
		// Problems are refreshed for editor events, and for file events that have no selection or
		// whose selection did not come from a view part. Other events keep whatever editor
		// contents they already carry.
		if ((eventType == InspectViewUpdateEventCommon.TYPE.EDITOR) || ((eventType == InspectViewUpdateEventCommon.TYPE.FILE) && ((event.getSelection() == null) || !(event.getSelection().getSource() instanceof ViewPart)))) {
			event.setEditorContents(InspectViewUtils.INSTANCE.collectProblemsAtCursor());
		}
	}
}
