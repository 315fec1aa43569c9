/*
 * An SWT composite that shows two filterable class lists side by side with a title above and a
 * read-only status line below: a tree headed "Mapped Classes" and a table headed "Unmapped
 * Classes". setInput takes both lists from an ArchitectureModel, hands them to the viewers,
 * selects the first row in each, notifies the registered IArchitectureChangedListener objects and
 * registers this panel with the model. Each filter box swaps in a new StringMatcher and re-arms a
 * delayed UI job that refreshes its viewer, whose ViewerFilter then reads the new matcher.
 * Selecting a class shows its full name in the status line, and double-clicking opens its
 * declaring file at its line.
 */
package ro.evvono.vlogdt.linter.ui;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.progress.UIJob;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.preferences.PrefConst;
import ro.evvono.vlogdt.utils.VlogFileUtils;

/**
 * Double panel viewer that allows navigation between mapped and unmapped classes.
 * <li>The left panel shows the mapped classes.</li> <li>The right panel shows the unmapped classes.</li>
 */
public class ArchitectureDoublePanel extends Composite {

	/**
	 * Inner class to encapsulate a job for filtering the right panel of the viewer.
	 * 
	 */
	private final class RightPanelFilterTriggerJob extends UIJob {

		/**
		 * Runs as a LONG job, so it yields to shorter, more interactive jobs in the queue.
		 */
		public RightPanelFilterTriggerJob() {
			super("Filter Right Panel");
			setPriority(Job.LONG);
		}

		/**
		 * Membership is tested by identity against the shared FAMILY_FILTER token, which puts both
		 * filter jobs in one job family.
		 */
		@Override
		public boolean belongsTo(Object family) {
			if (family == FAMILY_FILTER) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Refreshing on the UI thread makes the table re-run its ViewerFilter against whichever
		 * matcher the filter box installed most recently. Errors are logged and OK is still
		 * returned, so a failed refresh never reports as a failed job.
		 */
		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {

			try {
				fRightPanel.refresh();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
			return Status.OK_STATUS;
		}
	}

	/**
	 * Inner class to encapsulate a job for filtering the left panel of the viewer.
	 * 
	 */
	private final class LeftPanelFilterTriggerJob extends UIJob {

		/**
		 * Left-panel twin of the right filter job, with the same name pattern and priority.
		 */
		public LeftPanelFilterTriggerJob() {
			super("Filter Left Panel");
			setPriority(Job.LONG);
		}

		/**
		 * Shares the FAMILY_FILTER token with the right filter job.
		 */
		@Override
		public boolean belongsTo(Object family) {
			if (family == FAMILY_FILTER) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * After the refresh it expands the whole tree again, so classes under group nodes stay
		 * visible once filtering has rebuilt the items.
		 */
		@Override
		public IStatus runInUIThread(IProgressMonitor monitor) {
			try {
				fLeftPanel.refresh();
				fLeftPanel.expandAll();
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
			return Status.OK_STATUS;
		}
	}

	/** Content provider and label provider for the left panel of the viewer */
	private static final class LeftPanelProvider implements ITreeContentProvider, ILabelProvider {

		/**
		 * Returns null rather than an empty array for leaves. It uses the same childrenCount test
		 * as hasChildren, so the two calls always agree.
		 */
		@Override
		public Object[] getChildren(Object parentElement) {
			if (parentElement != null && parentElement instanceof ArchitectureDoublePanelElement
					&& ((ArchitectureDoublePanelElement) parentElement).childrenCount() > 0) {
				return ((ArchitectureDoublePanelElement) parentElement).getChildren();
			}
			return null;
		}

		@Override
		public Object getParent(Object element) {
			if (element != null && element instanceof ArchitectureDoublePanelElement) {
				return ((ArchitectureDoublePanelElement) element).getParent();
			}
			return null;
		}

		/**
		 * A node shows an expander only when childrenCount is above zero.
		 */
		@Override
		public boolean hasChildren(Object element) {
			if (element != null && element instanceof ArchitectureDoublePanelElement
					&& ((ArchitectureDoublePanelElement) element).childrenCount() > 0) {
				return true;
			}
			return false;
		}

		/**
		 * Only an ArrayList input is accepted, and its contents are copied into an array. Any
		 * other input, including null, gives null.
		 */
		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement != null && inputElement instanceof ArrayList) {
				return ((ArrayList) inputElement).toArray();
			}
			return null;
		}

		/**
		 * The provider keeps no state, so there is nothing to release here and nothing to track on
		 * input change.
		 */
		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		/**
		 * String payloads mark group nodes and get the types icon. RfClass payloads get the
		 * interface or the class icon, and any other payload gets no image.
		 */
		@Override
		public Image getImage(Object element) {
			Image result = null;
			if (element != null && element instanceof ArchitectureDoublePanelElement) {
				if (((ArchitectureDoublePanelElement) element).getElement() instanceof String) {
					result = DVTImages.imageCache.getImage(DVTImages.TYPES);
				} else if (((ArchitectureDoublePanelElement) element).getElement() instanceof RfClass) {
					if (((RfClass) ((ArchitectureDoublePanelElement) element).getElement()).isInterfaceClass()) {
						result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_CLASS);
					} else {
						result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS);
					}
				}
			}
			return result;
		}

