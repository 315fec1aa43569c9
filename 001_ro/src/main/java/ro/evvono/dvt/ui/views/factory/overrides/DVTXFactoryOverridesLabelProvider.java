/*
 * Supplies the icons and texts for the five columns of the factory-override tree table. Every
 * entry point first unwraps a TreePath to its element and then an IDVTElementWrapper to its inner
 * element, keeping the wrapper's "object" info for the instance column. Column 0 holds the
 * override's path, columns 1 and 2 the original and override type names, column 3 the object's
 * kind and column 4 the override chain. getColumnText trims getCellText to the column width, and
 * getColumnLabel applies the same text rules as getCellText.
 */
package ro.evvono.dvt.ui.views.factory.overrides;

import java.util.List;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.interpreter.IXXVMFactoryOverrideElement;
import ro.evvono.dvt.interpreter.IXXVMObject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.interpreter.DVTXInterpreterViewsLabelProvider;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

public class DVTXFactoryOverridesLabelProvider extends DVTXInterpreterViewsLabelProvider {

	/**
	 * Picks one cell's icon. Component and instance status are read from the wrapper before it is
	 * replaced by its inner element, since later checks see only that element. Null and indexes
	 * outside 0 to 4 get the empty icon.
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		boolean isInstance = false;
		boolean isComponent = false;
		if (element == null)
			return DVTImages.imageCache.get(DVTImages.NONE);
		if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}
		if (element instanceof IDVTElementWrapper) {
			Object o = ((IDVTElementWrapper) element).getAdditionalInfo("object");

			// A component is never counted as a plain instance, so column 3 shows the component
			// icon for it.
			if (o instanceof IXXVMObject && !(o instanceof IXXVMComponent))
				isInstance = true;
			else if (o instanceof IXXVMComponent) {
				isComponent = true;
			}
			element = ((IDVTElementWrapper) element).getRfElement();
		}

		// The plain strings "Direct", "Chain" and "Unused" get no icon in any column; any other
		// string falls to the error below.
		if (element instanceof String
				&& (((String) element).equals("Direct") || ((String) element).equals("Chain") || ((String) element).equals("Unused")))
			return DVTImages.imageCache.get(DVTImages.NONE);

		// Any other non-override element is logged and shown with the empty icon rather than
		// throwing.
		if (!(element instanceof IXXVMFactoryOverrideElement)) {
			DVTLogger.INSTANCE.logError("Illegal element, should be IXXVMFactoryOverride");
			return DVTImages.imageCache.get(DVTImages.NONE);
		}
		if (columnIndex == 0) {
			// The chain icon is used only when the unabbreviated full path (argument false) is
			// exactly "Override Chain".
			if ("Override Chain".equals(((IXXVMFactoryOverrideElement) element).getFullPath(false)))
				return DVTImages.imageCache.get(DVTImages.XVM_FACTORY_OVERRIDE_CHAIN);
			else
				return DVTImages.imageCache.get(DVTImages.XVM_FACTORY_OVERRIDE);
		}
		if (columnIndex == 1 || columnIndex == 2 ) {
			return DVTImages.imageCache.get(DVTImages.OUTLINE_CLASS);
		}
		if(columnIndex == 3)
		{
			if(isComponent)
				return DVTImages.imageCache.get(DVTImages.XVM_COMPONENT_INSTANCE);
			if(isInstance)
				return DVTImages.imageCache.get(DVTImages.XVM_OBJECT_INSTANCE);
			return DVTImages.imageCache.get(DVTImages.NONE);
			
		}
		if(columnIndex == 4)
		{
			if (!(element instanceof IXXVMFactoryOverrideElement)) {
				DVTLogger.INSTANCE.logError("Illegal element, should be IXXVMFactoryOverride");
				return DVTImages.imageCache.get(DVTImages.NONE);
			}
			if (!((IXXVMFactoryOverrideElement) element).hasChain()) {
				return DVTImages.imageCache.get(DVTImages.NONE);
			}
			return DVTImages.imageCache.get(DVTImages.XVM_FACTORY_OVERRIDE_CHAIN);
			
		}
		return DVTImages.imageCache.get(DVTImages.NONE);
	}

	/**
	 * Tree-label variant: wrappers are not unwrapped here, so they fall through to the empty icon.
	 */
	@Override
	public Image getImage(Object element) {
		if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}
		if (element instanceof IXXVMFactoryOverrideElement) {
			if (((IXXVMFactoryOverrideElement) element).hasChain())
				return DVTImages.imageCache.get(DVTImages.XVM_FACTORY_OVERRIDE_CHAIN);
			return DVTImages.imageCache.get(DVTImages.XVM_FACTORY_OVERRIDE);
		}

