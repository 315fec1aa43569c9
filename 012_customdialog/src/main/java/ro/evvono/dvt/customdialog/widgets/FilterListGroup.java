/*
 * Builds a titled SWT group with a filter text box above a multi-select FilteredList. Typing in
 * the box refilters the list by substring and recolours the box, and the Down arrow moves focus
 * into the list. Elements come in through setListElements. The selection is saved as a
 * semicolon-joined string and restored by setStringRepresentation, which also records the restored
 * items so the comparator sorts them first. The list's minimum size lives on its GridData and is
 * read back with 200-pixel fallbacks.
 */
package ro.evvono.dvt.customdialog.widgets;

import com.swtxml.tinydom.Tag;
import com.swtxml.util.types.SimpleTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

import org.eclipse.ui.dialogs.FilteredList;
import org.eclipse.ui.dialogs.FilteredList.FilterMatcher;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.StringMatcher;

public class FilterListGroup extends DVTWidget
{
	private static final int DEFAULT_MIN_HEIGHT = 200;
	private static final int DEFAULT_MIN_WIDTH = 200;
	private Group fGroup;

	private Text fFilter;
	private FilteredList fFilteredList;

	/** The label provider to render the entries */
	private ILabelProvider fLabelProvider;

	/**
	 * Written by the filter matcher's setFilter and read by its match, so match depends on
	 * setFilter having run for the current pattern.
	 */
	private StringMatcher fMatcher;

	// filter matching strings that contain the pattern
	private FilterMatcher fFilterMatcher = new FilterMatcher()
	{

		@Override
		public void setFilter(String pattern, boolean ignoreCase, boolean igonreWildCards)
		{
			// The pattern is wrapped in '*' on both sides so it can match anywhere in the label;
			// for example, "ab" becomes "*ab*" and matches "xaby".
			fMatcher = new StringMatcher('*' + pattern + '*', ignoreCase, igonreWildCards);
		}

		@Override
		public boolean match(Object element)
		{
			// Matching uses the list's label provider text, so the filter tests the same text the
			// user sees in the list.
			return fMatcher.match(fFilteredList.getLabelProvider().getText(element));
		}
	};

	/** lastSelectionContent contains the selected Strings restored from the string representation */
	private Object[] fLastSelection;

	/**
	 * All elements
	 */
	private Object[] fElements;

	/**
	 * Constructs a new FilterListGroup.
	 */
	public FilterListGroup(Composite parent, int seed)
	{
		this(parent, seed, null);
	}

