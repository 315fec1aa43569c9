package ro.evvono.dvt.ui.guifilters;

import java.util.EnumSet;
import java.util.Set;

/**
 * The views a GUI filter applies to. With match set, the filter applies to the listed views; with
 * match cleared, to every view except the listed ones.
 */
public class ViewSet
{
	public enum ViewName
	{
		CALL_HIERARCHY, CHECKS, COMPILE_ORDER, COVERAGE, DESIGN_HIERARCHY, DESIGN_HIERARCHY_TOP_SELECTOR, DIAGRAM,
		FIELD_EDITOR, MACRO, OUTLINE, PROBLEMS, SCOPE_BREADCRUMB, SEARCH, TASKS, TYPES, TYPES_MEMBERS,
		TYPE_HIERARCHY_MEMBERS, UVM_BROWSER_CLASSES, UVM_BROWSER_MEMBERS, UVM_SEQUENCE_TREE, VERIFICATION_HIERARCHY
	}

	private boolean match = true;
	private final Set<ViewName> views = EnumSet.noneOf(ViewName.class);

	public void setMatch(boolean match)
	{
		this.match = match;
	}

	public boolean isMatch()
	{
		return match;
	}

	public void addView(ViewName view)
	{
		views.add(view);
	}

	/**
	 * @return the views the filter applies to, the complement of the listed ones when match is cleared
	 */
	public Set<ViewName> getViewNames()
	{
		// With match set the live set is returned; with match cleared a new set is built on each
		// call, so changes to it are lost. Nothing listed with match cleared gives every view.
		return match ? views : EnumSet.complementOf(views.isEmpty() ? EnumSet.noneOf(ViewName.class) : EnumSet.copyOf(views));
	}
}
