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

/**
 * Label provider for the five-column factory overrides table: kind, original type, override type,
 * instance, and chain path.
 */
public class DVTXFactoryOverridesLabelProvider extends DVTXInterpreterViewsLabelProvider {

	@Override
	public Image getColumnImage(Object element, int columnIdx) {
		if (element == null) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		boolean isXVMComponent = false;
		boolean isXVMObject = false;
		
		// A wrapper carries the instance under the "object" key and the override element as its
		// reflection element; the instance kind is noted before the element is unwrapped.
		if (element instanceof IDVTElementWrapper) {
			Object object = ((IDVTElementWrapper) element).getAdditionalInfo("object");
			// Components are also objects, so the component check must win; without the exclusion
			// every component would get the plain object icon.
			if ((object instanceof IXXVMObject) && (!(object instanceof IXXVMComponent))) {
				isXVMObject = true;
			} else if (object instanceof IXXVMComponent) {
				isXVMComponent = true;
			} 
			element = ((IDVTElementWrapper) element).getRfElement();
		}

		// The "Direct", "Chain" and "Unused" grouping rows have no icon in any column.
		if (element instanceof String && (((String) element).equals("Direct")
				|| ((String) element).equals("Chain") || ((String) element)
				.equals("Unused"))) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		if (!(element instanceof IXXVMFactoryOverrideElement)) {
			DVTLogger.INSTANCE
					.logError("Illegal element, should be IXXVMFactoryOverride");
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		if (columnIdx == 0) {
			String decoration = ((IXXVMFactoryOverrideElement) element)
					.getKindLabel(false);
			// Column 0 compares against the undecorated kind label (false), so the text must be
			// exactly "Override Chain".
			if ("Override Chain".equals(decoration)) {
				return DVTImages.imageCache
						.getImage(DVTImages.XVM_FACTORY_OVERRIDE_CHAIN);
			} else {
				return DVTImages.imageCache.getImage(DVTImages.XVM_FACTORY_OVERRIDE);
			}
		} else if (columnIdx == 1 || columnIdx == 2) {
			return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS); 
		} else if (columnIdx == 3) {
			// The instance icon depends only on the wrapper's "object" entry, so an unwrapped
			// element always gets no icon here.
			if (isXVMComponent) {
				return DVTImages.imageCache.getImage(DVTImages.XVM_COMPONENT_INSTANCE);
			} else if (isXVMObject) {
				return DVTImages.imageCache.getImage(DVTImages.XVM_OBJECT_INSTANCE);
			} else {
				return DVTImages.imageCache.getImage(DVTImages.NONE);
			}
		} else if (columnIdx == 4) {
			if (!(element instanceof IXXVMFactoryOverrideElement)) {
				DVTLogger.INSTANCE.logError("Illegal element, should be IXXVMFactoryOverride");
				return DVTImages.imageCache.getImage(DVTImages.NONE);
			}
			IXXVMFactoryOverrideElement override = (IXXVMFactoryOverrideElement) element;
			// Column 4 shows the chain icon only when the override has parents, which matches the
			// path text in getFullColumnText.
			if (!override.hasParents()) {
				return DVTImages.imageCache.getImage(DVTImages.NONE);// there is no parent
			} else {
				return DVTImages.imageCache.getImage(DVTImages.XVM_FACTORY_OVERRIDE_CHAIN);	
			}
		} 
		
		return DVTImages.imageCache.getImage(DVTImages.NONE);
	}
	
	@Override
	public Image getImage(Object element){
		if(element instanceof TreePath){
			element = ((TreePath)element).getElement();
		}
		
		if(element instanceof IXXVMFactoryOverrideElement){
			if(((IXXVMFactoryOverrideElement)element).hasParents()){
				return DVTImages.imageCache.getImage(DVTImages.XVM_FACTORY_OVERRIDE_CHAIN);
			}
			return DVTImages.imageCache.getImage(DVTImages.XVM_FACTORY_OVERRIDE);
		} else if(element instanceof IXXVMComponent){
			return DVTImages.imageCache.getImage(DVTImages.XVM_COMPONENT_INSTANCE);
		} 
		return DVTImages.imageCache.getImage(DVTImages.NONE);
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		String currentString = getFullColumnText(element, columnIndex);
		// The character budget is the column width divided by 10; for example, a 250 px column
		// keeps about 25 characters. The tooltip shows the full text.
		return ViewsUtils.truncate(currentString, columnWidths.get(columnIndex) / 10);
	}

	@Override
	public String getFullColumnText(Object element, int columnIdx) {
		IXXVMObject object = null;
		if (element instanceof TreePath) {
			element = ((TreePath) element).getElement();
		}
		// extract wrapper
		if (element instanceof IDVTElementWrapper) {
			// This cast throws ClassCastException if the "object" entry is present but is not an
			// IXXVMObject.
			object = (IXXVMObject) ((IDVTElementWrapper) element).getAdditionalInfo("object");

			element = ((IDVTElementWrapper) element).getRfElement();

		}
		// Grouping rows are plain strings that show their name only in column 0.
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
			columnString = overrideElement.getKindLabel(true);
			break;
		case 1:
			columnString = overrideElement.getOriginalTypeName();
			break;
		case 2:
			columnString = overrideElement.getOverrideTypeName();
			break;
		case 3:
			columnString = object == null ? "" : object.getFullName();
			break;
		case 4:
			if( !overrideElement.hasParents() ){
				break;
			}
			// This builds the chain as the first parent's original type followed by each parent's
			// override type, for example "A > B > C" for parents A->B and B->C. get(0) is reached
			// only when hasParents() is true.
			StringBuilder pathToRoot = new StringBuilder();
			
			List<IXXVMFactoryOverrideElement> parents = overrideElement.getParents();
			pathToRoot.append(parents.get(0).getOriginalTypeName());
			for(int index = 0; index < parents.size(); index++){
				pathToRoot.append(" > ").append(parents.get(index).getOverrideTypeName());
			}
			columnString = pathToRoot.toString();
			break;
		}
		return columnString;
	}

	@Override
	public String getColumnToolTipText(Object element, int columnIdx) {
		return getFullColumnText(element, columnIdx);
	}

}
