package ro.evvono.dvt.ui.views.config.db;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.interpreter.IXXVMConfigDBGetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetCallInfo;
import ro.evvono.dvt.interpreter.IXXVMConfigDBSetGetCallInfo;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.interpreter.DVTXInterpreterViewsLabelProvider;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Label provider for config DB rows; column 0 shows set or get and the call index, then type,
 * context, applicable to, field name and value.
 */
public class DVTXConfigDBLabelProvider extends DVTXInterpreterViewsLabelProvider implements IDVTXConfigDBLabelProviderCommon {

    @Override
    public String getColumnText(Object element, int columnIndex) {
        // Text is cut to the column width divided by 10, taken as an estimate of how many
        // characters fit.
        return ViewsUtils.shortenText(getColumnValue(element, columnIndex), COLUMN_WIDTHS.get(columnIndex) / 10);
    }

    @Override
    public String getColumnValue(Object element, int columnIndex) {
        // Both a TreePath and a wrapper are unwrapped before the check, so either form can be
        // passed in.
        if (element instanceof TreePath){
            element = ((TreePath) element).getElement();
        }

        if (element instanceof IDVTElementWrapper){
            element = ((IDVTElementWrapper) element).getRfElement();
        }

        
        // Plain string elements are group headings, shown only in the first column.
        if(element instanceof String) {
        	if (columnIndex == 0) {
                return (String)element;
            }
        	else {
        		return "";
        	}
        }
        if (!(element instanceof IXXVMConfigDBSetGetCallInfo)) {
            return "";
        }

        IXXVMConfigDBSetGetCallInfo o = (IXXVMConfigDBSetGetCallInfo) element;

        String colValue = "";

        switch (columnIndex) {
        case 0:
            String type = "<unknown>";
            if (o instanceof IXXVMConfigDBSetCallInfo) {
                type = "set";
            } else if (o instanceof IXXVMConfigDBGetCallInfo) {
                type = "get";
            }

            colValue = type + " " + "[" + String.valueOf(o.getIndex()) + "]";
            break;
        case 1:
            String s = o.getType();
            // A call with no type is shown as "T".
            colValue = s == null ? "T" : s;
            break;
        case 2:
            colValue = o.getContext();
            break;
        case 3:
            colValue = o.getApplicableTo();
            break;
        case 4:
            colValue = o.getFieldName();
            break;
        case 5:
            colValue = o.getValue();
            break;
        default:
            break;
        }

        return colValue;
    }

    @Override
    public Image getColumnImage(Object element, int columnIndex) {
        if (element instanceof TreePath){
            element = ((TreePath) element).getElement();
        }

        if (element instanceof IDVTElementWrapper){
            element = ((IDVTElementWrapper) element).getRfElement();
        }
        
        if(element instanceof String) {
        	return DVTImages.imageCache.getImage(DVTImages.NONE);        	
        }
        
        if (!(element instanceof IXXVMConfigDBSetGetCallInfo)) {
            return DVTImages.imageCache.getImage(DVTImages.NONE);
        }
        
        // Only the first column gets a get or set icon; every other cell gets NONE.
        if (columnIndex == 0){
        	if(element instanceof IXXVMConfigDBGetCallInfo) {
        		return DVTImages.imageCache.getImage(DVTImages.XVM_CONFIG_DB_GET);        		
        	}
        	if(element instanceof IXXVMConfigDBSetCallInfo) {
        		return DVTImages.imageCache.getImage(DVTImages.XVM_CONFIG_DB_SET);
        	}
        }
        return DVTImages.imageCache.getImage(DVTImages.NONE);
    }

    @Override
    public String getCellText(Object element, int cellColumn) {
        return getColumnValue(element, cellColumn);
    }


}
