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
 * Registers view backed by a lazy tree; it starts in tree layout sorted by address.
 */
public class RegistersView extends RegistersViewCommon implements ILazyTree, IRfFilterableTreeAccessor, IDVTLazyView {

   private RegistersLazyTree lazyTree;

   private RegistersDisplayKind displayKind=RegistersDisplayKind.Tree;
   private RegistersSortKind sortKind=RegistersSortKind.ADDRESS;

   public RegistersView() {
      lazyTree = new RegistersLazyTree(this);
      // The label provider already exists here because the base class creates it in a field
      // initializer.
      updateAddressRadix();
   }

   public void updateAddressRadix() {
      String displayedDataRadix = DVTPlugin.getDefault().getPropertyStore().getString("DVT.registers.addressRadix");
      // Hex values are shown only when the stored radix is exactly "Base 16"; any other setting
      // shows decimal.
      labelProvider.setShowHexValues(displayedDataRadix.equals("Base 16"));
   }

   @Override
   public LazyTree getLazyTree() {
      return lazyTree;
   }

   @Override
   public void onModelEvent(DVTModelEvent e) {
   }

   @Override
   public void onClose() {
   }

   @Override
   protected String getTitleText() {
      return lazyTree.getTitle();
   }

   @Override
   public ILabelProvider getLabelProvider() {
      return labelProvider;
   }

   @Override
   protected HistoryItem getTopHistoryItem() {
      return VHInMemoryTopSaver.INSTANCE.getTopHistoryItem();
   }

   public void restoreHistory(HistoryItem historyItem, boolean restore) {

   }

   @Override
   public int getPriority() {
      return 5;
   }

   @Override
   public IDVTModel getModel(Class<? extends IDVTModel> modelClass) {
      // Only the IModel class gives the current model; any other class, or null, gives null.
      if (modelClass == null)
         return null;
      if (modelClass == IModel.class)
         return this.model;
      return null;
   }

   @Override
   public String getEmptyMessage() {
      // Non-null only when a model is set, so without a model the result is always the no-data
      // message.
      IDVTModel model = getModel(IModel.class);

      if (model != null) {
         if (isFiltered()) {
            // This branch is unreachable: getModel returned the same field, so it cannot be null
            // here.
            if (this.model == null) {
               return LazyTreeMessageCompositeType.GUI_FILTERED.getMessage();
            } else {
               return LazyTreeMessageCompositeType.NO_MATCHES_FOUND.getMessage();
            }
         } else if (this.model != null && this.model.isReady()) {
            this.model = null;
            return LazyTreeMessageCompositeType.INTERPRETER_FAILED.getMessage();
         }

      }
      return LazyTreeMessageCompositeType.NO_DATA.getMessage();
   }

   @Override
   public void onActivate() {
      
   }

   @Override
   public IProject getProject() {
      return LSManager.INSTANCE.getIProject();
   }

   @Override
   public ILabelProvider getTreeLabelProvider() {
      return getLabelProvider();
   }

   public TextFilterObject getFilter() {
      return null;
   }

   @Override
   public void rebuild() {
      lazyTree.notifyCleanBuild(null);
   }

   @Override
   public void setLoaded(boolean b) {
      
   }

   @Override
   public List<String> getMemberNames(IDVTElementWrapper expression) {
      return null;
   }

   public void goTo(GoToInfo info, IRfNamedElement rfElem) {

   }
   
   @Override
   public void setStatusText(String statusText) {
      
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

   public RegistersSortKind getSortKind() {
      return sortKind;
   }
   public RegistersDisplayKind getDisplayKind() {
      return displayKind;
   }

   public void setDisplayKind(RegistersDisplayKind displayKind) {
      this.displayKind = displayKind;
      
   }

   @Override
   public Object fetch(BooleanSupplier canceled, LazyTreeRequest lazyTreeRequest) {
      return lazyTree.fetch(canceled,lazyTreeRequest);
   }

   /**
    * Models that are not registers view models are ignored and the current model is kept.
    */
   public void setModel(IModel model) {
      if (!(model instanceof IRegistersViewModel)) {
         return;
      }
      this.model = (IRegistersViewModel) model;
      
   }

   @Override
   public void onBuild(BuildEvents buildKind) {
      lazyTree.onBuild(buildKind);
   }

   public void setSortKind(RegistersSortKind sortKind) {
      this.sortKind=sortKind;
   }
}
