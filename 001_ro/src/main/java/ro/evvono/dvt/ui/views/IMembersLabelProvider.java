package ro.evvono.dvt.ui.views;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

import ro.evvono.dvt.utils.StringMatcher;

/**
 * This interface is used to retrieve member label provider colors & font from
 * the view contributors
 * 
 */
public interface IMembersLabelProvider extends ILabelProvider {

	/**
	 * method to retrieve object's color
	 * 
	 * @param objWrapper
	 * @return the foreground color
	 */
	public Color getForeground(Object objWrapper);

	/**
	 * method to retrieve object's background color
	 * 
	 * @return the background color
	 */
	public Color getBackground(Object objWrapper);

	/**
	 * method to retrieve object's font
	 * 
	 * @param objWrapper
	 * @param type
	 * @return the font
	 */
	public Font getFont(Object objWrapper, int type);

	/**
	 * method to set the matcher built from the filter text
	 * 
	 * @param typeString
	 */
	public void setBoldMatcher(StringMatcher typeString);

}
