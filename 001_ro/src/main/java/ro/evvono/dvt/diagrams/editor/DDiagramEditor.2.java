package ro.evvono.dvt.diagrams.editor;

import com.google.gson.JsonArray;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.ch.CHActionDiagram;
import ro.evvono.dvt.diagrams.ch.CHDiagram2;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.utils.CHConfig;
import ro.evvono.dvt.diagrams.design.DActionOnPortSchematicDiagram;
import ro.evvono.dvt.diagrams.design.DTopPathDiagram;
import ro.evvono.dvt.diagrams.fsm.editor.FSMTransitionTable;
import ro.evvono.dvt.diagrams.netlist.utils.NLConfig;
import ro.evvono.dvt.draw.DCanvas;
import ro.evvono.dvt.draw.obj.base.DObject;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.ls.LSConstants;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.breadcrumb.BreadcrumbManager;
import ro.evvono.dvt.ls.diagrams.DiagramsManager;
import ro.evvono.dvt.ls.diagrams.utils.DiagramsManagerUtils;
import ro.evvono.dvt.ls.diagrams.utils.IDiagramsManagerUtils;
import ro.evvono.dvt.ls.extendedDataTypes.UpdateBreadcrumbContext;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtils;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbUtilsCommon;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.vlogdt.ui.editor.VlogVHBreadcrumbUtils;

public class DDiagramEditor extends DDiagramEditorCommon {

	/**
	 * Both lists are notified on every selection change: the static list shared by all editors
	 * first, then this editor's own list.
	 */
	private final ListenerList[] selectionListeners2 = new ListenerList[] {
			globalSelectionListeners, selectionListeners
	};

	private JsonArray jsonState;
	private LanguageKind languageKind;

