package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.widgets.Tree;

/**
 * Content provider of the tree of a view whose elements are IDVTElementWrapper: the input is the
 * list of root wrappers, and each wrapper gives its children and parent. Setting the input expands
 * the roots the given number of levels.
 */
public class TreeViewContentProvider implements ITreeContentProvider
{
	private static final Object[] NO_ELEMENTS = new Object[0];

	private final Tree tree;
	private final ILabelProvider labelProvider;
	private List<? extends IDVTElementWrapper> input = new ArrayList<>();

	public TreeViewContentProvider(Tree tree, ILabelProvider labelProvider)
	{
		this.tree = tree;
		this.labelProvider = labelProvider;
	}

	/**
	 * Shows the root wrappers, each expanded expandLevel levels (1 = the root only, see
	 * IDVTElementWrapper#setExpanded).
	 */
	public void setInput(List<? extends IDVTElementWrapper> elements, int expandLevel)
	{
		// A null list is kept as an empty one, so getElements never fails on it.
		this.input = elements == null ? new ArrayList<>() : elements;
		for (IDVTElementWrapper wrapper : this.input)
		{
			// the expanded state of a wrapper counts the levels expanded from it
			wrapper.setExpanded(expandLevel);
		}
	}

	@Override
	public Object[] getElements(Object inputElement)
	{
		if (inputElement instanceof List<?>)
		{
			// A list given as the viewer input is used in place of the input set here.
			return ((List<?>) inputElement).toArray();
		}
		return input.toArray();
	}

	@Override
	public Object[] getChildren(Object parentElement)
	{
		if (parentElement instanceof IDVTElementWrapper)
		{
			List<IDVTElementWrapper> children = ((IDVTElementWrapper) parentElement).getChildren();
			// Null children count as none, so hasChildren then gives false.
			return children == null ? NO_ELEMENTS : children.toArray();
		}
		return NO_ELEMENTS;
	}

	@Override
	public Object getParent(Object element)
	{
		// Elements that are not wrappers get no parent, so the viewer treats them as roots.
		return element instanceof IDVTElementWrapper ? ((IDVTElementWrapper) element).getParent() : null;
	}

	@Override
	public boolean hasChildren(Object element)
	{
		// Computed from getChildren, so the two always agree.
		return getChildren(element).length > 0;
	}
}
