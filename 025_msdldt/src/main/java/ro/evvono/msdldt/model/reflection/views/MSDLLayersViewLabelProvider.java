/*
 * Supplies icons and labels for the columns of a layers view whose rows are RfTreeElementWrapper
 * objects holding reflection definitions. Column 0 shows the definition and its kind icon, column
 * 1 the scope enclosing its owner, column 2 its comment, column 3 its defining file and column 4
 * its start line. A shared flag switches on quick layers view behaviour: named elements show their
 * own image, non-definitions borrow types-view text, file definitions show the file name, and
 * labels gain a line suffix. getImage and getText both delegate to column 0.
 */
package ro.evvono.msdldt.model.reflection.views;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfEnumItem;
import ro.evvono.msdldt.model.reflection.RfEnumType;
import ro.evvono.msdldt.model.reflection.RfFileDef;
import ro.evvono.msdldt.model.reflection.RfMethod;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfStruct;

public class MSDLLayersViewLabelProvider extends MSDLLabelProvider {
	
	/**
	 * Written by the setter and read on every label call; AtomicBoolean makes a change made on one
	 * thread visible to calls on another.
	 */
	private AtomicBoolean fUsedByQuickLayersView = new AtomicBoolean(false);
	
	/**
	 * Fallback provider for icons and text of elements this view does not label itself.
	 */
	private TypesViewLabelProvider fTypesViewLabelProvider = new TypesViewLabelProvider();
	
	public void setUsedByQuickLayersView(boolean usedByQuickLayersView) {
		fUsedByQuickLayersView.set(usedByQuickLayersView);
	}
	
	@Override
	public Image getImage(Object element) {
		return getColumnImage(element, 0);
	}
	