	/**
	 * The canvas, mouse manager and transition table must exist before init, because init loads
	 * the input, which refreshes and draws the diagram, and then registers the mouse manager on
	 * the canvas.
	 */
	public DDiagramEditor(DDiagramEditorInput input) {
		super();

		try {
			canvas = new DCanvas(null);
			mouseManager = new DMouseManager(this);
			jsonState = new JsonArray();
			transitionTable = new FSMTransitionTable(this);
			// Only ICH diagrams supply their own language kind. Every other diagram is treated as
			// VLOG.
			if (input.getDiagram() instanceof ICHDiagram) {
				this.languageKind = ((ICHDiagram) input.getDiagram()).getLanguageKind();
			} else {
				this.languageKind = LanguageKind.VLOG;
			}
			init(null, input);
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		loadInput(input);
		registerMouseManager();
	}

	@Override
	protected void setInput(IEditorInput input) {
		super.setInput(input);
		refreshDiagram();
	}

	/**
	 * Each missing piece (input, diagram kind, utilities or content) ends the refresh silently and
	 * leaves the previous drawing in place. After drawing, the breadcrumbs, transition table and
	 * mouse state are all brought in line with the new content.
	 */
	@Override
	public void refreshDiagram() {
		DDiagramEditorInput input = getDiagramInput();
		if (input == null)
			return;
		LSConstants.DiagramKinds diagramType = DiagramsManagerUtils.INSTANCE.getDiagramKindFromInstanceType(input.getDiagram());
		if (diagramType == null)
			return;
		IDiagramsManagerUtils diagramUtils = DiagramsManager.INSTANCE.getDiagramsManagerUtils(diagramType);
		if (diagramUtils == null)
			return;
		DObject diagram = diagramUtils.getDiagramContent(input.getDiagram(), this::drawObject);
		if (diagram == null)
			return;
		DObject[] focusObj = input.getFocusContributor()
				.getFocusedObjects(this, diagram);
		drawObjects(diagram, focusObj, 0);
		updateBreadcrumbs();
		configureTransitionTable(input);
		mouseManager.reset();
	}

	/**
	 * Diagrams are never saved, so there is nothing to do here.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	protected void notifySelection(Set<DSelectable> sel) {
		// Called with a null input this throws, so it must not be called before the input has been
		// set.
		selection = new DDiagramEditorSelection(getDiagramInput().getDiagram(), sel);

		// notify listeners

		SelectionChangedEvent event = new SelectionChangedEvent(this, selection);

		for (ListenerList l : selectionListeners2)
			for (Object listener : l.getListeners())
				if (listener != null)
					((ISelectionChangedListener) listener).selectionChanged(event);
	}

	public void setJsonState(JsonArray jsonState) {
		this.jsonState = jsonState;
	}

	public JsonArray getJsonState() {
		return jsonState;
	}

	@Override
	protected boolean isDrawEnabled() {
		return true;
	}

	public DObject getRootObject() {
		if (canvas == null)
			return null;
		return canvas.getContent();
	}

	/**
	 * Joins the trimmed description and label, each followed by a newline. For example,
	 * description " a " with label "b" gives "a\nb\n". A null root gives "".
	 */
	private String buildDescriptionText(DObject rootObject) {
		if (rootObject == null)
			return "";
		StringBuilder strB = new StringBuilder();
		String descText = rootObject.getDescription();
		if (descText != null)
			strB.append(descText.trim()).append('\n');

		String otherText = rootObject.getLabel();
		if (otherText != null)
			strB.append(otherText.trim()).append('\n');

		return strB.toString();
	}

	@Override
	protected void updateBreadcrumbs() {
		DDiagram diagram = getDiagramInput().getDiagram();
		if (!AbstractBreadcrumbUtilsCommon.isBreadcrumbDiagram(diagram))
			return;

		if (diagram instanceof DTopPathDiagram) {
			NLConfig config = ((DTopPathDiagram) diagram).getConfig();
			if (config == null)
				return;

			BreadcrumbInput dhBreadcrumbInput = config.getBreadcrumbInput();

			if (dhBreadcrumbInput == null)
				return;

			// Design-hierarchy breadcrumbs with no elements are skipped, whereas the
			// class-hierarchy branch below accepts an empty element list.
			if (dhBreadcrumbInput.getElements() == null || dhBreadcrumbInput.getElements()
					.isEmpty())
				return;

			setBreadcrumbInput(dhBreadcrumbInput, DHBreadcrumbViewer.class);
			BreadcrumbManager.INSTANCE.sendUpdateNotification(dhBreadcrumbInput,
					((DTopPathDiagram) diagram).getTopPath(),
					UpdateBreadcrumbContext.DESIGN_DIAGRAM_EDITOR);
		} else if (diagram instanceof CHDiagram2 || diagram instanceof CHActionDiagram) {
			CHConfig cfg = ((ICHDiagram) diagram).getConfig();
			if (cfg == null)
				return;

			BreadcrumbInput vhBreadcrumbInput = cfg.getBreadcrumbInput();

			if (vhBreadcrumbInput == null || vhBreadcrumbInput.getElements() == null)
				return;

			setBreadcrumbInput(vhBreadcrumbInput, VHBreadcrumbViewer.class);

			IDVTElementWrapper linkedElementWrapper = ((ICHDiagram) diagram).getElementWrapper();
			if (linkedElementWrapper == null)
				return;
			Object element = linkedElementWrapper.getRfElement();
			DDiagramEditorUtils.getInstance()
					.updateBreadcrumb(vhBreadcrumbInput, element, linkedElementWrapper.getLanguageKind());
		}
	}

	@Override
	protected void configureTransitionTable(DDiagramEditorInput input) {
		DTransitionTableContributor transitionTableContrib = input.getTransitionTableContributor();
		// A custom contributor supplies a new table whose visibility is taken from the preference
		// value as read. The default contributor keeps the table created in the constructor and
		// always shows it.
		if (transitionTableContrib != DTransitionTableContributor.defaultContributor) {
			transitionTable = transitionTableContrib.getTransitionTable(this);
			transitionTable.setVisible(DVTPlugin.getInstance()
					.getPreferences()
					.getBoolean("designdiagrams.fsm_transition_table_disabled"));
		} else {
			transitionTable.setVisible(true);
		}
	}

	@Override
	public IProject getProject() {
		return LSManager.INSTANCE.getIProject();
	}

	@Override
	public AbstractBreadcrumbUtils getBreadcrumbUtils(Class<?> vClass) {
		if (vClass == DHBreadcrumbViewer.class)
			return DiagramBreadcrumbUtils.getInstance();
		if (vClass == VHBreadcrumbViewer.class)
			return VlogVHBreadcrumbUtils.getInstance();
		return null;
	}

	@Override
	protected void showMessage(String msg) {
		DText text = DText.create(msg, FontFactory.getInstance()
				.getFont("Sans", 18, SWT.NONE));
		drawObject(text);
	}

	/**
	 * The hash is the first four bytes of the SHA-256 of the description text, read as a
	 * big-endian int, plus the diagram hash. Port-action diagrams also add the port and named
	 * element hashes. Int addition wraps on overflow. Any missing canvas, content, input or
	 * diagram yields 0.
	 */
	@Override
	public int hashCode() {
		try {
			if (canvas == null)
				return 0;
			DObject rootObject = canvas.getContent();
			if (rootObject == null)
				return 0;
			DDiagramEditorInput diagramInput = getDiagramInput();
			if (diagramInput == null)
				return 0;
			DDiagram diagram = diagramInput.getDiagram();
			if (diagram == null)
				return 0;
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] hash = md.digest(buildDescriptionText(rootObject).getBytes(StandardCharsets.UTF_8));
			if (diagram instanceof DActionOnPortSchematicDiagram) {
				int portElemHash = (diagramInput.getPortElement() == null ? 0
						: diagramInput.getPortElement()
								.hashCode());
				int namedElemHash = (diagramInput.getNamedElement() == null ? 0
						: diagramInput.getNamedElement()
								.hashCode());
				return ByteBuffer.wrap(hash)
						.getInt()
						+ portElemHash + namedElemHash + diagram.hashCode();
			} else {
				return ByteBuffer.wrap(hash)
						.getInt()
						+ diagram.hashCode();
			}
		} catch (NoSuchAlgorithmException e) {
			DVTLogger.INSTANCE.logError(e);
			return 0;
		}
	}

	@Override
	public void dispose() {
		// The canvas is disposed before the part itself.
		canvas.dispose();
		super.dispose();
	}

	@Override
	public boolean equals(Object obj) {
		// Equality is delegated to the superclass plus an exact class match, while hashCode
		// depends on the drawn content.
		if (this == obj)
			return true;
		if (!super.equals(obj))
			return false;
		if (getClass() != obj.getClass())
			return false;
		return true;
	}

	@Override
	public LanguageKind getLanguageKind() {
		return this.languageKind;
	}

}
