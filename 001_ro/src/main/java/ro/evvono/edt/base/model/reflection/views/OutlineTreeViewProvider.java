/*
 * Feeds an outline tree viewer with both the children and the labels of the same nodes. Content
 * comes only from IDVTElementWrapper.getChildren, while a node may be a wrapper or a TreePath. For
 * icons and labels, getImage and getLabelText first unwrap the node to its element. Wrapper and
 * EAST elements are then sent to getDefaultImage and getTokenLabel, and reflection definition
 * layers go through a type-by-type chain of instanceof checks. Apart from the static label limit
 * and the inherited fDecorator used for overlays, no state is read or kept between calls.
 */
package ro.evvono.edt.base.model.reflection.views;

import java.util.List;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.core.IPluginConfig;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.views.IOutlineTreeViewProvider;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.edt.base.model.reflection.RfConstraintLayer;
import ro.evvono.edt.base.model.reflection.RfCoverLayer;
import ro.evvono.edt.base.model.reflection.RfDummyElement;
import ro.evvono.edt.base.model.reflection.RfEventLayer;
import ro.evvono.edt.base.model.reflection.RfExpectLayer;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfFieldLayer;
import ro.evvono.edt.base.model.reflection.RfFieldPropConstraint;
import ro.evvono.edt.base.model.reflection.RfFieldTypeConstraint;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfMacroLayer;
import ro.evvono.edt.base.model.reflection.RfMethodLayer;
import ro.evvono.edt.base.model.reflection.RfMethodTypeLayer;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfOnEventLayer;
import ro.evvono.edt.base.model.reflection.RfSLNTokenField;
import ro.evvono.edt.base.model.reflection.RfScalarTypeLayer;
import ro.evvono.edt.base.model.reflection.RfSpecman;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.etools.eparser.EAST;

/**
 * Supplies both the content and the labels of an outline tree whose nodes are IDVTElementWrapper
 * instances or TreePath objects whose element is a wrapper or a reflection element.
 */
public class OutlineTreeViewProvider extends ELabelProvider implements IStructuredContentProvider, ITreeContentProvider, IOutlineTreeViewProvider {
	
	/**
	 * Longest label kept when truncating, fixed once at class load: 30 characters when TestHelper
	 * reports a plugin path, 100 otherwise. With 100, a 120-character label becomes its first 100
	 * characters plus "..." (103 in total).
	 */
	public static final int MAX_LABEL_TEXT_LEN = (TestHelper.isPluginPathSet() ? 30 : 100); 
	
	
	public OutlineTreeViewProvider (IPluginConfig config){
		super(config);
	}
	
	/**
	 * Root entries are the input wrapper's children. A null input, a non-wrapper input or a
	 * wrapper with a null child list all give an empty array, never null.
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		if (inputElement == null)
			return new Object[] {};
		
		if (inputElement instanceof IDVTElementWrapper) {
			List<IDVTElementWrapper> list = ((IDVTElementWrapper) inputElement).getChildren();
			if (list != null) {
				return list.toArray();
			}
		}
		
		return new Object[] {};
	}

	/**
	 * Unlike getElements, this returns null rather than an empty array for null parents,
	 * non-wrappers and wrappers whose child list is null, so a TreePath parent has no children
	 * here.
	 */
	@Override
	public Object[] getChildren(Object parentElement) {
		if (parentElement == null)
			return null;
		if (parentElement instanceof IDVTElementWrapper) {
			List<IDVTElementWrapper> list = ((IDVTElementWrapper) parentElement).getChildren();
			if (list != null) {
				return list.toArray();
			}

		}
		return null;
	}

	/**
	 * Parents are not tracked: null is returned for every element.
	 */
	@Override
	public Object getParent(Object element) {
		return null;
	}

