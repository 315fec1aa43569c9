/*
 * Maps call-hierarchy items to tree wrappers through integer handles. fillItem sets an item's
 * kind, location and name from a wrapper and the label provider, appends the wrapper to a list and
 * stores its index as the item's handle. getWrapper reads that handle back to recover the wrapper.
 * The list only grows, and a reset sets its slots to null rather than removing them, so each index
 * is handed out once.
 */
package ro.evvono.dvt.ls.callHierarchy;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.lsp4j.CallHierarchyItem;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.SymbolKind;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ls.extendedDataTypes.UVMSequenceTreeData;
import ro.evvono.dvt.ls.preferences.LSPreferencesManager;
import ro.evvono.dvt.ls.utils.LSImageKind;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class UVMSequenceTreeManagerCommon {
	protected final DVTBaseLabelProvider labelProvider;
	protected final List<IDVTElementWrapper> wrappers;
	
	public UVMSequenceTreeManagerCommon(DVTBaseLabelProvider labelProvider) {
		this.labelProvider = labelProvider;
		wrappers = new ArrayList<IDVTElementWrapper>();
	}
	
	/**
	 * The kind comes from the label provider's image: an LSImageKind supplies its own symbol kind,
	 * and anything else gives SymbolKind.Null.
	 */
	public SymbolKind getSymbolKind(IDVTElementWrapper wrapper) {
		Image image = labelProvider.getImage(wrapper);
		SymbolKind kind = SymbolKind.Null;
		
		Object data;
		if((data = image) instanceof LSImageKind) {
			LSImageKind lsImage;
			if( (lsImage = (LSImageKind) data) == data ) {
				kind = lsImage.getSymbolKind();
			}
		}
			
		return kind;
	}
	
	public IDVTElementWrapper getWrapper(CallHierarchyItem item) {
		if(item == null)
			return null;

		// the handle is the wrapper's index in the list, stored by fillItem
		Integer handle = Integer.parseInt(((JsonObject) item.getData()).get("handle").toString());
		// Handles from before the last reset point at an emptied slot and yield null.
		if(handle != null && handle < wrappers.size())
			return wrappers.get(handle);
		
		return null;
	}
	
	public int addWrapper(IDVTElementWrapper wrapper) {
		wrappers.add(wrapper);
		// Returns the new wrapper's index, which works as a handle in the same way as the ones
		// from fillItem.
		return wrappers.size() - 1;
	}
	
	
	public CallHierarchyItem fillItem(CallHierarchyItem resultItem, IDVTElementWrapper elementWrapper, String objectUri, Range targetRange, boolean resetHandle) {
		resultItem.setKind(getSymbolKind(elementWrapper));
		resultItem.setUri(objectUri);
		resultItem.setRange(targetRange);
		resultItem.setSelectionRange(targetRange);
		
		// The prepend text is set on the wrapper before the label is read, so getText below sees
		// it.
		if(LSPreferencesManager.INSTANCE.getCurrentPreferenceValueAsBoolean("DVT.XVM SequenceTree.prependPackage")) {
			elementWrapper.setAdditionalInfo(IDVTElementWrapper.Attribute.PREPEND_TEXT, "package");
		}
		
		resultItem.setName(labelProvider.getText(elementWrapper));
		
		// A reset empties every slot without reusing indices, invalidating every handle issued
		// before, so only the latest hierarchy can be expanded.
		if(resetHandle) {
			Collections.fill(wrappers, null);
		}
		// Example: with three wrappers in the list and a reset, the list becomes three nulls and
		// this wrapper gets handle 3.
		int handle = wrappers.size();
		wrappers.add(elementWrapper);
		
		resultItem.setData(new UVMSequenceTreeData(handle, true));
		return resultItem;
	}
	
}
