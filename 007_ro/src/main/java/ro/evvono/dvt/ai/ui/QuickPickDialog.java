package ro.evvono.dvt.ai.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

import ro.evvono.dvt.ai.model.params.ShowQuickPickParams;

/**
 * Dialog for the showQuickPick request.
 * <p>
 * Items are drawn as single-column rows: the label and the description share
 * the first line, the detail goes on a second line in a smaller, muted font
 * (only when present). {@code kind: -1} items become a bold header with a rule
 * line; they can never be checked and are filtered out of the result. When
 * {@code canPickMany} is {@code true} a checkbox column is shown and the user
 * can pick several items.
 */
public class QuickPickDialog extends TitleAreaDialog {

	/** QuickPickItemKind value of a separator */
	private static final int QUICKPICK_SEPARATOR = -1;
	/** Fixed height of a regular row */
	private static final int ITEM_HEIGHT = 44;
	/** Height of a {@code kind: -1} separator row */
	private static final int SEPARATOR_HEIGHT = 26;
	/** Left indent of the texts in a row */
	private static final int INDENT = 12;
	/** Horizontal space between the label and the text or rule following it */
	private static final int LABEL_LINE_GAP = 6;
	/** The number of regular rows the initial dialog height makes room for */
	private static final int MAX_VISIBLE_ITEMS = 10;

	// the dialog data
	private final String title;
	private final List<ShowQuickPickParams.QuickPickItem> items;
	private final boolean canPickMany;
	private final String placeholder;

	private TableViewer viewer;
	private List<ShowQuickPickParams.QuickPickItem> result;

	// the SWT resources used by the custom drawing - created lazily, once -
	// and disposed by close()
	private Font smallFont;
	private Font separatorFont;
	private Color mutedColor;

	public QuickPickDialog(final Shell parentShell, final String title, final String placeholder,
			final List<ShowQuickPickParams.QuickPickItem> items, final boolean canPickMany) {
		super(parentShell);
		this.title = title != null ? title : "Quick Pick";
		this.placeholder = placeholder;
		this.items = items != null ? items : new ArrayList<>();
		this.canPickMany = canPickMany;
	}

