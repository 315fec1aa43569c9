package ro.evvono.pssdt.model.reflection.elaboration.coverage;

import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.ui.views.AbstractFilteredView;
import ro.evvono.dvt.ui.views.BasicElementWrapper;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.TreeViewContentProvider;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.utils.StringMatcher;

public abstract class CoverageViewCommon extends AbstractFilteredView {
	/**
	 * This view id is returned by getViewId.
	 */
	public static final String ID = "ro.evvono.pssdt.coverage.ScenarioCoverageView";

	/**
	 * The kinds declare that this view shows project information, reacts to all build events and
	 * supports GUI content filters.
	 */
	public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(ViewKind.PROJECT_INFORMATION, ViewKind.CAN_HANDLE_ALL_BUILD_EVENTS, ViewKind.CAN_HANDLE_GUI_FILTERS);

	/**
	 * One-row inputs the tree shows instead of its elements.
	 */
	protected static final List<IDVTElementWrapper> UPDATE_JOB_MESSAGE_INPUT = messageInput("Updating...");
	protected static final List<IDVTElementWrapper> NO_DATA_MESSAGE = messageInput(LazyTreeMessageCompositeType.NO_DATA.getMessage());
	protected static final List<IDVTElementWrapper> NO_MATCHES_FOUND = messageInput(LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage());
	protected static final List<IDVTElementWrapper> GUI_FILTERED_EMPTY_CONTENT = messageInput(ALL_FILTERED_MESSAGE);
	protected static final List<IDVTElementWrapper> INPUT_SELECT_PROJECT_OR_FILE = messageInput(NO_PROJECT_SELECTED_MESSAGE);

	/**
	 * How far the tree's roots are expanded when its input is set (an IDVTElementWrapper expanded
	 * state).
	 */
	protected int fExpandLevel = IDVTElementWrapper.EXPANDED;

	/**
	 * The text filters of the view, by filter id.
	 */
	private final Map<String, TextFilterObject> fTextFilters = new HashMap<>();

	private static List<IDVTElementWrapper> messageInput(String message) {
		return Collections.singletonList(new BasicElementWrapper(message));
	}

	@Override
	public String getViewId() {
		return ID;
	}

	@Override
	public EnumSet<ViewKind> getViewKinds() {
		return VIEW_KIND;
	}

	/**
	 * No element wrapper is built from a path: the tree's wrappers come from the contributor.
	 */
	@Override
	protected IDVTElementWrapper createElementWrapper(String name) {
		return null;
	}

	@Override
	public void onBuildEvent(BuildEvents event) {
		update(event);
	}

	/**
	 * The filter text becomes the default filter's pattern.
	 */
	@Override
	public void setFilter(String filter) {
		fTextFilters.put(DEFAULT_FILTER, new TextFilterObject(prepareText(DEFAULT_FILTER, filter), false));
		stringMatcherUpdated(DEFAULT_FILTER);
	}

	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);
		customCreatePartControl(parent);
	}

	/**
	 * Adds an empty text filter over the tree treeId; headless there is no filter field to place in
	 * the parent.
	 */
	protected void createTextFilter(String filterId, Composite parent, String treeId, boolean expandMembers) {
		fTextFilters.put(filterId, new TextFilterObject("", expandMembers));
	}

	/**
	 * The hint an empty filter field shows; headless there is no field to show it in.
	 */
	protected void setTextFilterMessage(String filterId, String message) {
	}

	protected StringMatcher getStringMatcher(String filterId) {
		TextFilterObject filter = fTextFilters.get(filterId);
		return filter == null ? null : filter.getMatcher();
	}

	protected StringMatcher[] getSearchSegments(String filterId) {
		TextFilterObject filter = fTextFilters.get(filterId);
		return filter == null ? null : filter.getSegmentMatchers();
	}

	protected boolean[] getSearchStrictness(String filterId) {
		TextFilterObject filter = fTextFilters.get(filterId);
		return filter == null ? null : filter.getSegmentFlags();
	}

	/**
	 * Enter in the tree goes to its selected element.
	 */
	protected KeyListener getKeyListener(String filterId, final String treeId) {
		return new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				if (e.character == SWT.CR) {
					gotoSelectedElement(treeId);
				}
			}
		};
	}

	/**
	 * The tree's selection is handed on to the views' selection listeners.
	 */
	protected void installContextMenuAndSelectionListener(final Tree tree) {
		tree.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				IDVTElementWrapper wrapper = getSelectedWrapper("default-tree");
				if (wrapper != null) {
					fireSelectionChanged(new SelectionChangedEvent(CoverageViewCommon.this, new StructuredSelection(wrapper)));
				}
			}
		});
	}

	/**
	 * @return the wrapper of the first selected item of the tree, null when none is selected
	 */
	protected IDVTElementWrapper getSelectedWrapper(String treeId) {
		Tree tree = getTree(treeId);
		if (tree == null) {
			return null;
		}
		TreeItem[] selection = tree.getSelection();
		if (selection == null || selection.length == 0 || !(selection[0].getData() instanceof IDVTElementWrapper)) {
			return null;
		}
		return (IDVTElementWrapper) selection[0].getData();
	}

	public abstract void customCreatePartControl(Composite parent);

	public abstract void update(BuildEvents updateEvent);

	public abstract void propertyChange(PropertyChangeEvent event);

	public abstract void gotoSelectedElement(String treeId);

	public abstract void stringMatcherUpdated(String textFilterId);

	public abstract Tree getTree(String treeId);

	public abstract Object getTreeRootElement(String treeId);

	public abstract DVTBaseLabelProvider getLabelProvider();

	public abstract String prepareText(String textFilterId, String text);

	public abstract void refreshSelection(IResource resource);

	public abstract void clean();

	public abstract TreeViewContentProvider getExpandableContentProvider();

	public abstract Control getControlToColorBg();

	public abstract Control getControlToColorFg();
}
