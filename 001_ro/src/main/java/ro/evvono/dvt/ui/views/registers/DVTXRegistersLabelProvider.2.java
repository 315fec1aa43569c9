package ro.evvono.dvt.ui.views.registers;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.interpreter.IXXVMRegBlock;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.interpreter.DVTXInterpreterViewsLabelProvider;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViewsCommon;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Labels register rows by column: 0 name or label, 1 value, 2 address, 3 instance path, 4
 * description.
 */
public class DVTXRegistersLabelProvider extends DVTXInterpreterViewsLabelProvider {

	private boolean showNames;
	private boolean showHexValues;

	@Override
	public Image getColumnImage(Object element, int columnIndex) {

		// Non-register elements get the blank image in column 1 but fall through to the cast
		// below, so other columns throw for them.
		if (!(element instanceof IXXVMRegBlock)) {

			if (columnIndex == 1) {
				return DVTImages.imageCache.getImage(DVTImages.NONE);
			}
		}
		if (element == null) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}

		IXXVMRegBlock nodeInfo = (IXXVMRegBlock) element;

		if (columnIndex == 0) {
			if (!nodeInfo.isBlock()) {
				return DVTImages.imageCache.getImage(DVTImages.XVM_REGISTER);
			} else {
				return DVTImages.imageCache.getImage(DVTImages.XVM_REGISTER_BLOCK);
			}
		}

		// An element counts as mapped only when its instance path is non-null and non-empty.
		String value = nodeInfo.getInstancePath();

		// Only a single register with an instance path shows the component icon; blocks never do.
		if (columnIndex == 3) {
			if (!nodeInfo.isBlock()) {

				if (value != null) {
					if (!value.isEmpty()) {
						return DVTImages.imageCache.getImage(DVTImages.XVM_COMPONENT_INSTANCE);
					}
				}
			}
		}

		return DVTImages.imageCache.getImage(DVTImages.NONE);
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {

		String cellText = getCellValue(element, columnIndex);
		// Text is cut to one character per ten units of column width, e.g. a width of 150 allows
		// 15 characters.
		return ViewsUtils.truncate(cellText, columnWidths.get(columnIndex) / 10);
	}

	@Override
	public Image getImage(Object element) {

		// Rows may arrive wrapped in a tree path, so the underlying element is unwrapped first.
		if (element instanceof TreePath)
			element = ((TreePath) element).getElement();

		if (!(element instanceof IXXVMRegBlock)) {
			return null;
		}

		IXXVMRegBlock node = (IXXVMRegBlock) element;
		if (!node.isBlock()) {
			return DVTImages.imageCache.getImage(DVTImages.XVM_REGISTER);
		} else {
			return DVTImages.imageCache.getImage(DVTImages.XVM_REGISTER_BLOCK);
		}
	}

	public void setShowNames(boolean b) {
		showNames = b;
	}

	public void setShowHexValues(boolean b) {
		showHexValues = b;
	}

	@Override
	public String getText(Object element, int columnIndex) {

		return getCellValue(element, columnIndex);
	}

	@Override
	public String getCellValue(Object element1, int columnIndex) {

		if (element1 instanceof TreePath)
			element1 = ((TreePath) element1).getElement();

		String cellText = "";
		String instanceHierPath = "";

		if (!(element1 instanceof IXXVMRegBlock)) {
			return cellText;
		}

		IXXVMRegBlock element = (IXXVMRegBlock) element1;

		boolean displayName = showNames;

		// The unmapped marker and the instance column are shown only when XViews is enabled.
		boolean showUnmapped = IInterpreterViewsCommon.isXViewsEnabled();

		instanceHierPath = element.getInstancePath();

		switch (columnIndex) {
		case 0: // Display Name
			cellText = displayName ? element.getName() : element.getLabel();
			// Blocks are never marked unmapped; only registers without an instance path are.
			if (showUnmapped && !element.isBlock() && (instanceHierPath == null || instanceHierPath.isEmpty())) {
				cellText += " [unmapped]";
			}
			break;

		case 1: // Display Value
			// Only register kinds have a value; other kinds leave the value cell empty.
			if (element.getKind() == IXXVMRegBlock.RegisterKind.REGISTER) {
				cellText = showHexValues ? element.getHexValue() : element.getDecimalValue();
			}

			else {
				cellText = "";
			}
			break;

		case 2: // Display Address
			cellText = element.getAddress();
			break;

		case 3: // Display Instance
			if (showUnmapped) {
				cellText = element.getInstancePath();
			}
			break;

		case 4:
			cellText = element.getDescription();
			break;

		}

		return cellText;
	}
}
