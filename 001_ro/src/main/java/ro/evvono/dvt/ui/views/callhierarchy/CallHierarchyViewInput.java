package ro.evvono.dvt.ui.views.callhierarchy;

import java.util.List;

/**
 * What a contributor gives the Call Hierarchy view: the root elements, whether the element was
 * found and the view title.
 */
public class CallHierarchyViewInput {

	private final boolean matchFound;

	private final List<Object> elements;

	private final String viewTitle;

	public CallHierarchyViewInput(boolean matchFound, List<Object> elements, String viewTitle) {
		this.matchFound = matchFound;
		// The list is stored as given, not copied, so later changes made through the caller's
		// reference show here.
		this.elements = elements;
		this.viewTitle = viewTitle;
	}
}