	@Override
	public Image getColumnImage(Object wrapper, int columnIndex) {
		Image result = null;
		// Non-wrapper input gets the NONE image rather than null, so such a row still has an icon.
		if (!(wrapper instanceof RfTreeElementWrapper)) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
		RfTreeElementWrapper rfWrapper = (RfTreeElementWrapper)wrapper;
		Object rfElement = rfWrapper.getRfElement();
		if (rfElement instanceof MSDLLanguageElement && columnIndex == 0) {
			return DVTImages.imageCache.getImage(DVTImages.SDL_LANGUAGE);
		}
		if (rfElement instanceof RfNamedElement && fUsedByQuickLayersView.get()) {
			return ((RfNamedElement)rfElement).getImage();
		}
		// From here on the element must be a definition; any other type fails this cast.
		RfDefElement defElement =  (RfDefElement)rfElement;
		RfNamedElement namedElement = defElement.getScopeOwner();
		if(columnIndex == 0) {
    		if(fUsedByQuickLayersView.get() && defElement instanceof RfFileDef) {
	    		IFile file = (IFile)defElement.getFileAdapter();
	    		if(file != null) {
	    			result = DVTImages.imageCache.getImage(DVTImages.DESC_SDL_MODULE);
	    			IContainer parent = file.getParent(); 
	    			// Walks up from the file's folder towards the project; the first linked folder
	    			// found switches to the linked module icon, otherwise the plain module icon
	    			// stays. A definition with no file adapter gets the gray icon instead.
	    			while(parent != null && !(parent instanceof IProject) ) {
				    	if(parent.isLinked()) {
				    		result = DVTImages.imageCache.getImage(DVTImages.DESC_SDL_MODULE_LINKED);
				    		break;
				    	}
				    	parent = parent.getParent();
				    }
	    		} else {
	    			result = DVTImages.imageCache.getImage(DVTImages.DESC_SDL_MODULE_GRAY);
	    		}
    		} else if(namedElement != null && defElement.isExported()) {
    			result = namedElement.getImage();
    		} else if(namedElement != null) {
    			if(namedElement instanceof RfStruct) {
    				result = ((RfStruct)namedElement).getExtendImage();
    			} else if(namedElement instanceof RfEnumType) {
    				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE_EXTEND);
    			} else if(namedElement instanceof RfMethod) {
    				result = DVTImages.imageCache.getImage(DVTImages.OUTLINE_METHOD);
    			}
    		} else {
    			result = fTypesViewLabelProvider.getImage(new RfTreeElementWrapper(namedElement));
    		}
    		if(result != null && fDecorator != null) {
    			return fDecorator.decorateImage(result, wrapper);
    		}
		} else if(columnIndex == 1) {
			// Column 1 shows the icon of the scope enclosing the owner, falling back to the
			// types-view icon of the owner itself.
			RfNamedElement enclosing = defElement.getScopeOwner().getEnclosingScope();
			if(enclosing != null) {
				result = enclosing.getImage();
			} else {
				result = fTypesViewLabelProvider.getImage(new RfTreeElementWrapper(namedElement));
			}
			if(result != null) {
				return result;
			}
		} else if(columnIndex == 3) {
			// Same linked-folder walk as column 0, but on the element's file definition and in
			// every mode.
			IFile file = (IFile)defElement.getFileDefinition().getFileAdapter();
			if(file != null) {
				result = DVTImages.imageCache.getImage(DVTImages.DESC_SDL_MODULE);
				IContainer parent = file.getParent(); 
    			while(parent != null && !(parent instanceof IProject) ) {
			    	if(parent.isLinked()) {
			    		result = DVTImages.imageCache.getImage(DVTImages.DESC_SDL_MODULE_LINKED);
			    		break;
			    	}
			    	parent = parent.getParent();
			    }
    		} else {
    			result = DVTImages.imageCache.getImage(DVTImages.DESC_SDL_MODULE_GRAY);
    		}
			if(result != null) {
				return result; 
			}
		}
		return null;
	}
	
	@Override
	public String getColumnText(Object wrapper, int columnIndex) {
		String result = "";
		if (!(wrapper instanceof RfTreeElementWrapper)) {
			// getText turns this null into an empty string.
			return null;
		}
		RfTreeElementWrapper rfWrapper = (RfTreeElementWrapper)wrapper;
		Object rfElement = rfWrapper.getRfElement();
		if (rfElement instanceof MSDLLanguageElement && columnIndex == 0) {
			return (String)((MSDLLanguageElement)rfElement).getInfo();
		}
		// In quick mode, elements that are not definitions are labelled as in the types view.
		if (!(rfElement instanceof RfDefElement) && fUsedByQuickLayersView.get()) {
			return fTypesViewLabelProvider.getText(wrapper);
		}
		RfDefElement defElement = (RfDefElement)rfElement;
		RfNamedElement namedElement = defElement.getScopeOwner();
		switch (columnIndex) {
			case 0 : {
				if(fUsedByQuickLayersView.get() && defElement instanceof RfFileDef) {
					IFile file = (IFile)defElement.getFileAdapter();
					if(file != null) {
						result = file.getName();
					}
				} else {
					result = defElement.getName();
					if (namedElement instanceof RfEnumType) {
						// Only items whose first declaration lies inside this definition are
						// listed, so each definition of the enum shows just the items it declares.
						Collection<? extends RfNamedElement> enumItems = namedElement.getChildMembers(null, Collections.singleton(RfEnumItem.class));
						if (enumItems != null && !enumItems.isEmpty()) {
							StringBuilder temp = new StringBuilder();
							for (Iterator<? extends RfNamedElement> iterator = enumItems.iterator(); iterator.hasNext();) {
								RfNamedElement enumItem = (RfNamedElement)iterator.next();
								RfDefElement declaration = enumItem.getFirstDeclaration();
								if (!defElement.encloses(declaration)) {
									continue;
								}
								// Stops adding items before the label nears 1000 characters: with
								// a 10-character name and a 986-character list, 10 + 986 + 4 =
								// 1000 and the loop breaks.
								if(temp.length() + result.length() + 4 >= 1000) {
									break;
								}
								if (temp.length() > 0) {
									temp.append(", "); //$NON-NLS-1$
								}
								temp.append(enumItem.getName());
							}
							result += " : [" + temp.toString() + "]";
						} else {
							// An enum with no items gets the suffix ": []", without the space used
							// in the non-empty form.
							result += ": []";
						}
					} else if (namedElement instanceof RfMethod) {
						result += "()";
					}
					// The line suffix appears unless the SHOW_LINE_NUMBERS attribute is exactly
					// "false"; a missing attribute counts as showing it, giving for example "Color
					// : [RED] @12".
					if(fUsedByQuickLayersView.get() && 
					   (rfWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.SHOW_LINE_NUMBERS) == null ||
					    !rfWrapper.getAdditionalInfo(IDVTElementWrapper.Attribute.SHOW_LINE_NUMBERS).equals("false"))) {
						result += " @" + Integer.toString(defElement.getStartLine());
					}
				}
				// Caps the label at 1000 characters, matching the limit used while building the
				// enum list.
				result = ViewsUtils.abbreviateText(result, 1000, true);
				break;
			}
			case 1 : {
				RfNamedElement enclosing = namedElement.getEnclosingScope();
				if(enclosing == null) {
					result = "";
				} else {
					result = enclosing.getName();
				}
				break;
			}
			case 2 : {
				String comment = defElement.getCommentText();
				result = comment == null ? "" : comment;
				// Comments are cut to 100 characters to keep the column narrow.
				result = ViewsUtils.abbreviateText(result, 100, true);
				break;
			}
			case 3 : {
				result = defElement.getFileDefinition().getName();
				break;
			}
			case 4 : {
				result = Integer.toString(defElement.getStartLine());
				break;
			}
    	}
		return result;
	}
	
	@Override
	public String getText(Object element) {
		String result = getColumnText(element, 0);
		if(result == null) {
			return "";
		}
		return result;
	}
	
	
}
