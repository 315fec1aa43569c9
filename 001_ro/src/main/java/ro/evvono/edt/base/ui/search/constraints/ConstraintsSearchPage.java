/*
 * Builds the constraint search result page by overriding hooks of its base page. It supplies a
 * label provider and a tree content provider from the edt text search package, plus four category
 * filters. Each filter tests one RfConstraintKind of a result line, and getFilterConfigs hands the
 * set of them to the base page.
 */
package ro.evvono.edt.base.ui.search.constraints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.TreeViewer;

import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.ui.search.text.BaseConstraintsSearchPage;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.dvt.ui.search.text.CategoryFilterConfig;
import ro.evvono.edt.base.model.reflection.views.RfConstraintKind;
import ro.evvono.edt.base.ui.search.text.FileLabelProvider;
import ro.evvono.edt.base.ui.search.text.FileTreeContentProvider;

public class ConstraintsSearchPage extends BaseConstraintsSearchPage {

	/**
	 * Matches lines whose constraint kind is NEW_WITH. The first constructor argument is the label
	 * shown to the user and the second is a key string. The cast assumes every line passed to
	 * filter is a ConstraintLineElement; any other LineElement throws ClassCastException.
	 */
	private static CategoryFilterConfig HIDE_NEW_WITH_CATEGORY_FILTER = new CategoryFilterConfig("Hide new with {...}",
			"searchViewEdtHideNewWith") {

		@Override
		public boolean filter(LineElement lineElement) {
			if (((ConstraintLineElement) lineElement).getKind() == RfConstraintKind.NEW_WITH)
				return true;
			return false;
		}
	};

	/**
	 * Same pattern as above, matching lines of kind NEW.
	 */
	private static CategoryFilterConfig HIDE_NEW_ACTIONS_CATEGORY_FILTER = new CategoryFilterConfig(
			"Hide new actions", "searchViewEdtHideNew") {

		@Override
		public boolean filter(LineElement lineElement) {
			if (((ConstraintLineElement) lineElement).getKind() == RfConstraintKind.NEW)
				return true;
			return false;
		}
	};

	/**
	 * Same pattern, matching lines of kind GEN.
	 */
	private static CategoryFilterConfig HIDE_GEN_ACTIONS_CATEGORY_FILTER = new CategoryFilterConfig("Hide gen actions",
			"searchViewEdtHideGen") {

		@Override
		public boolean filter(LineElement lineElement) {
			if (((ConstraintLineElement) lineElement).getKind() == RfConstraintKind.GEN)
				return true;
			return false;
		}
	};

	/**
	 * Same pattern, matching lines of kind DO.
	 */
	private static CategoryFilterConfig HIDE_DO_ACTIONS_CATEGORY_FILTER = new CategoryFilterConfig("Hide do actions",
			"searchViewEdtHideDo") {

		@Override
		public boolean filter(LineElement lineElement) {
			if (((ConstraintLineElement) lineElement).getKind() == RfConstraintKind.DO)
				return true;
			return false;
		}
	};

	private static final List<CategoryFilterConfig> CONFIGS = Arrays.asList(HIDE_NEW_WITH_CATEGORY_FILTER, HIDE_NEW_ACTIONS_CATEGORY_FILTER, HIDE_GEN_ACTIONS_CATEGORY_FILTER, HIDE_DO_ACTIONS_CATEGORY_FILTER);

	@Override
	protected BaseFileLabelProvider makeLabelProvider(BaseFileSearchPage page, int orderFlag, ILabelDecorator decorator) {
		return new FileLabelProvider(page, orderFlag, decorator);
	}

	@Override
	protected IContentProvider makeFileTreeContentProvider(BaseFileSearchPage page, TreeViewer viewer,
			BaseFileLabelProvider innerLabelProvider) {
		return new FileTreeContentProvider(page, viewer, innerLabelProvider);
	}	
	/**
	 * Builds a fresh list on each call, in the order DO, GEN, NEW, NEW_WITH. A caller that edits
	 * the returned list therefore does not change the filters that later calls return.
	 */
	@Override
	protected List<CategoryFilterConfig> getFilterConfigs() {
		List<CategoryFilterConfig> result = new ArrayList<CategoryFilterConfig>();
		result.add(HIDE_DO_ACTIONS_CATEGORY_FILTER);
		result.add(HIDE_GEN_ACTIONS_CATEGORY_FILTER);
		result.add(HIDE_NEW_ACTIONS_CATEGORY_FILTER);
		result.add(HIDE_NEW_WITH_CATEGORY_FILTER);
		return result;
	}
}
