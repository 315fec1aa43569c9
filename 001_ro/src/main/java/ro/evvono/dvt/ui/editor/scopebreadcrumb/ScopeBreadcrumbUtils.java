/*
 * Builds scope-mode breadcrumb inputs and labels, and leaves language-specific decisions to
 * subclasses through abstract hooks. createInput turns the segments returned by getSegments into a
 * BreadcrumbInput. It falls back to clearInput when there are no segments, and to null after
 * logging any throwable. describeElement builds a segment label from the hooks and caps its
 * length, and computePath joins those labels across visible segments up to the selected one. Item
 * selection, filtering and the type-hierarchy action also consult the subclass hooks.
 */
package ro.evvono.dvt.ui.editor.scopebreadcrumb;

import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.actions.breadcrumb.BreadcrumbMode;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbConfiguration;
import ro.evvono.dvt.ui.editor.breadcrumb.AbstractBreadcrumbItem;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbSegment;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.breadcrumb.ThickBreadcrumbUtils;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.dvt.ui.views.DVTTreeElementWrapper;
import ro.evvono.dvt.ui.views.DVTViewEvent;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewsUtils;

public abstract class ScopeBreadcrumbUtils extends ThickBreadcrumbUtils {
	/**
	 * Longest label that truncate keeps: a longer string is cut to this many characters and gets
	 * "..." appended, so a result can reach 1027 characters.
	 */
	private static final int MAX_LABEL_LENGTH = 1024;

	/**
	 * Never throws. Null means buildInput failed and the throwable was logged, while clearInput
	 * means the subclass produced no segments. The host and forceRecompute arguments are not
	 * consulted here.
	 */
	@Override
	public BreadcrumbInput createInput(IDVTBreadcrumbHost host, AbstractBreadcrumbConfiguration config, boolean forceRecompute) {
		try {
			BreadcrumbInput input = buildInput(config);
			if (input != null) {
				return input;
			}
			return BreadcrumbInput.clearInput;
		} catch (Throwable t) {
			DVTLogger.INSTANCE.logError(t);
			return null;
		}
	}

	/**
	 * Null signals an absent or empty segment list. Otherwise the input is built with a null
	 * project and this class's serializer.
	 */
	private BreadcrumbInput buildInput(AbstractBreadcrumbConfiguration initialConfig) {
		List<BreadcrumbSegment> segments = getSegments(initialConfig);
		if ((segments == null) || segments.isEmpty()) {
			return null;
		}
		return new BreadcrumbInput(null, segments, getSerializer());
	}

	protected abstract List<BreadcrumbSegment> getSegments(AbstractBreadcrumbConfiguration arg0);

	protected abstract List<IRfBreadcrumbElement> getElements(IProject arg0);

	protected abstract HistoryItem createHistoryItem(IProject arg0, IRfNamedElement arg1);

	protected abstract IRfNamedElement resolveNamedElement(IRfBreadcrumbElement arg0);

	public abstract List<? extends IRfBreadcrumbElement> getChildren(IRfBreadcrumbElement arg0, IProject arg1, int arg2);

	public abstract String formatName(IRfBreadcrumbElement arg0, boolean arg1);

	public abstract void updateHost(IDVTBreadcrumbHost arg0, Object arg1);

	public abstract boolean isInstanceMember(Object arg0);

	public abstract boolean isStaticMember(Object arg0);

	public abstract boolean isHidden(Object arg0);

	public abstract boolean isExcluded(IRfBreadcrumbElement arg0);

	public abstract boolean hasParameters(Object arg0);

	public abstract Image getIcon(Object arg0);

	public abstract boolean isLeafElement(IRfBreadcrumbElement arg0);

	public abstract String getNatureId();

	public abstract IRfBreadcrumbElement getParentElement(IRfBreadcrumbElement arg0);

	public abstract boolean isScopeCandidate(Object arg0);

	public abstract boolean acceptsScope(IRfScopeElement arg0);

	public abstract boolean isShowingAll();

	public abstract void setShowingAll(boolean arg0);

	/**
	 * True only when the element is a named scope candidate whose reflection project maps to an
	 * IProject for which getElements returns exactly one element. Any missing link in that chain
	 * gives false.
	 */
	public boolean isSoleElementOfProject(Object element) {
		if (!(element instanceof IRfNamedElement)) {
			return false;
		}
		if (!isScopeCandidate(element)) {
			return false;
		}
		IRfSingleLangProject rfProject = ((IRfNamedElement) element).getRfProject();
		if (rfProject == null) {
			return false;
		}
		IProject project = rfProject.getProject();
		if (project == null) {
			return false;
		}
		return getElements(project).size() == 1;
	}

	/**
	 * Def elements are judged through their named element, and anything that is not a named
	 * element gives false. Returns true exactly when the scope-breadcrumb GUI filter reports a
	 * result other than NOT_FILTERED. The name reaches the matcher lazily through the supplier.
	 */
	public boolean passesFilter(Object element) {
		if (element instanceof IRfDefElement) {
			element = ((IRfDefElement) element).getNamedElement();
		}
		if (!(element instanceof IRfNamedElement)) {
			return false;
		}
		IRfNamedElement rfNamedElement = (IRfNamedElement) element;

		if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.SCOPE_BREADCRUMB, rfNamedElement, () -> {
			return rfNamedElement.getName();
		}) != DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing when the subclass builds no history item. Otherwise it sends a TRIGGER event
	 * carrying the project and item to the type hierarchy view.
	 */
	public void openTypeHierarchy(IProject project, IRfNamedElement namedElem) {
		HistoryItem item = createHistoryItem(project, namedElem);
		if (item == null) {
			return;
		}
		ViewDataContainer viewData = new ViewDataContainer(project, item);
		ViewsUtils.sendViewEvent("ro.evvono.dvt.ui.views.TypeHierarchyView",
				new DVTViewEvent(DVTViewEvent.EventKind.TRIGGER, "", viewData), true);
	}

