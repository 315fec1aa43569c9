package ro.evvono.edt.base.model.reflection.views;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.IDVTEditor;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.UpdateViewEvent;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.layers.ILayersViewContributor;
import ro.evvono.dvt.ui.views.layers.LayersViewInput;
import ro.evvono.dvt.ui.views.layers.LayersViewInputConfigurator;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.FullName;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfModule;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.base.ui.editor.hyperlink.RfNamedElementActionHyperlink;

/**
 * The e layers view content: the definition layers of the element under the cursor (all the
 * extensions of a struct, method, field, event, macro ...), with the counts of layers and files
 * before and after the name filter. The editor, hyperlink and navigation parts are left to the
 * subclasses.
 */
public abstract class AbstractELayersViewContributorCommon implements ILayersViewContributor {

	/**
	 * Created on first request and then shared by every row.
	 */
	private DVTBaseLabelProvider labelProvider;

	/**
	 * Returns the plugin configuration.
	 */
	public abstract IEPluginConfig getPluginConfig();

	/**
	 * The document of the editor input.
	 */
	protected abstract IDocument getDocument(AbstractEEditor editor, IEditorInput input);

	/**
	 * The element hyperlinks at the offset of the document.
	 */
	public abstract List<RfNamedElementActionHyperlink> getNamedElementActionHyperlink(AbstractEEditor editor,
			IProject project, IDocument doc, int offset);

	/**
	 * Shows the definition in an editor.
	 */
	protected abstract void showElement(RfDefElement eElement, IProject project);

	@Override
	public DVTBaseLabelProvider getLabelProvider(Object object) {
		// A single provider serves every object; the argument plays no part.
		if (labelProvider == null) {
			labelProvider = new ELayersViewLabelProvider(getPluginConfig());
		}
		return labelProvider;
	}

	@Override
	public String getComment(Object object) {
		RfDefElement def = getDefElement(object);
		// Callers get an empty string, never null, when there is no layer comment.
		if (def == null || def.getLayerComment() == null) {
			return "";
		}
		return def.getLayerComment();
	}

	@Override
	public void gotoElement(IProject project, Object obj) {
		RfDefElement def = getDefElement(obj);
		if (def != null) {
			showElement(def, project);
		}
	}

	/**
	 * The layers event of the element whose hyperlink is at the offset, or null.
	 */
	@Override
	public HistoryItem createHistoryItemForElementAtCursor(IDVTEditor editor, int offset) {
		// Only e editors can supply the project, the document and the element hyperlinks used
		// below.
		if (!(editor instanceof AbstractEEditor)) {
			return null;
		}
		AbstractEEditor eEditor = (AbstractEEditor) editor;
		IProject project = eEditor.getProject();
		IDocument doc = getDocument(eEditor, eEditor.getEditorInput());
		if (project == null || doc == null) {
			return null;
		}
		List<RfNamedElementActionHyperlink> links = getNamedElementActionHyperlink(eEditor, project, doc, offset);
		if (links == null) {
			return null;
		}
		// The first hyperlink with a resolved element decides the event; later links are ignored.
		for (RfNamedElementActionHyperlink link : links) {
			RfNamedElement element = link.getElement2();
			if (element != null) {
				return EQuickViewersUtil.getInstance().createViewUpdateEvent(getPluginConfig(), element, project,
						link.getScope2(), false, 1);
			}
		}
		return null;
	}

