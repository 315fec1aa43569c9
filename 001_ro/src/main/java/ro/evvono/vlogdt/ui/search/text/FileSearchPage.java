/*
 * Search result page that builds its tree with this package's label and content providers, offers
 * a fixed list of category filters, and shows a hyperlink above the text filter for queries tied
 * to a design instance path. The link is created hidden in createControl. Each refresh with a
 * ReferenceHidSearchQuery input shows or hides it and sets its text from the query and the
 * outside-instance-path filter. Clicking the link flips the stored preference for hiding
 * references outside the instance path and refreshes the page. The link, its layout data and its
 * parent are kept in fields so later refreshes can change them.
 */
package ro.evvono.vlogdt.ui.search.text;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;

import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.search.BaseFileLabelProvider;
import ro.evvono.dvt.ui.search.LineElement;
import ro.evvono.dvt.ui.search.text.BaseCategoryFilteredFileSearchPage;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.dvt.ui.search.text.CategoryFilterConfig;
import ro.evvono.dvt.ui.views.IFilterableView;
import ro.evvono.vlogdt.ui.search.new_engine.ReferenceHidSearchQuery;

public class FileSearchPage extends BaseCategoryFilteredFileSearchPage implements IAdaptable, IFilterableView {

	/**
	 * Message patterns handed to the query's formatMessage; the design-path one has two
	 * placeholders, the see-all one a single placeholder.
	 */
	private static final String SEE_DESIGN_INSTANCE_PATH_MESSAGE = "<a href=\"dummy\">See {0} for current breadcrumb instance path: </a>{1}";
	private static final String SEE_ALL_MATCHES_MESSAGE = "<a href=\"dummy\">See all {0}</a>";
	
	private static final String HIDE_REFERENCES_TO_OVERRIDDEN =	"Hide References to Overridden";
	private static final String SHOW_ALL_SPECIALIZATIONS =	"All specializations";
	private static final String HIDE_REFERENCES_TO_GETTER_SETTER =	"Hide References to Getter/Setter";
	private static final String HIDE_REFERENCES_TO_UNELABORATED =	"Hide Unelaborated Design References";
	private static final String HIDE_REFERENCES_OUTSIDE_CURRENT_DESIGN_CONTEXT =
			"Hide references outside current Design Instance Path";
	
	/** The link to be added above the text filter **/
	private Link link;
	/** The layout data of the link **/
	private GridData linkGridData;
	/** The parent of the link **/
	private Composite linkParent;
	
	
	/** The filter that implements the hiding of the references outside the current design context */
	private static final CategoryFilterConfig HIDE_REFERENCES_OUTSIDE_CURRENT_DESIGN_CONTEXT_CONFIG =
			new CategoryFilterConfig(HIDE_REFERENCES_OUTSIDE_CURRENT_DESIGN_CONTEXT,
					"search.view.vlogdt.hide_references_ouside_instance_path"){

				// Selects lines that report themselves hidden; this is the only config in the page
				// that also overrides isHidden, always returning true.
				@Override
				public boolean filter(LineElement lineElement) {
					return lineElement.isHidden();
				}
				
				@Override
				public boolean isHidden() {
					return true;
				}
			};	

	/** The filter that implements the reference to overridden methods */
	private static final CategoryFilterConfig REFERENCES_TO_OVERRIDDEN_FILTER_CONFIG =
			new CategoryFilterConfig(HIDE_REFERENCES_TO_OVERRIDDEN,
					"search.view.vlogdt.hide_references_to_overriden"){

				@Override
				public boolean filter(LineElement lineElement) {
					// Only search-match-kind lines carry the overridden flag; any other line is
					// never selected.
					if(!(lineElement instanceof SearchMatchKindLineElement)){
						return false;
					}
					return ((SearchMatchKindLineElement) lineElement).isOverridden();
				}
			};	

	/** The filter for unelaborated code */
	private static final CategoryFilterConfig UNELABORATED_FILTER_CONFIG =
			new CategoryFilterConfig(HIDE_REFERENCES_TO_UNELABORATED,
					"search.view.vlogdt.hide_unelaborated"){

				@Override
				public boolean filter(LineElement lineElement) {
					return lineElement.isMarked();
				}
			};
			
	/** The filter that implements the reference to non type matching specializations */
	private static final CategoryFilterConfig REFERENCES_TO_NON_TYPE_MATCHING_FILTER_CONFIG =
			new CategoryFilterConfig(SHOW_ALL_SPECIALIZATIONS,
					"search.view.vlogdt.hide_non_type_matching_specializations"){

				@Override
				public boolean filter(LineElement lineElement) {
					// Selects search-match-kind lines whose referenced flag is set; other line
					// types are never selected.
					if(!(lineElement instanceof SearchMatchKindLineElement)){
						return false;
					}
					return ((SearchMatchKindLineElement) lineElement).isReferenced();
				}
			};	
			
	/** The filter that implements the reference to getter/setter */
	private static final CategoryFilterConfig REFERENCES_TO_GETTER_SETTER_FILTER_CONFIG =
			new CategoryFilterConfig(HIDE_REFERENCES_TO_GETTER_SETTER,
					"search.view.vlogdt.hide_references_to_getter_setter"){

				@Override
				public boolean filter(LineElement lineElement) {
					if(lineElement.isGetter() || lineElement.isSetter()){
						return true;
					}
					return false;
				}
			};