	/**
	 * Order of precedence: action blocks and def elements go to their own formatters and skip
	 * truncate. Other breadcrumb elements get an optional "# " marker, the formatted or raw name
	 * and an optional "()" suffix, then truncate. Anything else gives an empty string.
	 */
	public String describeElement(Object element, boolean shortLabel) {
		if (!(element instanceof IRfBreadcrumbElement)) {
			return "";
		}

		if (isActionBlock(element)) {
			return formatActionBlock((IRfActionBlockElement) element, shortLabel);
		}
		if (isDefElement(element)) {
			return formatDefElement(element, shortLabel);
		}
		String label = "";
		// The two natures named here never get the marker. Elsewhere, an instance member that is
		// not static gets "# ". For example, a name run with parameters and a full label becomes
		// "# run()".
		if (!("ro.evvono.edt.enature".equals(getNatureId())
				|| "ro.evvono.slndt.slnnature".equals(getNatureId()))) {
			if (isInstanceMember(element) && !isStaticMember(element)) {
				label = new StringBuilder(String.valueOf(label)).append("# ").toString();
			}
		}
		String postfix = "";
		if (hasParameters(element)) {
			postfix = "()";
		}
		IRfBreadcrumbElement breadcrumbElement = (IRfBreadcrumbElement) element;
		String formattedName = formatName(breadcrumbElement, shortLabel);
		if ((formattedName != null) && !formattedName.isEmpty()) {
			// A short label drops "()" only when formatName returned text. When formatName yields
			// null or empty, the raw name is used and the suffix stays, even for short labels.
			if (shortLabel) {
				postfix = "";
			}
			return truncate(
					new StringBuilder(String.valueOf(label)).append(formattedName).append(postfix).toString());
		}
		return truncate(new StringBuilder(String.valueOf(label))
				.append(breadcrumbElement.getName())
				.append(postfix)
				.toString());
	}

	/**
	 * Null becomes an empty string. For example, a 1500-character string returns its first 1024
	 * characters plus "...", while a 1024-character string comes back unchanged.
	 */
	protected String truncate(String s) {
		if (s == null) {
			return "";
		}
		if (s.length() > MAX_LABEL_LENGTH) {
			return new StringBuilder(String.valueOf(s.substring(0, MAX_LABEL_LENGTH)))
					.append("...")
					.toString();
		}
		return s;
	}

	/**
	 * Joins the full label of each visible segment element onto the path in order, and stops once
	 * the selected element has been joined. If the selected element is never found, the path over
	 * all visible segments is returned. A segment without an element gives null.
	 */
	public ElementPath computePath(BreadcrumbInput input, IRfBreadcrumbElement selectedSegment) {
		List<BreadcrumbSegment> segments = input.getSegments2();
		if ((segments == null) || (selectedSegment == null)) {
			return null;
		}

		ElementPath path = ElementPath.EMPTY_PATH;
		for (BreadcrumbSegment segment : segments) {
			IRfBreadcrumbElement element = segment.getElement();
			if (element == null) {
				return null;
			}
			// A hidden element adds no path component, so a hidden selected segment is never
			// matched and the walk goes on past it.
			if (isHidden(element)) {
				continue;
			}
			path = ElementPath.join(path, describeElement(element, false));
			// Identity comparison: an equal but distinct object does not end the walk.
			if (selectedSegment == element) {
				return path;
			}
		}
		return path;
	}

	/**
	 * Short-form label with no instance marker, parameter suffix or truncation. An element that is
	 * both a def element and an action block is formatted as a def element.
	 */
	public String getPathLabel(IRfBreadcrumbElement element) {
		boolean defElement = isDefElement(element);
		boolean actionBlock = isActionBlock(element);
		if (actionBlock || defElement) {
			if (defElement) {
				return formatDefElement(element, true);
			}
			return formatActionBlock((IRfActionBlockElement) element, true);
		}
		return element.getName();
	}

	@Override
	public String getModeName() {
		return BreadcrumbMode.SCOPE.getName();
	}

	public abstract String formatActionBlock(IRfActionBlockElement arg0, boolean arg1);

	public abstract String formatDefElement(Object arg0, boolean arg1);

	public abstract boolean isActionBlock(Object arg0);

	public abstract boolean isDefElement(Object arg0);

	public abstract IRfBreadcrumbElement findElementAt(ITextEditor arg0, int arg1, boolean arg2);

	/**
	 * Only items whose data is a named element can be selected. In effect a named element
	 * qualifies when it is hidden or a scope candidate, because the sole-element check itself
	 * requires scope candidacy.
	 */
	@Override
	public boolean isItemSelectable(AbstractBreadcrumbItem item) {
		if (item == null) {
			return false;
		}
		Object data = item.getData();
		if (!(data instanceof IRfNamedElement)) {
			return false;
		}
		if (isHidden(data)) {
			return true;
		}
		if (isSoleElementOfProject(data)) {
			return true;
		}
		if (isScopeCandidate(data) && !isSoleElementOfProject(data)) {
			return true;
		}
		return false;
	}

	/**
	 * Each call returns a new DVTTreeElementWrapper around the element.
	 */
	public IDVTElementWrapper wrapElement(IRfBreadcrumbElement element) {
		return new DVTTreeElementWrapper(element);
	}
}
