/*
 * Shows a resizable dialog with no button bar that lists the TLM path nodes under a given root in
 * a fully expanded, name-filterable tree, under a header line that repeats the root's text with
 * the searched element in bold. A double-click or an Enter key on a tree item goes to
 * openConnectedTLMFile. That method opens the file of the VlogSearchHit held by the item's node at
 * the hit's line, then closes the dialog. create() runs after the dialog area is built and shrinks
 * the shell to at most 1000 by 300 pixels around its original center.
 */
package ro.evvono.vlogdt.ui.editor.hyperlink;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.vlogdt.hyperlink.tlmtreeviewer.JumpToConnectedTLMTreeContentProvider;
import ro.evvono.vlogdt.hyperlink.tlmtreeviewer.JumpToConnectedTLMTreeLabelProvider;
import ro.evvono.vlogdt.hyperlink.tlmtreeviewer.JumpToConnectedTLMTreeViewer;
import ro.evvono.vlogdt.hyperlink.tlmtreeviewer.JumpToTLMPathNode;
import ro.evvono.vlogdt.ui.search.text.VlogSearchHit;

public class JumpToTLMConnectionDialog extends Dialog {

	/**
	 * Identifiers passed to TextFilterObject along with the viewer and the composite that holds
	 * the filter.
	 */
	private static final String ID = "JumpToConnetedTLM"; //$NON-NLS-1$
	private static final String TREE_VIEWER_ID = "JumpToConnetedTLMTreeView"; //$NON-NLS-1$

	private static final String FILTER_MESSAGE_STRING = "Filter by: name (* = any string, ? = any character)";//$NON-NLS-1$

	/**
	 * Upper bounds in pixels for the shell, applied in create(); a shell that is already smaller
	 * keeps its size on that axis.
	 */
	private static final int MAX_JTC_TREE_WIDTH = 1000;
	private static final int MAX_JTC_TREE_HEIGHT = 300;

	/**
	 * Tree input and header source: its toString() is the header text.
	 */
	private JumpToTLMPathNode root;
	/**
	 * Substring of root's text that is drawn in bold; only its first occurrence is styled.
	 */
	private String searchedElement;
	private MouseListener mouseSelectionListener;
	private KeyListener keySelectionListener;

	private JumpToConnectedTLMTreeViewer jtcTreeViewer;

	/**
	 * Constructor of the dialog.
	 * 
	 * @param parentShell
	 */
	protected JumpToTLMConnectionDialog(Shell parentShell, JumpToTLMPathNode root, String searchedElement) {
		super(parentShell);
		this.root = root;
		this.searchedElement = searchedElement;

	}

	@Override
	protected boolean isResizable() {
		return true;
	}

	/**
	 * Returning null leaves the dialog without OK/Cancel buttons, so a choice is confirmed by
	 * double-click or Enter in the tree.
	 */
	protected Control createButtonBar(Composite parent) {
		return null;
	}

	@Override
	public void create() {
		// super.create() must run first so the shell exists and already has its computed bounds to
		// shrink.
		super.create();
		// cap the dialog size and keep it centered on its initial bounds
		Shell shell = getShell();
		Rectangle bounds = shell.getBounds();
		int newShellWidth = bounds.width < MAX_JTC_TREE_WIDTH ? bounds.width : MAX_JTC_TREE_WIDTH;
		int newShellHeight = bounds.height < MAX_JTC_TREE_HEIGHT ? bounds.height : MAX_JTC_TREE_HEIGHT;
		// The freed space is split evenly so the center stays put; e.g. width 1400 at x=100 gives
		// width 1000 and x = 100 + ceil(400 / 2) = 300, while a narrower shell gets a difference
		// of 0 and keeps its x.
		int newShellX = bounds.x + (int) Math.ceil((bounds.width - newShellWidth) / 2.0);
		int newShellY = bounds.y + (int) Math.ceil((bounds.height - newShellHeight) / 2.0);

		shell.setBounds(newShellX, newShellY, newShellWidth, newShellHeight);
	}