	/**
	 * Constructs a new FilterListGroup.
	 */
	public FilterListGroup(Composite parent, int seed, ILabelProvider labelProvider)
	{
		super(parent, seed);
		fGroup = new Group(this, SWT.NONE);
		fGroup.setLayout(new GridLayout());
		fGroup.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		fFilter = new Text(fGroup, SWT.BORDER);
		DVTColorUtil.INSTANCE.setForeground(fFilter, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.foregroundColor"), true);
		fFilter.addModifyListener(new ModifyListener()
		{

			public void modifyText(ModifyEvent e)
			{
				// Handing the text to the FilteredList makes it refilter its elements with the
				// installed matcher.
				fFilteredList.setFilter(fFilter.getText());
				// use a different background color when the filter string is empty
				if (fFilter.getText().length() == 0)
				{
					DVTColorUtil.INSTANCE.setBackground(fFilter, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.emptyBackgroundColor"));
				}
				else
				{
					DVTColorUtil.INSTANCE.setBackground(fFilter, JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.filter.backgroundColor"));
				}
			}
		});
		fFilter.addKeyListener(new KeyListener()
		{

			public void keyReleased(KeyEvent e)
			{
			}

			public void keyPressed(KeyEvent e)
			{
				// The Down arrow moves focus from the filter box into the results, so the user can
				// move between them by keyboard alone.
				if (e.keyCode == SWT.ARROW_DOWN)
				{
					fFilteredList.setFocus();
				}
			}
		});
		fFilter.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));

		// default label provider
		if (labelProvider == null)
		{
			// The fallback provider labels elements by toString and shows no image. Its listener
			// and dispose methods do nothing because it holds no resources.
			fLabelProvider = new ILabelProvider()
			{
				public void removeListener(ILabelProviderListener listener)
				{
				}

				public boolean isLabelProperty(Object element, String property)
				{
					return false;
				}

				public void dispose()
				{
				}

				public void addListener(ILabelProviderListener listener)
				{
				}

				public String getText(Object element)
				{
					return element.toString();
				}

				public Image getImage(Object element)
				{
					return null;
				}
			};
		}
		else
		{
			fLabelProvider = labelProvider;
		}

		// By the FilteredList constructor's parameter order, matching ignores case, duplicates are
		// not kept, and an empty filter matches every element.
		fFilteredList = new FilteredList(fGroup, SWT.MULTI | SWT.BORDER, fLabelProvider, true, false, true);
		// Elements named in fLastSelection sort ahead of the rest, and everything else sorts in
		// natural string order. For example, with fLastSelection {"b"}, compare("a","b") returns
		// 1, so "b" is listed before "a". A null on either side counts as equal.
		fFilteredList.setComparator(new Comparator<String>()
		{
			public int compare(String o1, String o2)
			{
				if (o1 == null || o2 == null)
				{
					return 0;
				}

				if (o1.equals(o2))
				{
					return 0;
				}

				if (fLastSelection != null && Arrays.asList(fLastSelection).contains(o1))
				{
					return -1;
				}

				if (fLastSelection != null && Arrays.asList(fLastSelection).contains(o2))
				{
					return 1;
				}

				return o1.compareTo(o2);

			}
		});
		// Replaces the list's default matcher with the substring matcher defined above.
		fFilteredList.setFilterMatcher(fFilterMatcher);
		// setMinHeight and setMinimumWidth later change this same GridData instance.
		GridData gData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gData.minimumHeight = DEFAULT_MIN_HEIGHT;
		gData.minimumWidth = DEFAULT_MIN_WIDTH;
		fFilteredList.setLayoutData(gData);

	}

	public void addSelectionListener(SelectionListener selectionListener)
	{
		fFilteredList.addSelectionListener(selectionListener);
	}

	/**
	 * Replaces the selection-first comparator installed by the constructor.
	 */
	public void setComparator(Comparator<?> compparator)
	{
		fFilteredList.setComparator(compparator);

	}

	public Object[] getListSelection()
	{
		return fFilteredList.getSelection();
	}

	@Override
	public void init(Tag input)
	{

	}

	@Override
	public String getValue()
	{
		return null;
	}

	@Override
	public void setValue(String value)
	{
	}

	@Override
	public String getStringRepresentation()
	{
		if (fFilteredList.getSelection() == null)
		{
			return "";
		}
		// The selected elements' toString values are joined with ";", so a selection of "a" and
		// "b" gives "a;b".
		List<String> result = new ArrayList<String>();
		for (Object o : fFilteredList.getSelection())
		{
			result.add(o.toString());
		}
		return DVTStringUtil.joinIterable(result, ";");
	}

	@Override
	public void setStringRepresentation(String value)
	{
		// Restoring needs the elements from setListElements. Without them the call returns early
		// and fLastSelection is left unchanged.
		if (fElements == null)
		{
			return;
		}

		if (value != null)
		{
			// A null value keeps the earlier fLastSelection, so that older selection is applied
			// again.
			fLastSelection = (Object[]) SimpleTypes.STRING_ARRAY.convert(value);
		}
		// Elements are reloaded before selecting so the list is rebuilt with the restored items
		// sorted first.
		fFilteredList.setElements(fElements);

		if (fLastSelection != null)
		{
			fFilteredList.setSelection(fLastSelection);
		}
	}

	public void setSelection(Object[] objects)
	{
		fFilteredList.setSelection(objects);
	}

	public Object[] getSelection()
	{
		return fFilteredList.getSelection();
	}

	public void setListElements(Object fListElements[])
	{
		// The array is kept so setStringRepresentation can reload the same elements later.
		this.fElements = fListElements;
		fFilteredList.setElements(fListElements);
	}

	public Object[] getListElements()
	{
		return fElements;
	}

	public boolean isEmpty()
	{
		return fFilteredList.isEmpty();
	}

	public void setText(String text)
	{
		fGroup.setText(text);
	}

	public void setMinHeight(int height)
	{
		// Without a list there is no layout data to change, so the call does nothing.
		if (fFilteredList == null)
		{
			return;
		}
		Object lData = fFilteredList.getLayoutData();
		// Only GridData carries the minimum size; any other layout data is left untouched.
		if (lData instanceof GridData == false)
		{
			return;
		}
		((GridData) lData).minimumHeight = height;
	}

	public void setMinimumWidth(int width)
	{
		if (fFilteredList == null)
		{
			return;
		}
		Object lData = fFilteredList.getLayoutData();
		if (lData instanceof GridData == false)
		{
			return;
		}
		((GridData) lData).minimumWidth = width;
	}

	/**
	 * Returns 200 when there is no list or its layout data is not a GridData; otherwise returns
	 * the stored minimum.
	 */
	public int getMinHeight()
	{
		if (fFilteredList == null)
		{
			return DEFAULT_MIN_HEIGHT;
		}
		Object lData = fFilteredList.getLayoutData();
		if (lData instanceof GridData == false)
		{
			return DEFAULT_MIN_HEIGHT;
		}
		return ((GridData) lData).minimumHeight;
	}

	public int getMinWidth()
	{
		if (fFilteredList == null)
		{
			return DEFAULT_MIN_WIDTH;
		}
		Object lData = fFilteredList.getLayoutData();
		if (lData instanceof GridData == false)
		{
			return DEFAULT_MIN_WIDTH;
		}
		return ((GridData) lData).minimumWidth;
	}


}
