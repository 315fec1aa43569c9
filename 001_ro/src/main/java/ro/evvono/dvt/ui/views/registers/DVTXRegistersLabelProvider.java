/*
 * Turns register and register-block models into the text and icons of a five-column table tree.
 * Each entry point first unwraps a TreePath to its element, and anything that is not an
 * IXXVMRegBlock gets an empty label or no image. There are two independent sets of display flags.
 * useFullNames and useAltAddress feed getRawText, and through it getColumnText and getColumnLabel,
 * while showNames and showHexValues feed only getCellValue. Whether the interpreter model is ready
 * is checked on each call and decides whether mapping information (the unmapped marker and the
 * instance column) is shown.
 */
package ro.evvono.dvt.ui.views.registers;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.interpreter.IXXVMRegBlock;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.interpreter.DVTXInterpreterViewsLabelProvider;
import ro.evvono.dvt.ui.views.interpreter.IInterpreterViewsCommon;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;

/**
 * Label provider for register and register block elements
 */
public class DVTXRegistersLabelProvider extends DVTXInterpreterViewsLabelProvider {
	
	/**
	 * Read by getRawText column 0: true shows getFullName, false shows the short getName.
	 */
	private boolean useFullNames;
	private boolean useAltAddress;
	
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		if (element instanceof TreePath){
			element = ((TreePath) element).getElement();
		}
		// Only register models ever show an image; any other element gets the empty image in
		// every column without reaching the cast.
		if (!(element instanceof IXXVMRegBlock)){
			return DVTImages.imageCache.get(DVTImages.NONE);
		}
		
		IXXVMRegBlock model = (IXXVMRegBlock) element;
		Image image = null;
		switch (columnIndex){
		case 0:
			if (!model.isBlock()){
				image = DVTImages.imageCache.get(DVTImages.XVM_REGISTER);
			} else {
				image = DVTImages.imageCache.get(DVTImages.XVM_REGISTER_BLOCK);
			}
			break;
		// Column 3 shows an instance icon only for a single register that has a non-empty
		// sequencer; blocks and unmapped registers get the empty image.
		case 3:
			String instanceName = model.getSequencer();
			if (!model.isBlock() && instanceName != null && !instanceName.isEmpty()){
				image = DVTImages.imageCache.get(DVTImages.XVM_COMPONENT_INSTANCE);
			} else {
				image = DVTImages.imageCache.get(DVTImages.NONE);
			}
			break;
		default:
			image = DVTImages.imageCache.get(DVTImages.NONE);
			break;
		}
		return image;
	}

	@Override
	public String getColumnText(Object element, int columnIndex) {
		String ret = getRawText(element, columnIndex);
		// Allows one character per 10 units of column width, so a width of 200 passes a limit of
		// 20 characters to tailOf; getColumnLabel returns the same text without this limit.
		int maxNumberOfChars = columnWidths.get(columnIndex) / 10;
		return ViewsUtils.tailOf(ret, maxNumberOfChars);
	}
	
	@Override
	public Image getImage(Object element) {
		if (element instanceof TreePath){
			element = ((TreePath) element).getElement();
		}
		if (!(element instanceof IXXVMRegBlock)){
			return null;
		}
		
		IXXVMRegBlock model = (IXXVMRegBlock) element;
		
		if (!model.isBlock()){
			return DVTImages.imageCache.get(DVTImages.XVM_REGISTER);
		} else {
			return DVTImages.imageCache.get(DVTImages.XVM_REGISTER_BLOCK);
		}
	}
	
	/**
	 * @param fullNames if true, the full names will be displayed in 'name' column
	 */
	public void setFullNames(boolean fullNames){
		this.useFullNames = fullNames;
	}
	
	/**
	 * @param altAddress if true, the alternate (hex radix) address is displayed in the address column
	 */
	public void setAltAddress(boolean altAddress) {
		this.useAltAddress = altAddress;
	}

	@Override
	public String getColumnLabel(Object element, int columnIndex) {
		return getRawText(element, columnIndex);
	}
	
	public String getRawText(Object element, int columnIndex) {
		if (element instanceof TreePath){
			element = ((TreePath) element).getElement();
		}
		
		String ret = "";
		if (!(element instanceof IXXVMRegBlock)){
			return ret;
		}
		
		// Read once per call so that the name and instance columns agree for this element; while
		// the model is not ready, no unmapped marker or sequencer is shown.
		final boolean modelLoaded = IInterpreterViewsCommon.isVlogModelReady();
		
		IXXVMRegBlock regBlock = (IXXVMRegBlock) element;
		String instanceName = regBlock.getSequencer();
		switch (columnIndex) {
		case 0:
			ret = useFullNames ? regBlock.getFullName() : regBlock.getName();
			if (modelLoaded) {
				// A register (not a block) with a null or empty sequencer is shown as, for
				// example, "ctrl [unmapped]".
				if (!regBlock.isBlock() && (instanceName == null || instanceName.isEmpty())){
					ret += " [unmapped]";
				}
			}
			break;
		case 1:
			// Only elements of kind REGISTER show an address; any other kind keeps the empty
			// string.
			if (regBlock.getKind() == IXXVMRegBlock.RegisterKind.REGISTER){
				ret = useAltAddress ? regBlock.getHexAddress() : regBlock.getDecimalAddress();
			}
			break;
		case 2:
			ret = regBlock.getRights();
			break;
		case 3:
			if (modelLoaded) {
				ret = regBlock.getSequencer();
			}
			break;
		case 4:
			ret = regBlock.getComment();
			break;
		}
		return ret;
	}
	

	/**
	 * showNames and showHexValues are separate from useFullNames and useAltAddress and are read
	 * only by getCellValue.
	 */
	private boolean showNames;

	private boolean showHexValues;

	public void setShowNames(boolean b) {
		showNames = b;
	}

	public void setShowHexValues(boolean b) {
		showHexValues = b;
	}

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

		boolean showUnmapped = IInterpreterViewsCommon.isVlogModelReady();

		instanceHierPath = element.getSequencer();

		switch (columnIndex) {
		case 0: // Display Name
			// The sense is the reverse of getRawText: showNames true gives the short name, and
			// false gives the full name.
			cellText = displayName ? element.getName() : element.getFullName();
			if (showUnmapped && !element.isBlock() && (instanceHierPath == null || instanceHierPath.isEmpty())) {
				cellText += " [unmapped]";
			}
			break;

		case 1: // Display Value
			if (element.getKind() == IXXVMRegBlock.RegisterKind.REGISTER) {
				cellText = showHexValues ? element.getHexAddress() : element.getDecimalAddress();
			}

			else {
				cellText = "";
			}
			break;

		case 2: // Display Address
			// Column 2 here is always the decimal address, whatever showHexValues says.
			cellText = element.getDecimalAddress();
			break;

		case 3: // Display Instance
			if (showUnmapped) {
				cellText = element.getSequencer();
			}
			break;

		case 4:
			cellText = element.getComment();
			break;

		}

		return cellText;
	}
}