		if (element instanceof IXXVMComponent) {
			return DVTImages.imageCache.get(DVTImages.XVM_COMPONENT_INSTANCE);
		}
		return DVTImages.imageCache.get(DVTImages.NONE);
	}

	/**
	 * The character limit is the column width divided by 10 with integer division, e.g. a width of
	 * 257 allows 25 characters; columnWidths needs an entry for columnIndex.
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		String text = this.getCellText(element, columnIndex);
		int maxLength = this.columnWidths.get(columnIndex) / 10;

		return ViewsUtils.abbreviateText(text, maxLength, false);
	}

	/**
	 * Builds the full, untrimmed cell text. The "object" info is cast directly, so it must be an
	 * IXXVMObject or null. Strings show only in column 0; non-override elements and indexes
	 * outside 0 to 4 give an empty string.
	 */
	public String getCellText(Object element, int columnIndex) {
		IXXVMObject Object = null;
		if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}
		if (element instanceof IDVTElementWrapper) {
			Object = (IXXVMObject) ((IDVTElementWrapper) element).getAdditionalInfo("object");
			element = ((IDVTElementWrapper) element).getRfElement();
		}
		
		if (element instanceof String) {
			if(columnIndex == 0)
				return (String) element;
			return "";
		}
		if (!(element instanceof IXXVMFactoryOverrideElement)) {
			return "";
		}

		String text = "";
		IXXVMFactoryOverrideElement Override = (IXXVMFactoryOverrideElement) element;
		switch (columnIndex) {
		case 0: {
			text = Override.getFullPath(true);
			break;
		}
		case 1: {
			text = Override.getOriginalTypeName();
			break;
		}
		case 2: {
			text = Override.getOverrideTypeName();
			break;
		}
		case 3: {
			if(Object == null)
				return "";
			text = Object.getKind();
			break;
		}
		case 4: {
			if (!Override.hasChain())
				break;
			StringBuilder builder = new StringBuilder();
			List<IXXVMFactoryOverrideElement> Override_chain = Override.getChain();
			// The first link's original type comes first, then each link's override type after " >
			// ", e.g. links A→B and B→C give "A > B > C". Because get(0) is read, hasChain must
			// imply a non-empty chain.
			builder.append(Override_chain.get(0).getOriginalTypeName());
			for (int i = 0; i < Override_chain.size(); i++) {
				builder.append(" > ").append(Override_chain.get(i).getOverrideTypeName());
			}
			text = builder.toString();
			break;
		}
		}
		return text;
	}

	/**
	 * Tooltips show the full text, while getColumnText may shorten it.
	 */
	public String getTooltipText(Object element, int columnIndex) {
		return getCellText(element, columnIndex);
	}

	/**
	 * Yields the same text as getCellText for every element and column, without abbreviation.
	 */
	@Override
	public String getColumnLabel(Object element, int columnIdx) {
		IXXVMObject object = null;
		if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}
		// extract wrapper
		if (element instanceof IDVTElementWrapper) {
			object = (IXXVMObject) ((IDVTElementWrapper) element).getAdditionalInfo("object");

			element = ((IDVTElementWrapper) element).getRfElement();

		}
		if (element instanceof String) {
			if (columnIdx == 0) {
				return (String) element;
			} else {
				return "";
			}
		}

		if (!(element instanceof IXXVMFactoryOverrideElement)) {
			return "";
		}

		String columnString = "";

		IXXVMFactoryOverrideElement overrideElement = (IXXVMFactoryOverrideElement) element;
		switch (columnIdx) {
		case 0:
			columnString = overrideElement.getFullPath(true);
			break;
		case 1:
			columnString = overrideElement.getOriginalTypeName();
			break;
		case 2:
			columnString = overrideElement.getOverrideTypeName();
			break;
		case 3:
			columnString = object == null ? "" : object.getKind();
			break;
		case 4:
			if( !overrideElement.hasChain() ){
				break;
			}
			StringBuilder pathToRoot = new StringBuilder();
			
			List<IXXVMFactoryOverrideElement> parents = overrideElement.getChain();
			pathToRoot.append(parents.get(0).getOriginalTypeName());
			for(int index = 0; index < parents.size(); index++){
				pathToRoot.append(" > ").append(parents.get(index).getOverrideTypeName());
			}
			columnString = pathToRoot.toString();
			break;
		}
		return columnString;
	}

	public String getColumnToolTipText(Object element, int columnIdx) {
		return getColumnLabel(element, columnIdx);
	}
}
