/*
 * A singleton inspect view that takes update events from the common dispatcher and sends content
 * to InspectViewManager. BROWSER_DIAGRAM events are turned here into SVG content, together with
 * the cursor location and the problems at the cursor; every other event goes to the
 * InspectViewComponent that register creates. register must run before dispatching, so that the
 * view is in the shared set and has a component. Each eager-message request goes through its
 * switch's default branch, and setActive and setVisible write the same flag.
 */
package ro.evvono.dvt.ui.views.inspect;

import com.google.gson.JsonObject;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.script.ScriptException;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Location;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.ui.part.ViewPart;

import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramPayload;
import ro.evvono.dvt.diagrams.mermaid.MermaidPayload;
import ro.evvono.dvt.diagrams.wavedrom.WaveDromManager;
import ro.evvono.dvt.diagrams.wavedrom.Wavedrom;
import ro.evvono.dvt.diagrams.wavedrom.WavedromPayload;
import ro.evvono.dvt.ls.LSDocumentManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.EagerViewMessage;
import ro.evvono.dvt.ls.extendedDataTypes.InspectViewSVGContent;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateInspectViewContentParams;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IEagerView;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;

public class InspectView extends InspectViewCommon implements IEagerView
{
	private static InspectView instance;
	private static final Object lock = new Object();
	/**
	 * Shared by setActive/isActive and setVisible/isVisible, so either setter changes the answer
	 * of both getters.
	 */
	private boolean visible;
	/**
	 * Holds the filtered state that setFiltered writes and isFiltered reads.
	 */
	private boolean focused;
	
	public static InspectView getInstance()
	{
		if (instance == null)
		{
			synchronized (lock)
			{
				instance = new InspectView();
			}
		}
		return instance;
	}
	
	public static boolean isEnabled()
	{
		return true;
	}
	
	/**
	 * Must run before events reach this view. It adds the view to the shared set that
	 * dispatchEvent walks, and creates the component that updateComponent forwards to; without it,
	 * updateComponent would dereference a null component.
	 */
	public void register()
	{
		instances.add(this);
		component = new InspectViewComponent();
	}

	@Override
	protected void handleUpdate(InspectView view, InspectViewUpdateEvent event)
	{
	}

	@Override
	protected boolean shouldSkipView(InspectView view, InspectViewUpdateEvent event)
	{
		// We never skip the view, because we always handle it
		return false;
	}

	@Override
	protected boolean isDiagramEvent(InspectView view, InspectViewUpdateEvent event)
	{
		// Only BROWSER_DIAGRAM events take the diagram path in dispatchEvent.
		if (event.getType() == InspectViewUpdateEventCommon.TYPE.BROWSER_DIAGRAM)
		{
			return true;
		}
		return false;
	}
	
	@Override
	public void refresh() {
		
	}

