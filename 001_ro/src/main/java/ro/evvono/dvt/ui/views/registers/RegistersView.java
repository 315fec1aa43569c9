/*
 * Backs the registers table tree: it owns a RegistersLazyTree built around itself, forwards data
 * requests and build events to it, and holds a view model set from outside. Display kind and sort
 * kind are plain fields that RegistersViewModel reads when it lists root and child paths. The
 * address radix preference is read from the LS preference store and pushed into the inherited
 * label provider, into one of two flags depending on which method is called. Several pairs of
 * methods do the same work, such as handleRequest and fetch, setViewModel and setModel, and
 * notifyCleanBuild and rebuild, and many interface callbacks are empty or return null.
 */
package ro.evvono.dvt.ui.views.registers;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.ILabelProvider;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.ls.LSManager;
import ro.evvono.dvt.ls.extendedDataTypes.LazyTreeRequest;
import ro.evvono.dvt.ls.lazyTree.ILazyTree;
import ro.evvono.dvt.ls.lazyTree.RegistersLazyTree;
import ro.evvono.dvt.ls.lazyTree.VHInMemoryTopSaver;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.views.IRfFilterableTreeAccessor;
import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.views.BuildEvents;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.TextFilterObject;
import ro.evvono.dvt.ui.views.lazy.tree.DVTModelEvent;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeMessageCompositeType;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

/**
 * DVT Plugin XRegisters View
 * 
 */