	/**
	 * Any non-null child list, even an empty one, makes a node expandable. The element must be an
	 * IDVTElementWrapper, since it is cast without a check.
	 */
	@Override
	public boolean hasChildren(Object element) {
		if (element == null)
			return false;
		if (((IDVTElementWrapper) element).getChildren() != null)
			return true;
		return false;
	}
	
	
	/**
	 * Chooses a base image from the kind of the unwrapped element, then may add an overlay. Any
	 * node that is not a wrapper is cast to TreePath. Elements that are not dummies, strings or
	 * IRfDefElement return null at once.
	 */
	@Override
	public Image getImage(Object obj) {
		Object elem = null;
		if (obj instanceof IDVTElementWrapper) {
			elem = ((IDVTElementWrapper)obj).getRfElement();
		} else {
			elem = ((TreePath) obj).getElement();
		}
		
		// Wrapper and parser-tree elements get a generic folder or file icon and skip the overlay
		// step.
		if (elem instanceof IDVTElementWrapper) {
			return getDefaultImage(obj);
		} else if (elem instanceof EAST) {
			return getDefaultImage(obj);
		}
		
		Image img = null;

		// Placeholder dummies and plain strings get the NONE image and are never decorated.
		if (elem instanceof RfDummyElement) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);

		} else if (elem instanceof String) {
			return DVTImages.imageCache.getImage(DVTImages.NONE);

		} else if (elem instanceof IRfDefElement) {

			IRfDefElement defElem = (IRfDefElement) elem;

			if (defElem instanceof RfMethodTypeLayer) {
				img = DVTImages.imageCache.getImage(DVTImages.METHOD_TYPE);

			} else if (defElem instanceof RfStructLayer) {
				// The struct's SDL and SLN kinds are tested first, in this order, then inheritance
				// from any_sequence. Only a struct matching none of these reaches the flag-based
				// choice below.
				RfStructLayer structLayer = (RfStructLayer) defElem;

				RfStruct rfStruct = structLayer.getStruct();
				if (rfStruct != null && rfStruct.isSDLAgent()) {
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SDL_AGENT);

				} else if (rfStruct != null && rfStruct.isSDLScenario()) {
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SDL_SCENARIO);

				} else if (rfStruct != null && rfStruct.isSDLRole()) {
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SDL_ROLE);

				} else if (rfStruct != null && rfStruct.isSLNToken()) {
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_TOKEN);

				} else if (rfStruct != null && rfStruct.isSLNComponent()) {
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_COMPONENT);

				} else if (rfStruct != null && rfStruct.isSLNAction()) {
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_ACTION);

				} else if (structLayer.getStruct() != null &&
							structLayer.getStruct().isLike("any_sequence")) {
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SEQUENCE);

				} else {
					// With isLike set, extend and unit choose among four icons, so
					// like+extend+unit gives OUTLINE_UNIT_EXTEND. With isWhen set, only unit
					// matters.
					boolean isUnit      = structLayer.isUnit(); 
					boolean isExtend    = structLayer.isExtend(); 
					boolean isLike      = structLayer.isLike();
					boolean isWhen      = structLayer.isWhen();
					
					// neither "like" nor "when": treated as an extension

					if (isLike) {
						if (isExtend && isUnit) {
							img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_EXTEND);
						}
						else if (isExtend){
							img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_EXTEND);
						}
						else if (isUnit) {
							img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT);
						} else {
							img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT);
						}
					}
					else if (isWhen){
						if (isUnit){
							img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_WHEN);
						} else {
							img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_WHEN);
						}
					}
					else {
						if (isUnit){
							img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_EXTEND);
						} else {
							img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT_EXTEND);
						}
					}
				}

			} else if (defElem instanceof RfMethodLayer) {
				img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_METHOD);

			} else if (defElem instanceof RfFieldLayer) {
				
				// The field's class is checked first (constraints, then SLN tokens), then its
				// associated type name, then whether the layer is an instance. typeName is tested
				// for null before any equals call.
				RfFieldLayer rfFLayer = (RfFieldLayer) defElem;
				RfField      rfField  = rfFLayer.getField();

				String typeName  = rfField.getAssociatedTypeName();
				// In the branches below, direction 1 selects an input icon and 2 an output icon.
				int direction = rfFLayer.getField().getDirection();
				
				if (rfField instanceof RfFieldPropConstraint) {
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRAINT);

				} else if (rfField instanceof RfFieldTypeConstraint) {
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRAINT);

				} else if (rfField instanceof RfSLNTokenField) {
					// An SLN token field with any other direction leaves img null. That gives a
					// null icon for a wrapper without overlay status and the NONE image otherwise.
					if (direction == 1) {
						img = DVTImages.imageCache.getImage(DVTImages.PORT_SIMPLE_IN);
					} else if (direction == 2) {
						img = DVTImages.imageCache.getImage(DVTImages.PORT_SIMPLE_OUT);
					}
					
				} else if (typeName == null) {
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);

				} else if (typeName.equals("any_simple_port")) {
					if (direction == 1) {
						img = DVTImages.imageCache.getImage(DVTImages.PORT_SIMPLE_IN);
					} else if (direction == 2) {
						img = DVTImages.imageCache.getImage(DVTImages.PORT_SIMPLE_OUT);
					} else {
						img = DVTImages.imageCache.getImage(DVTImages.PORT_SIMPLE_INOUT);
					}

				} else if (typeName.equals("any_event_port")) {
					if (direction == 1) {
						img = DVTImages.imageCache.getImage(DVTImages.PORT_EVENT_IN);
					} else if (direction == 2) {
						img = DVTImages.imageCache.getImage(DVTImages.PORT_EVENT_OUT);
					} else {
						img = DVTImages.imageCache.getImage(DVTImages.PORT_EVENT_INOUT);
					}

				} else if (typeName.equals("any_buffer_port")) {
					// Buffer, method and TLM ports have no in-out icon: any direction other than 1
					// is drawn as output.
					if (direction == 1) {
						img = DVTImages.imageCache.getImage(DVTImages.PORT_BUFFER_IN);
					} else {
						img = DVTImages.imageCache.getImage(DVTImages.PORT_BUFFER_OUT);
					}

				} else if (typeName.equals("any_method_port")) {
					if (direction == 1) {
						img = DVTImages.imageCache.getImage(DVTImages.PORT_METHOD_IN);
					} else {
						img = DVTImages.imageCache.getImage(DVTImages.PORT_METHOD_OUT);
					}
					
				} else if (RfSpecman.isTLMPort(typeName)) {
					if (direction == 1) {
						img = DVTImages.imageCache.getImage(DVTImages.PORT_INTERFACE_IN);
					} else {
						img = DVTImages.imageCache.getImage(DVTImages.PORT_INTERFACE_OUT);
					}

				} else if (rfFLayer.isInstance()) {
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_INSTANCE);
				} else {
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
				}

			} else if (defElem instanceof RfScalarTypeLayer) {
				RfScalarTypeLayer stl = (RfScalarTypeLayer) defElem;

				if (stl.isExtend()) {
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE_EXTEND);
				} else {
					img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);
				}

			} else if (defElem instanceof RfOnEventLayer) {
				img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ON_EVENT);
				
			} else if (defElem instanceof RfCoverLayer) {
				img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_COVER);

			} else if (defElem instanceof RfEventLayer) {
				img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_EVENT);

			} else if (defElem instanceof RfExpectLayer) {
				img = DVTImages.imageCache.getImage(DVTImages.EXPECT);
				
			} else if (defElem instanceof RfConstraintLayer) {
				img = DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONSTRAINT);
				
			} else if (defElem instanceof RfMacroLayer) {
				// The macro layer's named element is cast to RfMacro. Preprocessor macros are
				// chosen by the conditional and undef flags (conditional+undef gives
				// PREPROC_IFNDEF), and the others by declaration versus instance and by
				// as-computed.
				RfMacro rfMacro = (RfMacro) (defElem).getNamedElement();
				if (rfMacro.isPreprocessing()) {
					if (((RfMacroLayer)elem).isConditional()) {
						if (((RfMacroLayer)elem).isUndef()) {
							img = DVTImages.imageCache.getImage(DVTImages.PREPROC_IFNDEF);
						} else {
							img = DVTImages.imageCache.getImage(DVTImages.PREPROC_IFDEF);
						}
					} else {
						if (((RfMacroLayer)elem).isUndef()) {
							img = DVTImages.imageCache.getImage(DVTImages.PREPROC_UNDEF);
						} else {
							img = DVTImages.imageCache.getImage(DVTImages.PREPROC_DEFINE);
						}
					}
				} else {
					if(((RfMacroLayer)defElem).isDeclaration()) {
						if (((RfMacroLayer)defElem).getMacro().isAsComputed()) { 
							img = DVTImages.imageCache.getImage(DVTImages.DEFINE_AS_COMPUTED);
						} else {
							img = DVTImages.imageCache.getImage(DVTImages.DEFINE_AS);
						}
					} else { //macro instance
						if (((RfMacroLayer)defElem).getMacro().isAsComputed()) { 
							img = DVTImages.imageCache.getImage(DVTImages.DEFINE_INSTANCE_AS_COMPUTED);
						} else {
							img = DVTImages.imageCache.getImage(DVTImages.DEFINE_AS_INSTANCE);
						}
					}
				}
			}

		} else {
			return null;
		}
		// wrappers without overlay status keep the plain image
		if (obj instanceof IDVTElementWrapper && !((IDVTElementWrapper) obj).getOverlayStatus()) {
			return img;
		}
		// Only TreePaths and wrappers with overlay status reach this point. The image is decorated
		// when both it and the inherited fDecorator exist, and every other case falls back to
		// NONE, so this path never returns null.
		if (img != null && fDecorator != null) {
			return fDecorator.decorateImage(img, obj);
		}
		return DVTImages.imageCache.getImage(DVTImages.NONE);
	}

	/**
	 * Labels shown in the viewer are always truncated; getText(obj, false) gives the full text.
	 */
	@Override
	public String getText(Object obj) {
		return getText(obj, true);
	}

	/**
	 * Never returns null, because a null label becomes the empty string.
	 */
	public String getText(Object obj, boolean truncate) {
		String str = getLabelText(obj, truncate);
		if (str == null)
			return ""; //$NON-NLS-1$
		return str;
	}

	/**
	 * Wrappers and EAST elements go to getTokenLabel, dummies give their name, strings give
	 * themselves, and definition layers give a label that depends on their kind. Any other element
	 * yields null.
	 */
	private String getLabelText(Object obj, boolean truncate) {

		Object elem = null;
		if (obj instanceof IDVTElementWrapper) {
			elem = ((IDVTElementWrapper) obj).getRfElement();
		} else {
			elem = ((TreePath) obj).getElement();
		}
		if (elem instanceof IDVTElementWrapper) {
			return getTokenLabel(obj);
		} else if (elem instanceof EAST) {
			return getTokenLabel(obj);
		}
		String txt = null;

		if (elem instanceof RfDummyElement) {
			txt = ((RfDummyElement) elem).getName();

		} else if (elem instanceof String) {
			txt = ((String) elem);

		} else if (elem instanceof IRfDefElement) {
			IRfDefElement defElem = (IRfDefElement) elem;

			String label = null;

			if (defElem instanceof RfMacroLayer) {
				RfMacro rfMacro = ((RfMacroLayer)defElem).getMacro();
				//	This is the case for __etools__table(...): the label is the whole instance literal
				if ("__etools__table'__etools__expansion".equals(rfMacro.getName())) { //$NON-NLS-1$
					label = ((RfMacroLayer) defElem).getMacroInstanceStringLiteral();
				}
				else {
					// A space followed by a line break collapses to one space here; any remaining
					// line breaks become spaces after truncation.
					if (rfMacro.getStringLiteral() != null) {
						label =rfMacro.getStringLiteral().replace(" \r\n", " ").replace(" \r", " ").replace(" \n", " "); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
					else {
						label = rfMacro.getName();
					}
				}
			} else if (defElem instanceof RfStructLayer) {
				RfStructLayer structL = (RfStructLayer) defElem;
				label = structL.getInfo();

			} else if (defElem instanceof RfMethodLayer) {
				// A method named run gives "run()@" when isTCM is true and "run()" otherwise.
				if (((RfMethodLayer) defElem).getMethod().isTCM()) {
					label = DVTStringUtil.concat(new Object[] {defElem.getName(), "()@"});
				} else {
					label = DVTStringUtil.concat(new Object[] {defElem.getName(), "()"});
				}
			} else {
				label = defElem.getName();
			}

			// Length is counted before line breaks are replaced, so the limit applies to the raw
			// label. A null label becomes the empty string.
			if (label != null) {
				// limit label text
				if (truncate && label.length() > MAX_LABEL_TEXT_LEN) {
					label = label.substring(0, MAX_LABEL_TEXT_LEN) + "...";
				}
				txt = label.replace('\r', ' ').replace('\n', ' ');
			} else {
				txt = "";
			}
		}

		return txt;
	}

	/**
	 * Reads a static ImageDescriptor field of DVTImages by its exact name through reflection and
	 * loads it from the image cache. Any exception, such as from an unknown name or a field of
	 * another type, is swallowed and null is returned.
	 */
	@Override
	public Image getImageByFieldName(String fieldName) {
		Image img = null;
		try {
			ImageDescriptor id =(ImageDescriptor) DVTImages.class.getDeclaredField(fieldName).get(null);
			img = DVTImages.imageCache.getImage(id);
		} catch (Exception e) {
		}
		return img;
	}

	/**
	 * Nothing is cached per input, so a change of input needs no work.
	 */
	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
	
	/**
	 * Builds "text : signature <tokenName>" for an EAST node held by a wrapper. The signature part
	 * appears only when transientResult is a named reflection element with a non-null signature.
	 * Nodes that are neither wrappers nor TreePaths give null.
	 */
	private String getTokenLabel(Object obj) {

		IDVTElementWrapper w = null;
		if (obj instanceof IDVTElementWrapper) {
			w = (IDVTElementWrapper) obj;
		} else if (obj instanceof TreePath) {
			// This assumes the path element is a wrapper whose element is an EAST node; the
			// callers reach here only in that case, otherwise the casts fail.
			w = (IDVTElementWrapper) ((TreePath) obj).getElement();
		} else {
			return null;
		}
		EAST elem = (EAST) w.getRfElement();
		// A wrapper without an element shows the literal text "null".
		if (elem == null) { return "null"; };
		
		String str = elem.getText();
		
		if (elem.transientResult instanceof IRfNamedElement) {
			// add the signature to the label
			String signature = ((RfNamedElement)elem.transientResult).getSignature(); 
			if (signature != null) {
				str = str + " : " + signature.replace("\\R", " ");
			}
		}
		
		// The node's type indexes the shared token-name table; while that table is null, the label
		// is "[not initialized]".
		String [] tokenNames = EAST.getTokenNames();
		if (tokenNames == null) { return "[not initialized]"; };
		String typeName = tokenNames[elem.getType()];
		
				
		return str + " <" + typeName + ">";
	}
	
	/**
	 * Returns the workbench's shared folder icon for a wrapper whose child list is non-null, even
	 * if empty, and the file icon otherwise. A TreePath must hold a wrapper, and other objects
	 * give null.
	 */
	private Image getDefaultImage(Object obj) {
		
		IDVTElementWrapper w = null;
		if (obj instanceof IDVTElementWrapper) {
			w = (IDVTElementWrapper) obj;
		} else if (obj instanceof TreePath) {
			w = (IDVTElementWrapper)((TreePath)obj).getElement();
		} else {
			return null;
		}
		
		List<IDVTElementWrapper> children = w.getChildren();
		if (children != null) {
			return PlatformUI.getWorkbench().getSharedImages().getImage(
					"IMG_OBJ_FOLDER");
		}
		return PlatformUI.getWorkbench().getSharedImages().getImage(
				"IMG_OBJ_FILE");
	}
}
