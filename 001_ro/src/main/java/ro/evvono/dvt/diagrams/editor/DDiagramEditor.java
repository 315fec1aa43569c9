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
	 * Global listeners are notified before this editor's own, in array order.
	 */
	private final ListenerList[] selectionListenerLists = new ListenerList[] { globalSelectionListeners,
			selectionListeners };

	private JsonArray json;

	private LanguageKind languageKind;

	public DDiagramEditor(DDiagramEditorInput diag) {
		try {
			canvas = new DCanvas(null);
			mouseManager = new DMouseManager(this);
			json = new JsonArray();
			transitionTable = new FSMTransitionTable(this);

			// Class-hierarchy diagrams carry their own language; all other diagrams default to
			// VLOG.
			if (diag.getDiagram() instanceof ICHDiagram) {
				this.languageKind = ((ICHDiagram) diag.getDiagram()).getLanguageKind();
			} else {
				this.languageKind = LanguageKind.VLOG;
			}

			init(null, diag);
		} catch (PartInitException e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * Init the diagrams.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The mouse manager is registered after the input is loaded, so it is hooked to the canvas
		// that loading has drawn.
		loadInput(input);

		registerMouseManager();
	}

	/**
	 * Every time new input is set we need to reload the diagrams.
	 */
	@Override
	protected void applyInput(IEditorInput input) {
		super.applyInput(input);
		reloadDiagram();
	}

	@Override
	public void reloadDiagram() {
		DDiagramEditorInput input = getDiagramEditorInput();
		if (input == null) {
			return;
		}

		// Any step that yields null (no input, kind, utils or content) leaves the current drawing
		// untouched.
		LSConstants.DiagramKinds kind = DiagramsManagerUtils.INSTANCE.getDiagramKindFromInstanceType(input
				.getDiagram());
		if (kind == null) {
			return;
		}

		IDiagramsManagerUtils utils = DiagramsManager.INSTANCE.getDiagramsManagerUtils(kind);
		if (utils == null) {
			return;
		}

		DObject newRoot = utils.getDiagramContent(input.getDiagram(), this::drawMessage);
		if (newRoot == null) {
			return;
		}

		// Focus is computed against the new root before drawing, so the view centres on those
		// objects.
		final DObject[] selected = input.getFocusProvider().getFocusedObjects(this, newRoot);

		drawObjectsWithFocus(newRoot, selected, 0);

		updateBreadcrumbs();

		updateTransitionTable(input);

		// The selection is cleared last, since old selectables do not belong to the redrawn root.
		mouseManager.clearSelection();

	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// Save does nothing.
	}

	@Override
	protected boolean shouldDraw() {
		return true;
	}

	@Override
	protected void fireSelectionChanged(Set<DSelectable> newSelection) {

		// Each call replaces the selection object rather than changing it in place.
		selection = new DDiagramEditorSelection(getDiagramEditorInput().getDiagram(), newSelection);

		final SelectionChangedEvent event = new SelectionChangedEvent(this, selection);

		for (ListenerList listenerList : selectionListenerLists) {
			Object[] listeners = listenerList.getListeners();
			for (Object listener : listeners) {
				// Null entries are skipped because listener arrays may hold empty slots.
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

	public DObject getRootObject() {
		return canvas == null ? null : canvas.getRootObject();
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
		if (!AbstractBreadcrumbUtilsCommon.isBreadcrumbSupported(diag)) {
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
			// An empty segment list also aborts here, whereas the class-hierarchy branch below
			// accepts empty lists.
			if (viewSegments == null || viewSegments.isEmpty()) {
				return;
			}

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
			if (wrapper == null) {
				return;
			}

			// The element is handed on as Object; sendVerificationNotification decides by its
			// runtime type.
			Object diagramInstance = wrapper.getRfElement();

			DDiagramEditorUtils.getInstance().sendVerificationNotification(breadcrumbInput, diagramInstance,
					wrapper.getLanguageKind());
		}
	}

	@Override
	protected void updateTransitionTable(DDiagramEditorInput diag) {
		DTransitionTableContributor contributor = diag.getContributor();
		if (contributor != DTransitionTableContributor.NONE) {
			transitionTable = contributor.getTransitionTable(this);

			boolean checkTransTableVisibility = DVTPlugin.getInstance().getLsPreferenceStore()
					.getBoolean("designdiagrams.fsm_transition_table_disabled");
			transitionTable.setVisible(checkTransTableVisibility);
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

		DObject content = DText.createMultiLine(msg, FontFactory.extractFontsToTempDir().getFontData(
				"Sans", 18, SWT.NORMAL));

		drawObject(content);
	}

	/**
	 * Obtains a hash code from the description of the root object and the diagram (plus the source and target keys
	 * for action-on-port diagrams). Does not return the identity hash code, but one that is the same for different
	 * but identical editors.
	 */
	@Override
	public int hashCode() {
		// Any missing canvas, root, input or diagram gives 0. The hash mixes the first four bytes
		// of the root description's SHA-256 with the diagram hash, so two editors showing the same
		// content hash alike.
		try {
			if (canvas == null) {
				return 0;
			}

			DObject o = canvas.getRootObject();
			if (o == null) {
				return 0;
			}

			DDiagramEditorInput ei = getDiagramEditorInput();
			if (ei == null) {
				return 0;
			}

			DDiagram di = ei.getDiagram();
			if (di == null) {
				return 0;
			}

			byte[] buf = MessageDigest.getInstance("SHA-256").digest(
					describeObject(o).getBytes(StandardCharsets.UTF_8));

			// Action-on-port diagrams also add their source and target keys, so the same schematic
			// between different ports hashes differently.
			if (di instanceof DActionOnPortSchematicDiagram) {
				int hashSource = ei.getSourceKey() == null ? 0 : ei.getSourceKey().hashCode();
				int hashTarget = ei.getTargetKey() == null ? 0 : ei.getTargetKey().hashCode();
				return ByteBuffer.wrap(buf).getInt() + hashSource + hashTarget + di.hashCode();
			} else {
				return ByteBuffer.wrap(buf).getInt() + di.hashCode();
			}

		} catch (NoSuchAlgorithmException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		return 0;
	}

	@Override
	public void dispose() {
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
		// Beyond the superclass check, equality only needs the same runtime class.
		if (getClass() != obj.getClass()) {
			return false;
		}

		return true;
	}

	@Override
	public LanguageKind getLanguage() {
		return languageKind;
	}
}