	@Override
	protected BaseFileLabelProvider makeLabelProvider(BaseFileSearchPage bfsp, int orientation, ILabelDecorator decorator) {
		return new FileLabelProvider(bfsp, orientation, decorator);
	}

	@Override
	protected IContentProvider makeFileTreeContentProvider(BaseFileSearchPage bfsp, TreeViewer treeViewer, BaseFileLabelProvider labelProvider) {
		return new FileTreeContentProvider(bfsp, treeViewer, labelProvider);
	}
	
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		
		// Runs after the base controls exist, because the link is positioned relative to the text
		// filter inside the search container.
		addHyperlinkForReadersWriters();
	}

	/**
	 * Adds the hyperlink for the references to Readers and Writers
	 */
	private void addHyperlinkForReadersWriters() {
		Composite parent = getSearchContainer();
		linkParent = parent;
		linkGridData = new GridData(SWT.FILL, SWT.TOP, true, false);
		link = new Link(parent, SWT.NONE);
		// moveAbove reorders the link among its siblings so the layout places it just before the
		// text filter control.
		link.moveAbove(fTextFilter.getControl());
		link.setLayoutData(linkGridData);
		link.setText(SEE_ALL_MATCHES_MESSAGE);
		//Initially the link is not shown until a search with a design context path is shown
		linkGridData.exclude = true;
		link.setVisible(false);
		link.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Toggles the stored preference rather than the link itself, then asks the page to
				// refresh with the new setting.
				boolean newState = !PrefConst.isSearchViewVlogdtHideReferencesOutsideInstancePath();
				PrefConst.setSearchViewVlogdtHideReferencesOutsideInstancePath(newState);

				FileSearchPage.this.refresh(true);
			}
		});		
	}
	
	@Override
	public void refresh(boolean delayed, boolean keepActiveEntry) {		
		// With no search result yet there is nothing to show, so the method returns without
		// calling the base refresh either.
		AbstractTextSearchResult input = getInput();
		if(input == null){
			return;
		}
		ISearchQuery query = input.getQuery();
		// Other query types leave the link in whatever state it already had.
		if(query instanceof ReferenceHidSearchQuery){
			changeHyperlinkState((ReferenceHidSearchQuery) query);
		}
		super.refresh(delayed, keepActiveEntry);
	}

	/**
	 * Change the state hyperlink based on the current search
	 * @param query the current query
	 */
	private void changeHyperlinkState(ReferenceHidSearchQuery query) {
		// Example: a query without an element path gives visible false and exclude true, so the
		// link is hidden and the parent re-laid out before returning early.
		boolean isDesignContextPathHyperlinkVisible = query.hasElementPath();
		boolean actionLabelExclude = !isDesignContextPathHyperlinkVisible;
		// exclude must follow visibility: a hidden control that is not excluded would still
		// reserve its row in the grid layout.
		linkGridData.exclude = actionLabelExclude;
		link.setVisible(isDesignContextPathHyperlinkVisible);
		if (!isDesignContextPathHyperlinkVisible) {
			linkParent.layout();
			return;
		}
		// When the outside-instance-path filter is enabled the link offers to see all matches;
		// otherwise it shows the design-instance-path message. Either way the enabled flag is also
		// passed to the query's formatMessage.
		boolean hasReadersWritersHyperlink = HIDE_REFERENCES_OUTSIDE_CURRENT_DESIGN_CONTEXT_CONFIG.isEnabled();
		if(hasReadersWritersHyperlink){
			link.setText(query.formatMessage(SEE_ALL_MATCHES_MESSAGE, hasReadersWritersHyperlink));
		}
		else{
			link.setText(query.formatMessage(SEE_DESIGN_INSTANCE_PATH_MESSAGE, hasReadersWritersHyperlink));
		}
		// Re-laying out the parent applies the new text and exclude flag to the displayed
		// controls.
		linkParent.layout();
	}

	@Override
	protected List<CategoryFilterConfig> getFilterConfigs() {
		// A new list is built on every call, holding the configs in the order they are added here.
		List<CategoryFilterConfig> result = new ArrayList<CategoryFilterConfig>();
		result.add(REFERENCES_TO_NON_TYPE_MATCHING_FILTER_CONFIG);

		// POST_CONFIG_MATCH_CONFIG and POSSIBLE_MATCH_CONFIG are inherited, not declared in this
		// class.
		result.add(POST_CONFIG_MATCH_CONFIG);
		result.add(POSSIBLE_MATCH_CONFIG);

		result.add(HIDE_REFERENCES_OUTSIDE_CURRENT_DESIGN_CONTEXT_CONFIG);
		
		result.add(REFERENCES_TO_GETTER_SETTER_FILTER_CONFIG);
		result.add(REFERENCES_TO_OVERRIDDEN_FILTER_CONFIG);
		
		result.add(UNELABORATED_FILTER_CONFIG);
		return result;
	}
}