		@Override
		public String getText(Object element) {
			if (element != null && element instanceof ArchitectureDoublePanelElement) {
				return ((ArchitectureDoublePanelElement) element).getText();
			}
			return null;
		}

		/**
		 * The labels never change on their own, so listeners are not stored, and isLabelProperty
		 * returning false means no property change forces a relabel.
		 */
		@Override
		public void addListener(ILabelProviderListener listener) {
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
		}

	}

	/** Content and label provider for the right panel of the viewer */
	private static final class RightPanelProvider implements IStructuredContentProvider, ITableLabelProvider {

		/**
		 * Same ArrayList-only rule as the left provider: any other input gives null.
		 */
		@Override
		public Object[] getElements(Object inputElement) {
			if (inputElement != null && inputElement instanceof ArrayList) {
				return ((ArrayList) inputElement).toArray();
			}
			return null;
		}

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		}

		/**
		 * The table has a single column, so columnIndex is ignored. Interface classes get their
		 * own icon, and every other element, even a payload that is not an RfClass, falls back to
		 * the class icon.
		 */
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			if (element instanceof ArchitectureDoublePanelElement) {
				element = ((ArchitectureDoublePanelElement) element).getElement();
			}
			if (element instanceof RfClass) {
				if (((RfClass) element).isInterfaceClass()) {
					return DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_CLASS);
				}
			}
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS);
		}

		/**
		 * Text comes from the wrapper, and anything that is not an ArchitectureDoublePanelElement
		 * gets null.
		 */
		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (element instanceof ArchitectureDoublePanelElement) {
				return ((ArchitectureDoublePanelElement) element).getText();
			}
			return null;
		}

		@Override
		public void addListener(ILabelProviderListener listener) {
		}

		@Override
		public boolean isLabelProperty(Object element, String property) {
			return false;
		}

		@Override
		public void removeListener(ILabelProviderListener listener) {
		}
	}

	/**
	 * Identity token that groups the two filter jobs into one family, compared with == in
	 * belongsTo.
	 */
	private static final Object FAMILY_FILTER = new Object();

	/** Right panel job to be cancelled if the filter string is updated */
	private RightPanelFilterTriggerJob fRightPanelFilterTriggerJob = new RightPanelFilterTriggerJob();
	/**
	 * Matcher used by the filter of the right panel of the viewer.
	 */
	private StringMatcher fRightPanelFilterStringMatcher;

	/** Left panel job to be cancelled if the filter string is updated */
	private LeftPanelFilterTriggerJob fLeftPanelFilterTriggerJob = new LeftPanelFilterTriggerJob();
	/**
	 * Matcher used by the filter of the left panel of the viewer.
	 */
	private StringMatcher fLeftPanelFilterStringMatcher;
	/** Left panel of the viewer. Tree viewer */
	private TreeViewer fLeftPanel;
	/** Right panel of the viewer. Table viewer */
	private TableViewer fRightPanel;

	/**
	 * Its text builds fRightPanelFilterStringMatcher.
	 */
	private Text fRightPanelFilterTextBox;

	/**
	 * Its text builds fLeftPanelFilterStringMatcher.
	 */
	private Text fLeftPanelFilterTextBox;

	/**
	 * Read-only line that shows the full name of the last selected class from either panel.
	 */
	private Text fStatusBar;

	/** Font factory to be used by composite controls inside the double panel composite. */
	private FontFactory fFontFactory;

	/** Data that fills the left panel */
	private ArrayList<ArchitectureDoublePanelElement> fLeftPanelData;
	/** Data that fills the right panel */
	private ArrayList<ArchitectureDoublePanelElement> fRightPanelData;

	/** List of interested listeners */
	private ArrayList<IArchitectureChangedListener> fArchitectureChangedListeners;

	/** Background color for the viewer */
	private Color fBackgroundColor;

	/** Background color for information messages */
	private Color fInfoBackgroundColor;

	/**
	 * Builds the widget tree in a fixed order: the title block, then a three-column container
	 * holding the left container, the right container and the status bar. The status bar is
	 * created last, but the selection listeners only reach it when an event fires.
	 */
	public ArchitectureDoublePanel(Composite parent, int style) {
		super(parent, style);

		// Fonts made by this factory are released in dispose.
		fFontFactory = new FontFactory(parent.getDisplay());

		fArchitectureChangedListeners = new ArrayList<IArchitectureChangedListener>();

		fBackgroundColor = DVTColorUtil.INSTANCE.getColor(PrefConst.getBackgroundColor());
		fInfoBackgroundColor = JFaceResources.getColorRegistry().get(
				"ro.evvono.dvt.ui.notification.backgroundColor");

		// Set the main layout
		GridLayout gl = new GridLayout(1, false);
		// Zero side margin lets the content reach the panel edges.
		gl.marginWidth = 0;
		setLayout(gl);

		// Add title composite
		Composite titleComposite = new Composite(this, SWT.NONE);
		titleComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		titleComposite.setLayout(new GridLayout(1, true));
		DVTColorUtil.INSTANCE.setBackground(titleComposite, fBackgroundColor, true);

		Composite subTitleComposite = new Composite(titleComposite, SWT.NONE);
		subTitleComposite.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		subTitleComposite.setLayout(new GridLayout(2, true));
		DVTColorUtil.INSTANCE.setBackground(subTitleComposite, fBackgroundColor, true);

		Label titleLabel = new Label(subTitleComposite, SWT.WRAP);
		titleLabel.setLayoutData(new GridData(SWT.NONE, SWT.CENTER, false, false, 1, 1));
		titleLabel.setFont(fFontFactory.createFont("title", 18, SWT.BOLD));
		titleLabel.setText(Messages.ArchitectureDoublePanel_Page_Title);
		DVTColorUtil.INSTANCE.setBackground(titleLabel, fBackgroundColor, true);

		Label descriptionLabel = new Label(titleComposite, SWT.WRAP);
		descriptionLabel.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		descriptionLabel.setFont(fFontFactory.createFont("description", SWT.NONE));
		descriptionLabel.setText(Messages.ArchitectureDoublePanel_Page_Description);
		DVTColorUtil.INSTANCE.setBackground(descriptionLabel, fBackgroundColor, true);

		Composite panelContainer = new Composite(this, SWT.NONE);
		panelContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// The status bar spans three columns, more than remain after the two panel containers, so
		// GridLayout wraps it onto its own row beneath both panels.
		panelContainer.setLayout(new GridLayout(3, false));
		DVTColorUtil.INSTANCE.setBackground(panelContainer, fBackgroundColor, true);

		// Left panel container
		Composite leftContainer = new Composite(panelContainer, SWT.NONE);
		leftContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		leftContainer.setLayout(gl);
		DVTColorUtil.INSTANCE.setBackground(leftContainer, fBackgroundColor, true);

		// Left panel filter box
		fLeftPanelFilterTextBox = new Text(leftContainer, SWT.BORDER);
		fLeftPanelFilterTextBox.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		fLeftPanelFilterTextBox.setText("");

		// The initial pattern has the same shape that an empty filter text produces, so the panel
		// starts unfiltered in the same way as a cleared box.
		fLeftPanelFilterStringMatcher = new StringMatcher("**", false, false);
		fLeftPanelFilterTextBox.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				String text = ((Text) e.widget).getText();
				// The typed text is wrapped in '*' to match a name containing it; for example
				// "drv" becomes "*drv*". The field is replaced, not mutated, and the filter reads
				// it at refresh time.
				fLeftPanelFilterStringMatcher = new StringMatcher('*' + text + '*', false, false);

				// re-filter later
				fLeftPanelFilterTriggerJob.cancel();
				fLeftPanelFilterTriggerJob.schedule(250);

				// Switches the box to the information background colour to show that a filter text
				// has been entered.
				setFilterTextColor(fLeftPanelFilterTextBox);
			}
		});
		DVTColorUtil.INSTANCE.setBackground(fLeftPanelFilterTextBox, fBackgroundColor, true);

		// Left panel
		fLeftPanel = new TreeViewer(leftContainer);
		GridData gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		// Both panels use a 300-pixel width hint and grab extra space, so they start at equal
		// width.
		gridData.widthHint = 300;
		fLeftPanel.getControl().setLayoutData(gridData);

		LeftPanelProvider leftPanelProvider = new LeftPanelProvider();
		fLeftPanel.setContentProvider(leftPanelProvider);
		fLeftPanel.setLabelProvider(leftPanelProvider);
		DVTColorUtil.INSTANCE.setBackground(fLeftPanel.getControl(), fBackgroundColor, true);

		Tree leftTree = fLeftPanel.getTree();
		leftTree.setHeaderVisible(true);
		DVTColorUtil.INSTANCE.setBackground(leftTree, fBackgroundColor, true);

		TreeColumn leftColumn = new TreeColumn(leftTree, SWT.LEFT);
		leftColumn.setText("Mapped Classes");
		leftColumn.setWidth(200);

		fLeftPanel.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {

				// true selects the tree branch of openSelected.
				openSelected(true);
			}
		});

		// Add selection listener for the status panel to display full class path
		fLeftPanel.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				// Only the first selected element counts. Group nodes, which carry String
				// payloads, leave the status text unchanged.
				Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();

				if (element != null && element instanceof ArchitectureDoublePanelElement) {
					if (((ArchitectureDoublePanelElement) element).getElement() instanceof RfClass) {
						fStatusBar.setText(((RfClass) ((ArchitectureDoublePanelElement) element).getElement())
								.getFullName());
					}
				}
			}
		});

		// Orders each level of the tree: group nodes (category 0) before classes (category 1),
		// then classes by label using the viewer's default string comparator.
		fLeftPanel.setComparator(new ViewerComparator() {
			@Override
			public int category(Object element) {
				if (element instanceof ArchitectureDoublePanelElement
						&& ((ArchitectureDoublePanelElement) element).getElement() instanceof RfClass) {
					return 1;
				} else {
					return 0;
				}
			}

			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				int cat1 = category(e1);
				int cat2 = category(e2);

				if (cat1 != cat2) {
					return cat1 - cat2;
				}

				String name1;
				String name2;

				// Group nodes compare as equal empty strings, so they are not reordered among
				// themselves. For example, siblings "b_cls", "a_cls" and group "pkg" sort as
				// "pkg", "a_cls", "b_cls".
				name1 = cat1 == 0 ? "" : ((ArchitectureDoublePanelElement) e1).getText();
				name2 = cat2 == 0 ? "" : ((ArchitectureDoublePanelElement) e2).getText();

				return getComparator().compare(name1, name2);
			}
		});

		// Only class rows are tested against the left matcher. Group nodes always pass, so a group
		// stays in the tree even when none of its classes match, and elements that are not
		// ArchitectureDoublePanelElement are dropped.
		fLeftPanel.addFilter(new ViewerFilter() {

			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				if (viewer instanceof TreeViewer
						&& element instanceof ArchitectureDoublePanelElement) {
					if (((ArchitectureDoublePanelElement) element).getElement() instanceof RfClass) {
						return fLeftPanelFilterStringMatcher.match(((ArchitectureDoublePanelElement) element).getText());
					} else {
						return true;
					}
				} else {
					return false;
				}
			}
		});

		// Right panel container
		Composite rightContainer = new Composite(panelContainer, SWT.NONE);
		rightContainer.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		gl = new GridLayout();
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		rightContainer.setLayout(gl);
		DVTColorUtil.INSTANCE.setBackground(rightContainer, fBackgroundColor, true);

		// Right panel filter box
		fRightPanelFilterTextBox = new Text(rightContainer, SWT.BORDER);
		fRightPanelFilterTextBox.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		fRightPanelFilterTextBox.setText("");
		fRightPanelFilterStringMatcher = new StringMatcher("**", false, false);
		DVTColorUtil.INSTANCE.setBackground(fRightPanelFilterTextBox, fBackgroundColor, true);
		fRightPanelFilterTextBox.addModifyListener(new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				String text = ((Text) e.widget).getText();
				fRightPanelFilterStringMatcher = new StringMatcher('*' + text + '*', false, false);

				// re-filter later
				fRightPanelFilterTriggerJob.cancel();
				fRightPanelFilterTriggerJob.schedule(250);

				setFilterTextColor(fRightPanelFilterTextBox);
			}
		});

		// Right panel
		fRightPanel = new TableViewer(rightContainer);
		// Same width rule as the left panel.
		gridData = new GridData(GridData.FILL, GridData.FILL, true, true);
		gridData.widthHint = 300;
		fRightPanel.getControl().setLayoutData(gridData);

		RightPanelProvider rightPanelProvider = new RightPanelProvider();
		fRightPanel.setContentProvider(rightPanelProvider);
		fRightPanel.setLabelProvider(rightPanelProvider);
		DVTColorUtil.INSTANCE.setBackground(fRightPanel.getControl(), fBackgroundColor, true);

		Table rightTable = fRightPanel.getTable();
		rightTable.setHeaderVisible(true);
		DVTColorUtil.INSTANCE.setBackground(rightTable, fBackgroundColor, true);

		TableColumn rightColumn = new TableColumn(rightTable, SWT.LEFT);
		rightColumn.setText("Unmapped Classes");
		rightColumn.setWidth(200);

		fRightPanel.addDoubleClickListener(new IDoubleClickListener() {

			@Override
			public void doubleClick(DoubleClickEvent event) {

				openSelected(false);
			}
		});

		// Add selection listener for the status panel to display full class path
		fRightPanel.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();

				if (element != null && element instanceof ArchitectureDoublePanelElement) {
					if (((ArchitectureDoublePanelElement) element).getElement() instanceof RfClass) {
						fStatusBar.setText(((RfClass) ((ArchitectureDoublePanelElement) element).getElement())
								.getFullName());
					}
				}
			}
		});

		// Every ArchitectureDoublePanelElement falls in category 1, so in practice the table is
		// sorted by label alone.
		fRightPanel.setComparator(new ViewerComparator() {
			@Override
			public int category(Object element) {
				if (element instanceof ArchitectureDoublePanelElement) {
					return 1;
				} else {
					return 0;
				}
			}

			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				int cat1 = category(e1);
				int cat2 = category(e2);

				if (cat1 != cat2) {
					return cat1 - cat2;
				}

				String name1;
				String name2;

				name1 = cat1 == 0 ? "" : ((ArchitectureDoublePanelElement) e1).getText();
				name2 = cat2 == 0 ? "" : ((ArchitectureDoublePanelElement) e2).getText();

				return getComparator().compare(name1, name2);
			}
		});

		// Each element is cast without a type check, so the right panel's data must consist only
		// of ArchitectureDoublePanelElement objects, or filtering throws ClassCastException.
		fRightPanel.addFilter(new ViewerFilter() {

			@Override
			public boolean select(Viewer viewer, Object parentElement, Object element) {
				return viewer instanceof TableViewer
						&& fRightPanelFilterStringMatcher.match(((ArchitectureDoublePanelElement) element)
								.getText());
			}
		});

		// The status bar goes in panelContainer, not in either panel container, so it sits below
		// both lists.
		fStatusBar = new Text(panelContainer, SWT.BORDER | SWT.READ_ONLY);
		DVTColorUtil.INSTANCE.setBackground(fStatusBar, fBackgroundColor, true);
		fStatusBar.setLayoutData(new GridData(SWT.FILL, SWT.BOTTOM, true, false, 3, SWT.NONE));
	}

	/**
	 * Sets the input that will fill the two panels.
	 * 
	 * @param architectureModel
	 */
	public void setInput(ArchitectureModel architectureModel) {
		// A null model fails here with an assertion error before any viewer is touched.
		Assert.isNotNull(architectureModel);

		// The fields and the viewers hold the exact list references the model returns, so
		// refresh() shows whatever those lists contain when it is called.
		fRightPanelData = architectureModel.getRightPanelData();
		fLeftPanelData = architectureModel.getLeftPanelData();

		fLeftPanel.setInput(fLeftPanelData);
		// Selection happens before expandAll, and only when the tree has rows. SWT setSelection
		// does not send selection events, so the status line is not filled by this step.
		if (fLeftPanel.getTree().getItemCount() > 0) {
			fLeftPanel.getTree().setSelection(fLeftPanel.getTree().getItem(0));
		}
		fLeftPanel.expandAll();

		fRightPanel.setInput(fRightPanelData);
		// The table's first row is selected only when the table is not empty.
		if (fRightPanel.getTable().getItemCount() > 0) {
			fRightPanel.getTable().setSelection(0);
		}

		// Listeners are notified only after both viewers have their input, so they see populated
		// panels.
		architectureChanged();

		// The model is handed this panel as its update listener only after the panels are filled.
		architectureModel.setUpdateListener(this);
	}

	/**
	 * Colors the given filter text box in order to provide visual info.
	 */
	private void setFilterTextColor(Text textBox) {
		// Uses the notification background colour taken from the JFace colour registry in the
		// constructor.
		DVTColorUtil.INSTANCE.setBackground(textBox, fInfoBackgroundColor);
	}

	/**
	 * Helper for opening the selected item from the left or the right panel.
	 */
	private void openSelected(boolean leftNotRight) {
		// true reads the tree and false reads the table. Both branches open the declaring file of
		// an RfNamedElement at its line.
		if (leftNotRight) {
			// The JFace selection is checked first, then the SWT tree selection is read, and the
			// wrapper is taken from the first item's data.
			Object selection = ((IStructuredSelection) fLeftPanel.getSelection()).getFirstElement();
			if (selection == null) {
				return;
			}
			TreeItem[] selectionTreeItems = fLeftPanel.getTree().getSelection();
			if (selectionTreeItems == null || selectionTreeItems.length == 0) {
				return;
			}
			Object element = ((ArchitectureDoublePanelElement) selectionTreeItems[0].getData()).getElement();
			// A String payload can never be an RfNamedElement, so double-clicking a group node
			// does nothing.
			if (element instanceof RfNamedElement) {
				int line = ((RfNamedElement) element).getLine();
				RfDefElement declaration = ((RfNamedElement) element).getDeclaration();
				// Nothing is opened when the element has no declaration or the declaration yields
				// no IFile.
				if (declaration == null) {
					return;
				}
				IFile file = (IFile) declaration.getFileAdapter();
				if (file != null) {
					// The left branch passes the element's name as the third argument, and the
					// right branch passes null.
					VlogFileUtils.getInstance().openIFile(file, line, ((RfNamedElement) element).getName());
				}
			}
		} else {
			Object selection = ((IStructuredSelection) fRightPanel.getSelection()).getFirstElement();
			if (selection == null) {
				return;
			}
			// The right branch casts the JFace selection directly instead of going through the SWT
			// widget.
			Object element = ((ArchitectureDoublePanelElement) selection).getElement();
			if (element instanceof RfNamedElement) {
				int line = ((RfNamedElement) element).getLine();
				RfDefElement declaration = ((RfNamedElement) element).getDeclaration();
				if (declaration == null) {
					return;
				}
				IFile file = (IFile) declaration.getFileAdapter();
				if (file != null) {
					VlogFileUtils.getInstance().openIFile(file, line, null);
				}
			}
		}
	}

	/**
	 * Null listeners are rejected. Duplicates are kept, and each registration is notified once per
	 * change.
	 */
	public void addArchitectureChangedListener(IArchitectureChangedListener listener) {
		Assert.isNotNull(listener);

		fArchitectureChangedListeners.add(listener);
	}

	/**
	 * Notifies all interested listeners about a change of the {@link ArchitectureModel}
	 */
	private void architectureChanged() {
		// Listeners are called in the order they were registered.
		for (IArchitectureChangedListener listener : fArchitectureChangedListeners) {
			listener.architectureChanged();
		}
	}

	/**
	 * Clears the listener list and disposes the factory's fonts before the widgets themselves are
	 * disposed. The colour fields are not disposed here.
	 */
	@Override
	public void dispose() {

		if (fArchitectureChangedListeners != null) {
			fArchitectureChangedListeners.clear();
		}

		if (fFontFactory != null) {
			fFontFactory.dispose();
		}

		super.dispose();
	}

	/**
	 * Refresh viewers and expand the left panel.
	 */
	public void refresh() {

		// Unlike the filter jobs this runs at once, with no delay, and it re-expands the tree
		// after refreshing, as the left filter job does.
		fLeftPanel.refresh();
		fLeftPanel.expandAll();

		fRightPanel.refresh();
	}
}