	@Override
	protected void handleDiagramEvent(InspectView view, InspectViewUpdateEvent event)
	{
		String content = null;
		String type = null;
		String name = null;
		String filePath = null;
		JsonObject json = null;
		Location sourcePosition = null;
		final String fileUri = event.getFileUri();
		// The URI becomes a file path for the document lookup, and stays unchanged for the
		// Location sent along with the content.
		filePath = LSUtils.INSTANCE.convertFileURIToFilePath(fileUri);

		/* Get the document and the cursor position. */
		IDocument fileDocument = LSDocumentManager.INSTANCE.getDocument(filePath);
		Position cursorPosition = LSUtils.INSTANCE.convertOffsetToPosition(fileDocument, event.getOffset());
		// A zero-width range at the caret, marking where the diagram was requested.
		sourcePosition = new Location(fileUri, new Range(cursorPosition, cursorPosition));
		
		// Only bitfield payloads are rendered here and supply a header, a name and command
		// arguments. Wavedrom and mermaid payloads provide ready content and leave type, name and
		// json null.
		if (event.getPayload() instanceof BitFieldModel)
		{
			final BitFieldModel payload = (BitFieldModel) event.getPayload();
			try
			{
				content = Wavedrom.getInstance().renderBitfield(payload);
				type = payload.getDiagramHeader();
				name = payload.getName3();
				json = WaveDromManager.getInstance().buildBitFieldCommandArgs(filePath, payload, fileDocument, event.getOffset());
			}
			catch (NoSuchMethodException | ScriptException e)
			{
				// A rendering failure sends no content for this event.
				return;
			}
		}
		else if(event.getPayload() instanceof WavedromPayload) {
			final WavedromPayload payload = (WavedromPayload)event.getPayload();
			content = payload.getContent();
		}
		else if (event.getPayload() instanceof MermaidPayload) {
			final MermaidPayload payload = (MermaidPayload)event.getPayload();
			content = payload.getContent();
		}
		else
		{
			// Any other payload class throws, and dispatchEvent catches the exception and logs it.
			throw new IllegalStateException("Not a valid diagram type: " + event.getPayload().getClass());
		}
		
		
		// Content must be non-empty, and the payload must be a JavascriptDiagramPayload for the
		// cast below; otherwise nothing is sent.
		if (content == null || content.isEmpty() || !(event.getPayload() instanceof JavascriptDiagramPayload))
		{
			return;
		}
		
		JavascriptDiagramPayload diagramPayload = (JavascriptDiagramPayload) event.getPayload();
		// For wavedrom and mermaid, both content arguments are the same payload text; for a
		// bitfield, the first argument is the rendered output.
		InspectViewSVGContent contentData = new InspectViewSVGContent(content, diagramPayload.getContent(), sourcePosition, type, name, json);
		List problems;
		// Problems at the cursor are collected when there is no selection, or when its source is
		// not a view part; otherwise an empty list is sent.
		if ((event.getSelection() == null) || !(event.getSelection().getSource() instanceof ViewPart))
		{
			problems = InspectViewUtils.INSTANCE.collectProblemsAtCursor();
		}
		else
		{
			problems = new ArrayList<>();
		}
		UpdateInspectViewContentParams params = new UpdateInspectViewContentParams(contentData, problems);
		InspectViewManager.INSTANCE.updateInspectContent(params);
	}
	
	@Override
	protected void afterUpdate(InspectView view)
	{
		
	}
	
	@Override
	protected void updateComponent(InspectView view, InspectViewUpdateEvent event)
	{
		view.component.handleEvent(event);		
	}

	@Override
	public void handleEagerMessage(EagerViewMessage message)
	{
		EagerViewMessage.EagerViewRequestPayload data = message.getData();
		if (data == null)
		{
			return;
		}
		
		final String eventType = data.eventType;
		switch (eventType)
		{
		default:
			break;
		}
	}

	@Override
	public Object processEagerMessage(BooleanSupplier runLastJob, EagerViewMessage message)
	{
		// Any event type reaches the default branch, so a handled request answers with a map
		// holding "data" mapped to null.
		Map<String, Object> results = new LinkedTreeMap<>();
		// When runLastJob reports true, the request is dropped and null is returned before the
		// payload is read.
		if (runLastJob.getAsBoolean())
		{
			return null;
		}

		final EagerViewMessage.EagerViewRequestPayload data = message.getData();
		if (data == null)
		{
			return null;
		}
		final String eventType = data.eventType;
		switch (eventType)
		{
		default:
			results.put("data", null);
			return results;
		}
	}

	@Override
	public void setActive(boolean active)
	{
		this.visible = active;
	}

	@Override
	public boolean isActive() {
		return visible;
	}

	@Override
	public String getViewId()
	{
		return VIEW_ID;
	}
	
	/**
	 * The only kind this view declares; getViewKinds returns this shared set.
	 */
	public static final EnumSet<ViewKind> supportedKinds = EnumSet.of(ViewKind.NO_INFORMATION);

	@Override
	public EnumSet<ViewKind> getViewKinds()
	{
		return supportedKinds;
	}

	@Override
	public void setDataContainer(ViewDataContainer container)
	{
		
	}

	@Override
	public ViewDataContainer getDataContainer()
	{
		return null;
	}

	@Override
	public void onBuildEvent(BuildEvents result)
	{
		
	}

	@Override
	public void onCleanBuild()
	{
		
	}

	@Override
	public void setFiltered(boolean value)
	{
		this.focused = value;
	}

	@Override
	public boolean isFiltered()
	{
		return this.focused;
	}

	@Override
	public IProject getProject()
	{
		return null;
	}

	@Override
	public void createPartControl(org.eclipse.swt.widgets.Composite parent)
	{
	}

	@Override
	public void setFocus()
	{
	}

	@Override
	public void setVisible(boolean visible)
	{
		this.visible = visible;
	}

	@Override
	public boolean isVisible()
	{
		return visible;
	}
}