	@Override
	public LayersViewInput getInput(LayersViewInputConfigurator configurator) {
		List<IDVTElementWrapper> rows = new ArrayList<IDVTElementWrapper>();
		HistoryItem item = configurator.getHistoryItem();
		if (!(item instanceof UpdateViewEvent)) {
			// Any history item other than an update event gives an empty input with no element and
			// zero counts.
			return new LayersViewInput(0, 0, 0, 0, null, rows, false, "");
		}
		UpdateViewEvent event = (UpdateViewEvent) item;
		IRfNamedElement element = event.getElement() instanceof IRfNamedElement ? (IRfNamedElement) event.getElement() : null;
		int kind = event.getViewKind();
		// members show the struct layer that holds them
		boolean showScopeColumn = kind == 2 || kind == 4 || kind == 8 || kind == 1024 || kind == 2048;
		String searchTerm = event.getText() == null ? "" : event.getText();
		try {
			IProject project = event.getProject();
			RfProject rfProject = project == null ? null : getPluginConfig().getRfManager().getRfProject(project);
			// Without a project model or a FullName target, the input is empty but keeps the
			// element, the scope column and the search term.
			if (rfProject == null || !(event.getTarget() instanceof FullName)) {
				return new LayersViewInput(0, 0, 0, 0, element, rows, showScopeColumn, searchTerm);
			}
			FullName target = (FullName) event.getTarget();
			RfStruct enclosingStruct = getStruct(rfProject, event.getSourcePath(), event.getScope());
			List<RfDefElement> layers = EQuickViewersUtil.getInstance().getLayersData(target, kind, enclosingStruct,
					rfProject, event.getSourcePath(), configurator.isShowAssociatedType());

			// Files are counted as distinct modules. For example, three layers in one file and one
			// in another count as 4 layers and 2 files.
			Set<RfModule> files = new HashSet<RfModule>();
			Set<RfModule> filteredFiles = new HashSet<RfModule>();
			StringMatcher matcher = configurator.getMatcher();
			for (RfDefElement layer : layers) {
				// Every layer counts toward the totals before the filter; filteredFiles counts
				// only the files of matching rows.
				files.add(layer.getLayerModule());
				IDVTElementWrapper row = getPluginConfig().createRfTreeElementWrapper(layer);
				// The filter is applied to the label text shown for the row.
				if (!ViewsUtils.matches(matcher, getLabelProvider(row).getText(row))) {
					continue;
				}
				filteredFiles.add(layer.getLayerModule());
				rows.add(row);
			}
			// The counts are, in order: all layers, all files, shown layers, shown files.
			return new LayersViewInput(layers.size(), files.size(), rows.size(), filteredFiles.size(), element, rows,
					showScopeColumn, searchTerm);
		} catch (Exception e) {
			// A failure is logged and the view falls back to the zero-count input below.
			DVTLogger.INSTANCE.logError(e);
		}
		return new LayersViewInput(0, 0, 0, 0, element, rows, showScopeColumn, searchTerm);
	}

	/**
	 * The source of the method layers among the rows, each after a comment naming its file and
	 * line, as the text of an e file.
	 */
	public String collectMethodLayersSourceCode(List<IDVTElementWrapper> rows) {
		// The text is wrapped in <' and '> so that the result reads as e code.
		StringBuilder text = new StringBuilder("<'\n");
		for (IDVTElementWrapper row : rows) {
			RfDefElement def = getDefElement(row);
			// Only method layers that have a module contribute; other rows are skipped.
			if (!(def instanceof RfMethodLayer) || def.getLayerModule() == null) {
				continue;
			}
			IDocument document = def.getLayerModule().getDocument();
			int start = def.getStartOffset();
			int end = def.getEndOffset();
			// Layers with no document or with unusable offsets are left out without a header line.
			if (document == null || start < 0 || end < start) {
				continue;
			}
			try {
				text.append("// ").append(def.getLayerModule().getName()).append(':').append(def.getStartLine()).append('\n');
				// The end offset is inclusive, so start 10 and end 19 copy 10 characters.
				text.append(document.get(start, end - start + 1)).append("\n\n");
			} catch (BadLocationException e) {
				// A failed read is logged and the remaining layers are still collected.
				DVTLogger.INSTANCE.logError(e);
			}
		}
		return text.append("'>\n").toString();
	}

	private static RfDefElement getDefElement(Object wrapper) {
		if (!(wrapper instanceof IDVTElementWrapper)) {
			return null;
		}
		Object element = ((IDVTElementWrapper) wrapper).getRfElement();
		return element instanceof RfDefElement ? (RfDefElement) element : null;
	}

	/**
	 * The struct named by the scope of the event, looked up from its package.
	 */
	private static RfStruct getStruct(RfProject rfProject, String packageName, Object scope) {
		if (!(scope instanceof FullName)) {
			return null;
		}
		// The struct is looked up by the simple name of the scope, using the event's source path;
		// a type that is not a struct gives null.
		RfType type = rfProject.getType(packageName, false, 1, ((FullName) scope).getName(), -1);
		return type instanceof RfStruct ? (RfStruct) type : null;
	}
}
