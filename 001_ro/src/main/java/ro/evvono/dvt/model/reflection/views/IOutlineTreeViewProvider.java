package ro.evvono.dvt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

/**
 * Provides text, images and children for an outline tree viewer.
 * 
 */
public interface IOutlineTreeViewProvider {
	
	public String getText(Object element);
	public Image getImage(Object element);
	public Object[] getChildren(Object element);
	public Image getImageByFieldName(String fieldName);
}