	@Override
	protected Control createDialogArea(final Composite parent) {
		final Composite container = (Composite) super.createDialogArea(parent);
		super.setTitle(this.title);
		if ((this.placeholder != null) && !this.placeholder.isEmpty()) {
			super.setMessage(this.placeholder);
		}

		// the table fills a plain composite inside the dialog area
		final Composite tableComposite = new Composite(container, SWT.NONE);
		tableComposite.setLayout(new FillLayout());
		final GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.minimumWidth = 450;
		// room for at least three regular rows
		gridData.minimumHeight = 3 * ITEM_HEIGHT;
		tableComposite.setLayoutData(gridData);

		int tableStyle = SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | SWT.H_SCROLL;
		// Checkboxes and multi-selection only in pick-many mode; otherwise a single row can be
		// selected.
		tableStyle |= this.canPickMany ? (SWT.CHECK | SWT.MULTI) : SWT.SINGLE;

		this.viewer = new TableViewer(tableComposite, tableStyle);
		this.viewer.setContentProvider(ArrayContentProvider.getInstance());
		this.viewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(final Object element) {
				if (element instanceof ShowQuickPickParams.QuickPickItem) {
					final ShowQuickPickParams.QuickPickItem item = (ShowQuickPickParams.QuickPickItem) element;
					return (item.label != null) ? item.label : "";
				}
				return (super.getText(element));
			}
		});
		this.viewer.setInput(this.items);

		final Table table = this.viewer.getTable();
		final TableColumn column = new TableColumn(table, SWT.NONE);
		// initial width - the resize listener below fits the column to the
		// composite
		column.setWidth(400);
		table.setHeaderVisible(false);

		// The table items exist already because setInput was called above.
		if (this.canPickMany) {
			// quickpick separator items can't be checked - grey out their
			// checkboxes
			for (final TableItem ti : table.getItems()) {
				if (isSeparator(ti)) {
					ti.setGrayed(true);
				}
			}
		}

		// every item gets the same height, separators a smaller one
		table.addListener(SWT.MeasureItem, e -> e.height = isSeparator((TableItem) e.item)
				? SEPARATOR_HEIGHT : ITEM_HEIGHT);

		// separator rows get no selection, hover or foreground drawing; regular
		// rows keep the native background but draw their texts themselves
		table.addListener(SWT.EraseItem, e -> {
			if (isSeparator((TableItem) e.item)) {
				// Separators lose selection and hover highlight; all rows clear FOREGROUND so
				// PaintItem alone draws the texts.
				e.detail &= ~(SWT.SELECTED | SWT.FOREGROUND | SWT.HOT);
			} else {
				e.detail &= ~SWT.FOREGROUND;
			}
		});

		// draw the item texts ourselves: a JFace LabelProvider shows only one
		// text per cell - the label and the description share the first line,
		// the detail is shown in a smaller second line
		table.addListener(SWT.PaintItem, e -> {
			// Fonts and color need the table font, so they are created on first paint instead of
			// in the constructor.
			ensureResources(table);
			final TableItem ti = (TableItem) e.item;
			final Object data = ti.getData();
			if (data instanceof ShowQuickPickParams.QuickPickItem) {
				final ShowQuickPickParams.QuickPickItem item = (ShowQuickPickParams.QuickPickItem) data;
				if (isSeparator(item)) {
					// Erasing the checkbox area makes separators look like headers even in check
					// mode.
					hideCheckboxColumn(e, table);
					drawSeparator(e, item);
				} else {
					drawRegularItem(e, item, table);
				}
				// Restores the GC font and color changed by the drawing helpers for later
				// painting.
				e.gc.setFont(table.getFont());
				e.gc.setForeground(table.getForeground());
			}
		});

		// separators can neither be checked nor stay selected
		table.addListener(SWT.Selection, e -> {
			// A check event on a separator is undone; any other selection event strips separators
			// from the selection.
			if ((e.detail == SWT.CHECK) && isSeparator((TableItem) e.item)) {
				// checking greyed-out checkboxes is possible - uncheck them
				((TableItem) e.item).setChecked(false);
			} else {
				deselect(table);
			}
		});

		if (this.canPickMany) {
			// a left click in the text area of a row toggles its checkbox
			table.addListener(SWT.MouseDown, e -> {
				if (e.button != 1) {
					return;
				}
				final TableItem item = table.getItem(new Point(e.x, e.y));
				if ((item == null) || isSeparator(item)) {
					return;
				}
				// Clicks left of the first column bounds land on the checkbox, which SWT toggles
				// itself; toggling here too would cancel it.
				if (e.x >= item.getBounds(0).x) {
					item.setChecked(!item.getChecked());
				}
			});
		}

		tableComposite.addControlListener(new ControlListener() {
			@Override
			public void controlResized(final ControlEvent evt) {
				// The 8 pixel margin keeps the column narrower than the client area so no
				// horizontal scrollbar appears.
				column.setWidth(tableComposite.getClientArea().width - 8);
			}

			@Override
			public void controlMoved(final ControlEvent evt) {
			}
		});

		// pre-checked items
		preselectItems();

		return (container);
	}

	/**
	 * Paints the table background over the area left of the item, hiding the
	 * checkbox of a separator row.
	 */
	private static void hideCheckboxColumn(final Event e, final Table table) {
		// A non-positive x means no checkbox column is to the left, so there is nothing to hide.
		if (e.x <= 0) {
			return;
		}
		// The clip is widened to the client area to paint left of the item, then restored.
		final Rectangle savedClip = e.gc.getClipping();
		e.gc.setClipping(table.getClientArea());
		e.gc.setBackground(table.getBackground());
		e.gc.fillRectangle(0, e.y, e.x, e.height);
		e.gc.setClipping(savedClip);
	}

	/**
	 * Draws a regular item: the label and the description on the first line
	 * and the detail in a smaller, muted font on the second line.
	 */
	private void drawRegularItem(final Event e, final ShowQuickPickParams.QuickPickItem item, final Table table) {
		final boolean selected = (e.detail & SWT.SELECTED) != 0;
		final Color fg = selected ? table.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT)
				: table.getForeground();
		final String label = (item.label != null) ? item.label : "";

		// the label and the description share the first line, both in the
		// table font
		e.gc.setFont(table.getFont());
		e.gc.setForeground(fg);
		e.gc.drawText(label, e.x + INDENT, e.y + 4, true);
		if ((item.description != null) && !item.description.isEmpty()) {
			final Point labelExtent = e.gc.textExtent(label);
			e.gc.drawText(item.description, e.x + INDENT + labelExtent.x + LABEL_LINE_GAP, e.y + 4, true);
		}

		// the detail goes on the second line, slightly indented
		if ((item.detail != null) && !item.detail.isEmpty()) {
			e.gc.setFont(this.smallFont);
			e.gc.setForeground(selected ? fg : this.mutedColor);
			// The detail line starts 24 pixels below the row top, inside the 44 pixel row height.
			e.gc.drawText(item.detail, e.x + INDENT + 2, e.y + 22 + 2, true);
		}
	}

	/**
	 * Draws a {@code kind: -1} item as a header: the label in bold (with the
	 * same indentation as the other items' labels) and with a rule to its
	 * right - or only the rule, if the label is empty.
	 */
	private void drawSeparator(final Event e, final ShowQuickPickParams.QuickPickItem item) {
		e.gc.setForeground(this.mutedColor);
		// With a height of 26 the rule sits 13 pixels below the row top.
		final int lineY = e.y + (SEPARATOR_HEIGHT / 2);
		final int lineEndX = e.x + e.width - INDENT;
		int labelEndX = e.x + INDENT;
		if ((item.label != null) && !item.label.isEmpty()) {
			e.gc.setFont(this.separatorFont);
			final Point textSize = e.gc.textExtent(item.label);
			final int textY = e.y + ((SEPARATOR_HEIGHT - textSize.y) / 2);
			e.gc.drawText(item.label, e.x + INDENT, textY, true);
			labelEndX = e.x + INDENT + textSize.x + LABEL_LINE_GAP;
		}
		// A label wider than the row leaves no room for the rule, so none is drawn.
		if (labelEndX < lineEndX) {
			e.gc.drawLine(labelEndX, lineY, lineEndX, lineY);
		}
	}

	/** @return whether the TableItem holds a {@code kind: -1} item */
	private static boolean isSeparator(final TableItem ti) {
		final Object data = ti.getData();
		return((data instanceof ShowQuickPickParams.QuickPickItem)
				&& (((ShowQuickPickParams.QuickPickItem) data).kind != null)
				&& (((ShowQuickPickParams.QuickPickItem) data).kind.intValue() == QUICKPICK_SEPARATOR));
	}

	/** @return whether the item is a {@code kind: -1} separator */
	private static boolean isSeparator(final ShowQuickPickParams.QuickPickItem item) {
		return((item.kind != null) && (item.kind.intValue() == QUICKPICK_SEPARATOR));
	}

	/**
	 * Removes {@code kind: -1} items from the table's selection.
	 */
	private static void deselect(final Table table) {
		final TableItem[] selection = table.getSelection();
		boolean hasSeparator = false;
		final List<TableItem> valid = new ArrayList<>();
		for (final TableItem ti : selection) {
			if (isSeparator(ti)) {
				hasSeparator = true;
			} else {
				valid.add(ti);
			}
		}
		if (hasSeparator) {
			table.setSelection(valid.toArray(new TableItem[0]));
		}
	}

	/** Creates the fonts and the color used by the custom drawing, once */
	private void ensureResources(final Table table) {
		if (this.smallFont == null) {
			final FontData[] fontData = table.getFont().getFontData();
			// One point smaller than the table font; only the first FontData entry is used.
			this.smallFont = new Font(table.getDisplay(), new FontData(fontData[0].getName(),
					fontData[0].getHeight() - 1, fontData[0].getStyle()));
		}
		if (this.separatorFont == null) {
			final FontData[] fontData = table.getFont().getFontData();
			this.separatorFont = new Font(table.getDisplay(), new FontData(fontData[0].getName(),
					fontData[0].getHeight() + 1, SWT.BOLD));
		}
		if (this.mutedColor == null) {
			this.mutedColor = new Color(table.getDisplay(), 150, 150, 150);
		}
	}

	/** Checks the items flagged with "picked" at startup (pick many mode only) */
	private void preselectItems() {
		if (!this.canPickMany) {
			return;
		}
		final TableItem[] tableItems = this.viewer.getTable().getItems();
		// Table rows follow the items list order, so index i maps row to item; the bound on both
		// lengths guards a size mismatch.
		for (int i = 0; (i < tableItems.length) && (i < this.items.size()); i++) {
			final ShowQuickPickParams.QuickPickItem item = this.items.get(i);
			if (!isSeparator(item) && (item.picked != null) && item.picked.booleanValue()) {
				tableItems[i].setChecked(true);
			}
		}
	}

	@Override
	protected void okPressed() {
		final List<ShowQuickPickParams.QuickPickItem> selectedItems = new ArrayList<>();

		if (this.canPickMany) {
			// gather checked items (separators are excluded)
			for (final TableItem ti : this.viewer.getTable().getItems()) {
				final Object data = ti.getData();
				if ((data instanceof ShowQuickPickParams.QuickPickItem) && ti.getChecked()
						&& !isSeparator((ShowQuickPickParams.QuickPickItem) data)) {
					selectedItems.add((ShowQuickPickParams.QuickPickItem) data);
				}
			}
		} else {
			// Single mode returns the selected row; the selection listener already keeps
			// separators out of it.
			for (final TableItem ti : this.viewer.getTable().getSelection()) {
				final Object data = ti.getData();
				if (data instanceof ShowQuickPickParams.QuickPickItem) {
					selectedItems.add((ShowQuickPickParams.QuickPickItem) data);
				}
			}
		}

		// result is set only on OK, so a canceled dialog yields the empty list from getResult.
		this.result = selectedItems;
		super.okPressed();
	}

	/**
	 * @return the selected items when the dialog was confirmed with OK;
	 * otherwise - i.e. the dialog was canceled - an <b>empty list</b> is returned.
	 */
	public List<ShowQuickPickParams.QuickPickItem> getResult() {
		return (this.result != null) ? this.result : new ArrayList<>();
	}

	@Override
	public boolean close() {
		// dispose the lazily created drawing resources
		if (this.smallFont != null) {
			this.smallFont.dispose();
			this.smallFont = null;
		}
		if (this.separatorFont != null) {
			this.separatorFont.dispose();
			this.separatorFont = null;
		}
		if (this.mutedColor != null) {
			this.mutedColor.dispose();
			this.mutedColor = null;
		}
		return (super.close());
	}

	@Override
	protected void configureShell(final Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(this.title);
	}

	@Override
	protected boolean isResizable() {
		return (true);
	}

	@Override
	protected Point getInitialSize() {
		final Point size = super.getInitialSize();
		// room for MAX_VISIBLE_ITEMS regular rows plus the dialog's header and buttons
		final int chromeHeight = 132;
		final int rowsHeight = (MAX_VISIBLE_ITEMS * ITEM_HEIGHT) + chromeHeight;
		// the dialog size is limited to half the screen height
		final int maxHeight = getShell().getMonitor().getBounds().height / 2;
		size.y = Math.min(size.y, Math.min(rowsHeight, maxHeight));
		return (size);
	}
}