public class RegistersView extends RegistersViewCommon implements ILazyTree,
		IRfFilterableTreeAccessor, IDVTLazyView {

	/** Display mode */
	private RegistersDisplayKind displayKind = RegistersDisplayKind.Tree;

	/** Sort mode */
	private RegistersSortKind sortKind = RegistersSortKind.ADDRESS;
	/** Registers lazy tree framework instance */
	private RegistersLazyTree lazyTree;

	/** Constructor */
	public RegistersView() {
		// The inherited labelProvider field is initialized before this constructor body runs, so
		// applyAddressRadix can use it right away.
		lazyTree = new RegistersLazyTree(this);
		applyAddressRadix();
	}

	/**
	 * Applies currently selected address radix
	 */
	public void applyAddressRadix() {
		String value = DVTPlugin.getInstance().getLsPreferenceStore()
				.getString("DVT.registers.addressRadix");
		// Only the exact value "Base 16" switches the address column to hex; any other value
		// selects decimal. This sets the flag used by getRawText, whereas updateAddressRadix sets
		// the one used by getCellValue.
		if (value.equals("Base 16")) {
			labelProvider.setAltAddress(true);
		} else {
			labelProvider.setAltAddress(false);
		}
	}

	@Override
	public LazyTree getLazyTree() {
		return lazyTree;
	}

	protected String getTreeId() {
		return lazyTree.getViewId();
	}

	@Override
	public ILabelProvider getLabelProvider() {
		return labelProvider;
	}

	@Override
	public int getColumnCount() {
		// Matches the five columns, 0 to 4, handled by the label provider.
		return 5;
	}

	@Override
	public IDVTModel getModel(Class<? extends IDVTModel> modelClass) {

		if (modelClass == null)
			return null;

		// Compared by identity, so only IModel.class itself yields the view model; any other
		// class, including a subtype, gets null.
		if (modelClass == IModel.class)
			return this.viewModel;

		return null;
	}

	@Override
	public String getEmptyMessage() {

		IDVTModel model = getModel(IModel.class);
		if (model == null)
			return LazyTreeMessageCompositeType.NO_DATA.getMessage();

		// Reached only with a non-null model, so a filtered view reports that no matches were
		// found.
		if (isFiltered()) {
			if (viewModel == null)
				return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
			return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
		}

		// A flat view model is dropped here, so the first call reports that the interpreter failed
		// and later calls, finding no model, report no data.
		if (viewModel != null && viewModel.isFlatView()) {
			viewModel = null;
			return LazyTreeMessageCompositeType.INTERPRETER_FAILED.getMessage();
		}

		return LazyTreeMessageCompositeType.NO_DATA.getMessage();
	}

	@Override
	public IProject getProject() {
		return LSManager.INSTANCE.getIProject();
	}

	@Override
	public ILabelProvider getTreeLabelProvider() {
		return getLabelProvider();
	}

	public void notifyCleanBuild() {
		lazyTree.notifyCleanBuild(null);
	}

	public RegistersSortKind getSortKind() {
		return sortKind;
	}

	public RegistersDisplayKind getDisplayKind() {
		return displayKind;
	}

	public void setDisplayKind(RegistersDisplayKind kind) {
		displayKind = kind;
	}

	@Override
	public Object handleRequest(BooleanSupplier isCanceled,
			LazyTreeRequest request) {
		return lazyTree.handleRequest(isCanceled, request);
	}

	public void setViewModel(IModel model) {
		// Any model that is not an IRegistersViewModel is ignored, and the previous view model
		// stays in place.
		if (!(model instanceof IRegistersViewModel))
			return;

		viewModel = (IRegistersViewModel) model;
	}

	@Override
	protected HistoryItem getHistoryItem() {
		return VHInMemoryTopSaver.INSTANCE.getTopHistoryItem();
	}

	@Override
	public void onBuildEvent(BuildEvents buildEvent) {
		lazyTree.handleBuildEvent(buildEvent);
	}

	public void setSortKind(RegistersSortKind v) {
		sortKind = v;
	}

	public void onTreeRefresh() {
	}

	@Override
	public LazyTreeIteratorType getIteratorType() {
		return null;
	}

	@Override
	public ILazyTreeTestUtils getTestUtils() {
		return null;
	}

	@Override
	public Objection getObjection() {
		return null;
	}

	@Override
	public void onViewActivated() {
	}

	public void setSearchActive(boolean b) {
	}

	public void setSearchText(String searchText) {
	}

	@Override
	public List<String> getMemberNames(IDVTElementWrapper refRoot) {
		return null;
	}

	public void navigateTo(GoToInfo info, IRfNamedElement rfNamedObj) {
	}

	public void restoreHistoryItem(HistoryItem historyItem, boolean forward) {
	}

	public TextFilterObject getTextFilter() {
		return null;
	}

	public void handleEvent(DVTModelEvent event) {
	}

   public void updateAddressRadix() {
      String displayedDataRadix = DVTPlugin.getInstance().getLsPreferenceStore().getString("DVT.registers.addressRadix");
      // Uses the same preference key as applyAddressRadix, but sets showHexValues, which only
      // getCellValue reads.
      labelProvider.setShowHexValues(displayedDataRadix.equals("Base 16"));
   }

   @Override
   public void modelStateChanged(DVTModelEvent e) {
   }

   public void onClose() {
   }

   protected String getTitleText() {
      return getViewTitle();
   }

   @Override
   protected HistoryItem getTopHistoryItem() {
      return VHInMemoryTopSaver.INSTANCE.getTopHistoryItem();
   }

   public void restoreHistory(HistoryItem historyItem, boolean restore) {

   }

   public int getPriority() {
      return 5;
   }

   public void onActivate() {
      
   }

   public TextFilterObject getFilter() {
      return null;
   }

   public void rebuild() {
      // Does the same as notifyCleanBuild.
      lazyTree.notifyCleanBuild(null);
   }

   public void setLoaded(boolean b) {
      
   }

   public void goTo(GoToInfo info, IRfNamedElement rfElem) {

   }

   public void setStatusText(String statusText) {
      
   }

   public Object fetch(BooleanSupplier canceled, LazyTreeRequest lazyTreeRequest) {
      // Same delegation as handleRequest.
      return lazyTree.handleRequest(canceled,lazyTreeRequest);
   }

   public void setModel(IModel model) {
      if (!(model instanceof IRegistersViewModel)) {
         return;
      }
      this.viewModel = (IRegistersViewModel) model;
      
   }

   public void onBuild(BuildEvents buildKind) {
      lazyTree.handleBuildEvent(buildKind);
   }
}