	@Override
	protected Control createDialogArea(Composite parent) {

		getShell().setText("Jump To Connected TLM Port");

		Composite composite = (Composite) super.createDialogArea(parent);
		GridLayoutFactory.fillDefaults().numColumns(1).margins(10, 10).applyTo(composite);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(composite);

		/* title composite */
		Composite titleComposite = new Composite(composite, SWT.FILL);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(titleComposite);

		StyledText selectedPortText = new StyledText(titleComposite, SWT.FILL);
		selectedPortText.setEditable(false);
		// Read-only, disabled and painted with the parent's background so the header reads as a
		// label rather than an input field.
		selectedPortText.setEnabled(false);
		selectedPortText.setBackground(titleComposite.getBackground());
		String selectedPortString = root.toString();
		selectedPortText.setText(selectedPortString);
		// The bold range starts at indexOf(searchedElement) and spans its length; e.g. text
		// "top.env.port" with "port" bolds offsets 8 to 11.
		StyleRange styledRange = new StyleRange(selectedPortString.indexOf(searchedElement), searchedElement.length(),
				null, null, SWT.BOLD);
		selectedPortText.setStyleRange(styledRange);

		/* text composite */
		Composite textComposite = new Composite(composite, 1048580);
		// Holder for the filter text control created by TextFilterObject below.
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(textComposite);

		/* tree composite */
		Composite treeComposite = new Composite(composite, SWT.FILL);
		GridLayoutFactory.fillDefaults().numColumns(1).applyTo(treeComposite);
		GridDataFactory.fillDefaults().grab(true, true).align(SWT.FILL, SWT.FILL).applyTo(treeComposite);

		/* Instantiate the filter object & the tree viewers */
		jtcTreeViewer = new JumpToConnectedTLMTreeViewer(treeComposite);
		// Every level is expanded when the input is set, so this must come before setInput.
		jtcTreeViewer.setAutoExpandLevel(AbstractTreeViewer.ALL_LEVELS);
		jtcTreeViewer.setContentProvider(new JumpToConnectedTLMTreeContentProvider());
		jtcTreeViewer.setInput(root);

		GridDataFactory.fillDefaults().grab(true, false).minSize(SWT.DEFAULT, 30).align(SWT.FILL, SWT.FILL)
				.applyTo(textComposite);

		final TextFilterObject textFilterObject = new TextFilterObject(jtcTreeViewer, ID, textComposite, TREE_VIEWER_ID,
				true);

		// Children of composite are in creation order (title, text, tree), so index 1 is
		// textComposite and the filter control is placed above it, under the header.
		textFilterObject.getControl().moveAbove(composite.getChildren()[1]);
		/* filter object message */
		textFilterObject.getTextFilter().setMessage(FILTER_MESSAGE_STRING);

		final Tree tree = (Tree) jtcTreeViewer.getControl();
		// Preselects the first item so Enter works before the user clicks in the tree.
		tree.setSelection(tree.getItem(0));

		/* tree layout */
		GridDataFactory.fillDefaults().grab(true, true).applyTo(tree);

		JumpToConnectedTLMTreeLabelProvider jumpToConnectedTLMTreeLabelProvider = new JumpToConnectedTLMTreeLabelProvider(
				tree);
		jtcTreeViewer.setLabelProvider(jumpToConnectedTLMTreeLabelProvider);

		mouseSelectionListener = new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}

			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				// Item under the double-click point; it is null on empty space, and
				// openConnectedTLMFile ignores null.
				final Item item = tree.getItem(new Point(e.x, e.y));
				openConnectedTLMFile(item);
			}
		};

		keySelectionListener = new KeyListener() {

			@Override
			public void keyReleased(KeyEvent e) {
				// Acts on key release, for either the main or the keypad Enter key.
				if (e.keyCode != SWT.CR && e.keyCode != SWT.KEYPAD_CR) {
					return;
				}
				TreeItem[] items = tree.getSelection();
				if (items == null || items.length == 0) {
					return;
				}
				// With several items selected, only the first one is opened.
				Item item = items[0];
				openConnectedTLMFile(item);
			}

			@Override
			public void keyPressed(KeyEvent e) {
			}
		};

		tree.addMouseListener(mouseSelectionListener);
		tree.addKeyListener(keySelectionListener);

		return composite;
	}

	/**
	 * Follows item data to JumpToTLMPathNode, then its info to VlogSearchHit, then the hit's
	 * project and parser path to an IFile, returning silently at the first step that does not
	 * match, which leaves the dialog open.
	 */
	private void openConnectedTLMFile(Item item) {
		Object itemData;
		JumpToTLMPathNode pathNode;
		Object info;
		VlogSearchHit searchHit;
		if (item == null) {
			return;
		}
		itemData = item.getData();
		if (!(itemData instanceof JumpToTLMPathNode)) {
			return;
		}
		pathNode = (JumpToTLMPathNode) itemData;
		info = pathNode.getInfo();
		if (!(info instanceof VlogSearchHit)) {
			return;
		}
		searchHit = (VlogSearchHit) info;
		IFile searchHitFile = DVTFileUtils.getInstance().getFile(searchHit.getProject(),
				searchHit.getParserPath().toString());
		if (searchHitFile == null) {
			return;
		}
		DVTFileUtils.getInstance().openEditor(searchHitFile, searchHit.getLine(), null);
		// The dialog closes only after openEditor has been called for a resolved file.
		getShell().close();
	}

}
