/*
 * Supplies a JFace tree viewer with the children, icons and text of outline elements. The content
 * methods read children straight from IDVTElementWrapper nodes. The label methods first unwrap
 * either a wrapper or a TreePath to a reflection element, then choose an icon or label by the
 * element's kind and flags. Icons can be passed through the inherited fDecorator when the
 * wrapper's overlay status is on. Exceptions raised while building an icon or label are caught:
 * icons fall back to the NONE image, and text falls back to whatever label was set before the
 * failure.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfTypeElement;
import ro.evvono.dvt.model.reflection.views.IOutlineTreeViewProvider;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfAssertExpectDef;
import ro.evvono.vlogdt.model.reflection.RfCheckerDef;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfClassDef;
import ro.evvono.vlogdt.model.reflection.RfClockingBlockDef;
import ro.evvono.vlogdt.model.reflection.RfConstraintDef;
import ro.evvono.vlogdt.model.reflection.RfCovergroupDef;
import ro.evvono.vlogdt.model.reflection.RfDummyElement;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlock;
import ro.evvono.vlogdt.model.reflection.RfGenerateBlockDef;
import ro.evvono.vlogdt.model.reflection.RfInterfaceDef;
import ro.evvono.vlogdt.model.reflection.RfModuleDef;
import ro.evvono.vlogdt.model.reflection.RfPackageDef;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfPortDef;
import ro.evvono.vlogdt.model.reflection.RfPrimitiveDef;
import ro.evvono.vlogdt.model.reflection.RfProgramDef;
import ro.evvono.vlogdt.model.reflection.RfPropertySequence;
import ro.evvono.vlogdt.model.reflection.RfPropertySequenceDef;
import ro.evvono.vlogdt.model.reflection.RfTypeAliasDef;
import ro.evvono.vlogdt.model.reflection.RfVunitDef;

/**
 * Handles the icon and the text for an element in the outline tree view
 *
 */

@SuppressWarnings("unchecked")
public class OutlineTreeViewProvider extends VlogLabelProvider implements IStructuredContentProvider, ITreeContentProvider, IOutlineTreeViewProvider {

	/**
	 * The provider keeps no per-input state, so a change of input needs no work here.
	 */
	public void inputChanged(Viewer arg0, Object arg1, Object arg2) {
		
	}

	/**
	 * Root elements are the wrapper's child list as an array. Null input, a non-wrapper input or a
	 * null child list all give an empty array rather than null.
	 */
	public Object[] getElements(Object inputElement) {
		if (inputElement == null) {
			return new Object[0];
		} else if (inputElement instanceof IDVTElementWrapper) {
			List list = ((IDVTElementWrapper) inputElement).getChildren();
			if (list != null) {
				return list.toArray();
			}
		}

		return new Object[0];
	}

	/**
	 * Unlike getElements, the same empty cases here return null instead of an empty array.
	 */
	public Object[] getChildren(Object parentElement) {
		if (parentElement == null) {
			return null;
		} else if (parentElement instanceof IDVTElementWrapper) {
			List list = ((IDVTElementWrapper) parentElement).getChildren();
			if (list != null) {
				return list.toArray();
			}
		}

		return null;
	}

	/**
	 * No parent is ever reported, so a viewer operation that walks upward from an element gets
	 * null.
	 */
	public Object getParent(Object element) {
		return null;
	}

	/**
	 * Any non-null child list counts, even an empty one, so a node with zero children still
	 * reports true. A non-null element is cast without a check, so only wrappers may be passed.
	 */
	public boolean hasChildren(Object element) {
		if (element == null) {
			return false;
		} else if (((IDVTElementWrapper) element).getChildren() != null) {
			return true;
		}

		return false;
	}

