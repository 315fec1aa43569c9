/*
 * Editor part that draws design and verification diagrams onto a DCanvas created with no widget
 * parent. The constructor sets up the canvas, mouse manager, JSON state and transition table, and
 * picks the language from an ICHDiagram (VLOG otherwise) before init loads the input. Loading the
 * input reaches reloadDiagram through applyInput: diagram content is fetched from the
 * DiagramsManager utilities for the diagram's kind, drawn with its focused objects, and followed
 * by breadcrumb, transition table and selection updates. Selection changes go both to a static
 * list shared by all diagram editors and to this editor's own listeners. hashCode hashes the drawn
 * root's text together with the diagram.
 */
package ro.evvono.dvt.diagrams.editor;

import com.google.gson.JsonArray;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Set;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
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
	 * The global list comes first, so listeners registered for every diagram are told before this
	 * editor's own listeners; fireSelectionChanged walks this array.
	 */
	private final ListenerList[] selectionListenerLists = new ListenerList[] { globalSelectionListeners,
			selectionListeners };

	/**
	 * Held for callers through setJson and getJson; no drawing or breadcrumb method here reads it.
	 */
	private JsonArray json;

	/**
	 * Fixed at construction from the input diagram, so later input changes do not alter it.
	 */
	private LanguageKind languageKind;

	/**
	 * The canvas, mouse manager and transition table must exist before init, because init loads
	 * the input and that reloads and draws the diagram at once. A PartInitException is only
	 * logged, leaving a constructed editor whose input may not be loaded.
	 */
	public DDiagramEditor(DDiagramEditorInput input) {
		super();

		try {
			canvas = new DCanvas(null);
			mouseManager = new DMouseManager(this);
			jsonState = new JsonArray();
			transitionTable = new FSMTransitionTable(this);
			if (input.getDiagram() instanceof ICHDiagram) {
				this.languageKind = ((ICHDiagram) input.getDiagram()).getLanguage();
			} else {
				this.languageKind = LanguageKind.VLOG;
			}
			// The site is null because this editor runs without a workbench site.
			init(null, input);
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Init the diagrams.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// loadInput triggers the first draw through applyInput; the mouse manager is registered on
		// the canvas after that draw.
		loadInput(input);

		registerMouseManager();
	}

	/**
	 * Every time new input is set we need to reload the diagrams.
	 */
	@Override
	protected void applyInput(IEditorInput input) {
		super.applyInput(input);
		// The reload runs after super.applyInput so that getDiagramEditorInput already returns the
		// new input.
		reloadDiagram();
	}

	@Override
	public void reloadDiagram() {
		// Each missing piece (input, diagram kind, kind utilities, content) ends the reload
		// quietly and leaves the canvas as it was.
		DDiagramEditorInput input = getDiagramEditorInput();
		if (input == null) {
			return;
		}

		LSConstants.DiagramKinds kind = DiagramsManagerUtils.INSTANCE.getDiagramKindFromInstanceType(input
				.getDiagram());
		if (kind == null) {
			return;
		}

		IDiagramsManagerUtils utils = DiagramsManager.INSTANCE.getDiagramsManagerUtils(kind);
		if (utils == null) {
			return;
		}

		// drawMessage is handed over so that the utilities can put a text message on the canvas in
		// place of diagram content.
		DObject newRoot = utils.getDiagramContent(input.getDiagram(), this::drawMessage);
		if (newRoot == null) {
			return;
		}

		// The input's focus contributor picks which objects of the new root to bring into view;
		// they are drawn with a focus offset of 0.
		final DObject[] selected = input.getFocusContributor().getFocusedObjects(this, newRoot);

		drawObjectsWithFocus(newRoot, selected, 0);

		updateBreadcrumbs();

		updateTransitionTable(input);

		// The selection is cleared after the new root is drawn, so objects selected in the
		// previous content are no longer held as selected.
		mouseManager.clearSelection();

	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// Save does nothing.
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void createPartControl(Composite parent) {
		// Headless: the canvas made in the constructor is drawn without a widget parent.
	}

	@Override
	public void setFocus() {
	}

	/**
	 * Always true, so drawObjectsWithFocus in the base class always reaches the canvas.
	 */
	@Override
	protected boolean shouldDraw() {
		return true;
	}

	@Override
	protected void fireSelectionChanged(Set<DSelectable> newSelection) {

		// The new selection is stored before notifying, so a listener that calls getSelection sees
		// the same object the event carries.
		selection = new DDiagramEditorSelection(getDiagramEditorInput().getDiagram(), newSelection);

		final SelectionChangedEvent event = new SelectionChangedEvent(this, selection);

		// Every listener in both lists receives the same event; null entries are skipped and every
		// other entry must be an ISelectionChangedListener.
		for (ListenerList listenerList : selectionListenerLists) {
			Object[] listeners = listenerList.getListeners();
			for (Object listener : listeners) {
				if (listener != null) {
					((ISelectionChangedListener) listener).selectionChanged(event);
				}
			}
		}
	}

	public void setJson(JsonArray json) {
		this.json = json;

	}

	public JsonArray getJson() {
		return json;
	}

	/**
	 * Null until the canvas has been created, and null when the canvas has no root drawn.
	 */
	public DObject getRootObject() {
		if (canvas == null)
			return null;
		return canvas.getRootObject();
	}

	private String describeObject(DObject o) {
		if (o == null) {
			return "";
		}
		StringBuilder b = new StringBuilder();
		String title = o.getTitle();
		if (title != null) {
			b.append(title.trim()).append('\n');
		}
		String bounds = o.describeBounds();
		if (bounds != null) {
			b.append(bounds.trim()).append('\n');
		}
		return b.toString();
	}

	@Override
	protected void updateBreadcrumbs() {
		DDiagram diag = getDiagramEditorInput().getDiagram();
		if (!AbstractBreadcrumbUtilsCommon.isBreadcrumbDiagram(diag)) {
			return;
		}

		if (diag instanceof DTopPathDiagram) {
			NLConfig config = ((DTopPathDiagram) diag).getConfig();
			if (config == null) {
				return;
			}
			BreadcrumbInput breadcrumbInput = config.getBreadcrumbInput();
			if (breadcrumbInput == null) {
				return;
			}
			List<?> viewSegments = breadcrumbInput.getSegments2();
			// The design branch stops on an empty segment list, while the CH branch below stops
			// only on a null list.
			if (viewSegments == null || viewSegments.isEmpty()) {
				return;
			}

			// The input is stored for the DH viewer before the notification, so getInput returns
			// it when the breadcrumb is refreshed.
			setInput(breadcrumbInput, DHBreadcrumbViewer.class);

			BreadcrumbManager.INSTANCE.sendUpdateNotification(breadcrumbInput, ((DTopPathDiagram) diag)
					.resolveElement(), UpdateBreadcrumbContext.DESIGN_DIAGRAM_EDITOR);

		} else if (diag instanceof CHDiagram2 || diag instanceof CHActionDiagram) {

			CHConfig config = ((ICHDiagram) diag).getConfig();
			if (config == null) {
				return;
			}
			BreadcrumbInput breadcrumbInput = config.getBreadcrumbInput();
			List<?> viewSegments = breadcrumbInput == null ? null : breadcrumbInput.getSegments2();
			if (viewSegments == null) {
				return;
			}

			setInput(breadcrumbInput, VHBreadcrumbViewer.class);

			IDVTElementWrapper wrapper = ((ICHDiagram) diag).getWrapper();
			// Without a wrapper the VH input stays set, but no notification is sent.
			if (wrapper == null) {
				return;
			}

			Object diagramInstance = wrapper.getRfElement();

			DDiagramEditorUtils.getInstance().sendVerificationNotification(breadcrumbInput, diagramInstance,
					wrapper.getLanguageKind());
		}
	}

	@Override
	public void updateTransitionTable(DDiagramEditorInput diag) {
		DTransitionTableContributor contributor = diag.getTransitionTableContributor();
		// Only a custom contributor replaces the table; a preference value of true hides it, and
		// the default contributor's table is always shown.
		if (contributor != DTransitionTableContributor.defaultContributor) {
			transitionTable = contributor.getTransitionTable(this);

			boolean checkTransTableVisibility = DVTPlugin.getInstance().getLsPreferenceStore()
					.getBoolean("designdiagrams.fsm_transition_table_disabled");
			transitionTable.setVisible(!checkTransTableVisibility);
		} else {
			transitionTable.setVisible(true);
		}
	}

	@Override
	public IProject getProject() {
		return LSManager.INSTANCE.getIProject();
	}

	@Override
	public AbstractBreadcrumbUtils getUtils(Class<?> viewerId) {
		if (viewerId == DHBreadcrumbViewer.class) {
			return DiagramBreadcrumbUtils.getInstance();
		}
		if (viewerId == VHBreadcrumbViewer.class) {
			return VlogVHBreadcrumbUtils.getInstance();
		}
		return null;
	}

	/**
	 * Draw a multiline message on the canvas.
	 */
	@Override
	protected void drawMessage(String msg) {

		// The font data comes from the fonts FontFactory extracts to a temporary folder;
		// showMessage uses a FontData built directly instead.
		DObject content = DText.createMultiLine(msg, FontFactory.extractFontsToTempDir().getFontData(
				"Sans", 18, SWT.NORMAL));

		drawObject(content);
	}

	@Override
	public int hashCode() {
		try {
			if (canvas == null)
				return 0;
			DObject rootObject = canvas.getRootObject();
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
			// For a port-action schematic, the port element and the named element of the input are
			// added too, each counting 0 when null.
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
		// The canvas is disposed before the part itself is disposed.
		canvas.dispose();
		super.dispose();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!super.equals(obj)) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		return true;
	}

	@Override
	public LanguageKind getLanguage() {
		return languageKind;
	}


	/**
	 * Holds the same two lists as selectionListenerLists, global first; notifySelection walks this
	 * array.
	 */
	private final ListenerList[] selectionListeners2 = new ListenerList[] {
			globalSelectionListeners, selectionListeners
	};

	/**
	 * Starts as the empty JsonArray made in the constructor, until setJsonState replaces it.
	 */
	private JsonArray jsonState;

	@Override
	protected void setInput(IEditorInput input) {
		// Each new input triggers refreshDiagram, so the canvas follows the input without a
		// separate call.
		super.setInput(input);
		refreshDiagram();
	}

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
		DObject diagram = diagramUtils.getDiagramContent(input.getDiagram(), this::drawMessage);
		if (diagram == null)
			return;
		DObject[] focusObj = input.getFocusContributor()
				.getFocusedObjects(this, diagram);
		drawObjects(diagram, focusObj, 0);
		updateBreadcrumbs();
		configureTransitionTable(input);
		mouseManager.clearSelection();
	}

	@Override
	protected void notifySelection(Set<DSelectable> sel) {
		// The stored selection is replaced before the event is built, and both listener lists
		// receive the same event.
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

	/**
	 * Joins the trimmed title and details, each followed by a newline, and skips null parts: title
	 * " CPU " with null details gives "CPU\n". hashCode hashes this text.
	 */
	private String buildDescriptionText(DObject rootObject) {
		if (rootObject == null)
			return "";
		StringBuilder strB = new StringBuilder();
		String descText = rootObject.getTitle();
		if (descText != null)
			strB.append(descText.trim()).append('\n');

		String otherText = rootObject.getDetails();
		if (otherText != null)
			strB.append(otherText.trim()).append('\n');

		return strB.toString();
	}

	@Override
	protected void configureTransitionTable(DDiagramEditorInput input) {
		DTransitionTableContributor transitionTableContrib = input.getTransitionTableContributor();
		// A custom contributor supplies a new table that is shown unless the preference disables
		// it. The default contributor keeps the table created in the constructor and
		// always shows it.
		if (transitionTableContrib != DTransitionTableContributor.defaultContributor) {
			transitionTable = transitionTableContrib.getTransitionTable(this);
			transitionTable.setVisible(!DVTPlugin.getInstance()
					.getLsPreferenceStore()
					.getBoolean("designdiagrams.fsm_transition_table_disabled"));
		} else {
			transitionTable.setVisible(true);
		}
	}

	public AbstractBreadcrumbUtils getBreadcrumbUtils(Class<?> vClass) {
		// Same viewer-to-utilities mapping as getUtils; null for any other viewer class.
		if (vClass == DHBreadcrumbViewer.class)
			return DiagramBreadcrumbUtils.getInstance();
		if (vClass == VHBreadcrumbViewer.class)
			return VlogVHBreadcrumbUtils.getInstance();
		return null;
	}

	@Override
	protected void showMessage(String msg) {
		// Draws the message with a plain FontData for Sans at size 18.
		DObject text = DText.createMultiLine(msg, new FontData("Sans", 18, SWT.NONE));
		drawObject(text);
	}

	@Override
	public LanguageKind getLanguageKind() {
		return this.languageKind;
	}

}
