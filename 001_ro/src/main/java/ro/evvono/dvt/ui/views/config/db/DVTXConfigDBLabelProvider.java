/*
 * Renders Config DB tree rows. Each method first unwraps a TreePath to its element and then a
 * wrapper to its rf element. A String element shows text only in column 0. A set or get call info
 * fills six columns and gets a set or get image in column 0. getColumnText abbreviates the cell
 * text to fit the column, while getColumnLabel returns it unabbreviated.
 */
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

public class DVTXConfigDBLabelProvider extends DVTXInterpreterViewsLabelProvider implements IDVTXConfigDBLabelProviderCommon{

  @Override
  public String getColumnText(Object element, int columnIndex) {
    // The abbreviation limit is the column width divided by ten, so a 200-wide column allows 20
    // characters.
    return ViewsUtils.abbreviateText(getCellText(element, columnIndex), columnWidths.get(columnIndex) / Integer.valueOf(10), false);
  }

  public String getCellText(Object element, int columnIndex) {
    // The TreePath is unwrapped before the wrapper, so a path that holds a wrapper resolves all
    // the way to its rf element.
    if (element instanceof TreePath) {
      element = ((TreePath) element).getElement();
    }
    if (element instanceof IDVTElementWrapper) {
      element = ((IDVTElementWrapper) element).getRfElement();
    }
    if (element instanceof String) {
      if (columnIndex == 0) {
        return ((String) element);
      }
      return "";
    }
    if (!(element instanceof IXXVMConfigDBSetGetCallInfo)) {
      return "";
    }
    IXXVMConfigDBSetGetCallInfo csg = (IXXVMConfigDBSetGetCallInfo) element;
    String res = "";
    switch (columnIndex) {
    case 0:
      String kind = "<unknown>";
      if (csg instanceof IXXVMConfigDBSetCallInfo) {
        kind = "set";
      } else if (csg instanceof IXXVMConfigDBGetCallInfo) {
        kind = "get";
      }
      // For a set call with idEvaluation 3, column 0 reads "set [3]"; a call info that is neither
      // set nor get shows "<unknown> [3]".
      res = kind + " " + "[" + String.valueOf(csg.getIdEvaluation()) + "]";
      break;
    case 1:
      String s = csg.getParameterizedType();
      // A missing parameterized type is shown as "T".
      res = s == null ? "T" : s;
      break;
    case 2:
      res = csg.getContext();
      break;
    case 3:
      res = csg.getInstName();
      break;
    case 4:
      res = csg.getFieldName();
      break;
    case 5:
      res = csg.getValue();
      break;
    }

    // Column indices outside 0 to 5 fall through the switch and give an empty string.
    return res;
  }

  @Override
  public Image getColumnImage(Object element, int columnIndex) {
    if (element instanceof TreePath) {
      element = ((TreePath) element).getElement();
    }
    if (element instanceof IDVTElementWrapper) {
      element = ((IDVTElementWrapper) element).getRfElement();
    }

    if (element instanceof String) {
      return DVTImages.imageCache.getImage(DVTImages.NONE);
    }
    if (!(element instanceof IXXVMConfigDBSetGetCallInfo)) {
      return DVTImages.imageCache.getImage(DVTImages.NONE);
    }
    // Only column 0 gets a kind-specific image; every other cell and element type gets the NONE
    // image.
    if (columnIndex == 0) {
      if (element instanceof IXXVMConfigDBGetCallInfo) {
        return DVTImages.imageCache.getImage(DVTImages.XVM_CONFIG_DB_GET);
      } else if (element instanceof IXXVMConfigDBSetCallInfo) {
        return DVTImages.imageCache.getImage(DVTImages.XVM_CONFIG_DB_SET);
      }
    }
    return DVTImages.imageCache.getImage(DVTImages.NONE);
  }

  @Override
  public String getColumnLabel(Object rowElement, int columnIndex) {
    // Unlike getColumnText, this returns the full cell text without abbreviation.
    return getCellText(rowElement, columnIndex);
  }

}