	/**
	 * Returns null for elements that are neither placeholders nor definitions, and the NONE image
	 * for placeholders or on any exception thrown while choosing.
	 */
	public Image getImage(Object element) {
		try{
			Image image = null;
			Object rfElement = null;
			if (element instanceof IDVTElementWrapper) {
				rfElement = ((IDVTElementWrapper) element).getRfElement();
			} else if (element instanceof TreePath) {
				rfElement = ((TreePath) element).getLastSegment();
			}
			
			// Placeholder rows, whether dummy elements or plain strings, get the blank NONE image.
			if (rfElement instanceof RfDummyElement) {
				return DVTImages.imageCache.getImage(DVTImages.NONE);
			} else if (rfElement instanceof String) {
				return DVTImages.imageCache.getImage(DVTImages.NONE);
				}			
				else if (rfElement instanceof IRfDefElement) {
				
					IRfDefElement rfElementDef = (IRfDefElement) rfElement;
				if (rfElementDef instanceof RfCovergroupDef) {
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_COVERGROUP);
				} else if (rfElementDef instanceof RfClassDef) {
					// A class definition gets the interface-class icon only when its named element
					// reports itself as an interface class.
					if (((RfClass)((RfClassDef) rfElement).getNamedElement()).isInterfaceClass()) {
						image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_CLASS);						
					} else {
						image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLASS);
					}
				} else if (rfElementDef instanceof RfProgramDef) {
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROGRAM);
				} else if (rfElementDef instanceof RfInterfaceDef) {
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE);
				} else if (rfElementDef instanceof RfVunitDef) {
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_VUNIT);
				} else if (rfElementDef instanceof RfModuleDef) {
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_MODULE);
				} else if (rfElementDef instanceof RfPackageDef) {
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
				} else if (rfElementDef instanceof RfActionBlockDef) {
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ALWAYS);
				} else if (rfElementDef instanceof RfFunctionDef) {
					// The flags are tested in order: function, constructor, task, let. If none is
					// set, image stays null and the named element's own image is used further
					// down.
					if (((RfFunction) rfElementDef.getNamedElement()).isFunction()) {
						image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_METHOD);
					} else if (((RfFunction) rfElementDef.getNamedElement()).isConstructor()) {
						image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRUCTOR);
					} else if (((RfFunction) rfElementDef.getNamedElement()).isTask()) {
						image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TASK);
					} else if (((RfFunction) rfElementDef.getNamedElement()).isLet()) {
						image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_LET);
					}					
				} else if (rfElementDef instanceof RfPortDef) {
					// The first true flag wins, so a port that is both input and ref shows the
					// input icon.
					if (((RfPort) rfElementDef.getNamedElement()).isInput()) {
						image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_INPUT_PORT);
					} else if (((RfPort) rfElementDef.getNamedElement()).isOutput()) {
						image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_OUTPUT_PORT);
					} else if (((RfPort) rfElementDef.getNamedElement()).isInout()) {
						image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_INOUT_PORT);
					} else if (((RfPort) rfElementDef.getNamedElement()).isRef()) {
						image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_REF);
					} else if (((RfPort) rfElementDef.getNamedElement()).isModportPort()) {
						image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_MODPORT);
					} else if (((RfPort) rfElementDef.getNamedElement()).isInterfacePort()) {
						image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_INTERFACE_PORT);
					}
				} else if (rfElementDef instanceof RfFieldDef) {
					// Field definitions take their icon from the named element itself, which may
					// be null and is then handled by the fallbacks below.
					image = rfElementDef.getNamedElement().getImage();
				} else if (rfElementDef instanceof RfTypeAliasDef) {
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
				} else if (rfElementDef instanceof RfConstraintDef) {
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRAINT);
				} else if (rfElementDef instanceof RfGenerateBlockDef) {
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONDITION);
				} else if (rfElementDef instanceof RfClockingBlockDef) {
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CLOCKING);
				} else if (rfElementDef instanceof RfPropertySequenceDef && ((RfPropertySequence) rfElementDef.getNamedElement()).isProperty()) {
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PROPERTY);
				} else if (rfElementDef instanceof RfPropertySequenceDef && ((RfPropertySequence) rfElementDef.getNamedElement()).isSequence()) {
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SEQUENCE);
				} else if (rfElementDef instanceof RfPrimitiveDef) {
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PRIMITIVE);
				} else if (rfElementDef instanceof RfCheckerDef) {
					image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CHECKER);
				} else if (rfElementDef instanceof RfAssertExpectDef) {
					// The statement kind is tested first, then its form. Concurrent is checked
					// before deferred, and neither gives the immediate icon. Expect statements
					// reuse the concurrent-assert icon.
					RfAssertExpect rfAssertExpect = (RfAssertExpect)rfElementDef.getNamedElement();
					if (rfAssertExpect.isAssert()) {
						if (rfAssertExpect.isConcurrentAssertionStatement()) {
							image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ASSERT_CONCURRENT);
						} else if (rfAssertExpect.isDeferred()) {
							image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ASSERT_IMMEDIATE_DEFERRED);
						} else {
							image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ASSERT_IMMEDIATE);
						}
					} else if (rfAssertExpect.isAssume()) {
							if (rfAssertExpect.isConcurrentAssertionStatement()) {
								image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ASSUME_CONCURRENT);
							} else if (rfAssertExpect.isDeferred()) {
								image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ASSUME_IMMEDIATE_DEFERRED);
							} else {
								image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ASSUME_IMMEDIATE);
							}							
					} else if (rfAssertExpect.isCover()) {
							if (rfAssertExpect.isConcurrentAssertionStatement()) {
								image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_COVER_CONCURRENT);
							} else if (rfAssertExpect.isDeferred()) {
								image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_COVER_IMMEDIATE_DEFERRED);
							} else {
								image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_COVER_IMMEDIATE);
							}							
					} else if (rfAssertExpect.isRestrict()) {
						image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_RESTRICT);
					} else if (rfAssertExpect.isExpect()) {
						image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ASSERT_CONCURRENT);
					}
					
				}

				
				// Fallback chain: the named element's own image first, then NONE. After these two
				// steps image is never null.
				if (image == null) {
					IRfNamedElement rfNamedElement = rfElementDef.getNamedElement();
					if (rfNamedElement != null) {
						image = rfNamedElement.getImage();
					}
				}
				if (image == null) {
					image = DVTImages.imageCache.getImage(DVTImages.NONE);
				}

				// Only a wrapper with overlay status off gets the undecorated icon. TreePath
				// elements and overlaid wrappers go on to the decorator.
				if (element instanceof IDVTElementWrapper && !((IDVTElementWrapper) element).getOverlayStatus()) {
					return image;
				}
				// Since image is non-null here, NONE is returned only when no decorator is set.
				if (image != null && fDecorator != null) {
					return fDecorator.decorateImage(image, element);
				}

				return DVTImages.imageCache.getImage(DVTImages.NONE);

			} else {
				return null;
			}

		} catch (Exception ex) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);
		}
	}

	/**
	 * Never returns null: a null label from buildLabel becomes the empty string.
	 */
	public String getText(Object element) {
		String result = buildLabel(element);

		if (result == null) {
			result = "";
		}

		return result;
	}

	/**
	 * Unwraps the element the same way getImage does. An exception is swallowed, and whatever
	 * label was assigned before it is returned, possibly null.
	 */
	private String buildLabel(Object element) {
		String label = null;

		try {
			Object rfElement = null;
			if (element instanceof IDVTElementWrapper) {
				rfElement = ((IDVTElementWrapper) element).getRfElement();
			}else if (element instanceof TreePath) {
				rfElement = ((TreePath) element).getLastSegment();
			}

			if (rfElement instanceof RfDummyElement) {
				return ((RfDummyElement) rfElement).getName();
			} else if (rfElement instanceof String) {
				return (String) rfElement;
			} 
						
			else if (rfElement instanceof IRfDefElement) {
				IRfDefElement rfElementDef = (IRfDefElement) rfElement;
				if (rfElementDef instanceof RfFunctionDef) {

					// Functions are tested first and get a "()" suffix, for example "run" becomes
					// "run()".
					label = DVTStringUtil.concat(rfElementDef.getName(),"()");

				} else if (rfElementDef.getNamedElement() instanceof IRfTypeElement) {

					// Type elements are labelled with the named element's name rather than the
					// definition's name.
					label = rfElementDef.getNamedElement().getName();

				} else if (rfElementDef.getNamedElement() instanceof RfGenerateBlock) {

					String conditionExpression = ((RfGenerateBlock)rfElementDef.getNamedElement()).getExpression();
					if (conditionExpression != null) {
						// A generate block with a condition shows it in brackets, for example name
						// "gen" and condition "W > 8" give "gen [W > 8]".
						label = DVTStringUtil.concat(rfElementDef.getName(), " [", conditionExpression, "]");
					}else {
						label = DVTStringUtil.concat(rfElementDef.getName());
					}

				} else if (rfElementDef.getNamedElement() instanceof RfAssertExpect && ((RfAssertExpect)rfElementDef.getNamedElement()).isAnonymous()) {

					// Anonymous assertions have no useful name, so their expression text is shown
					// instead.
					label = ((RfAssertExpect)rfElementDef.getNamedElement()).getExpressionText();

				} else {
					label = rfElementDef.getName();
				}
			} else {
				return null;
			}

		} catch (Exception e) {
		}

		return label;

	}

	/**
	 * Looks up a static ImageDescriptor field of DVTImages by its name through reflection. A
	 * missing field, a value of another type or any other failure returns null.
	 */
	public Image getImageByFieldName(String imageFieldName) {
		try {
			ImageDescriptor id;
				id = (ImageDescriptor) (DVTImages.class.getDeclaredField(imageFieldName).get(null));
			
				  return DVTImages.imageCache.getImage(id);
		} catch (Exception e) {
			return null;
		}
	}

}
