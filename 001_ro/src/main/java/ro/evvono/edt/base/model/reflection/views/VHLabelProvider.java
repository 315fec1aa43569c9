/*
 * Builds the label text and icon for the nodes of the verification hierarchy tree. getElementText
 * unwraps an element wrapper and passes its tree parent to describeElement, so a field's label can
 * name the layer that declares it when that layer differs from the parent. describeElement fills
 * name, package and info parts according to the element kind and joins them in composeLabel.
 * getImage picks an icon from the element kind and struct flags, decorating it when a decorator
 * exists and otherwise leaving the choice to the superclass. The package part appears only while
 * the prepend-package preference is on.
 */
package ro.evvono.edt.base.model.reflection.views;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.lazy.tree.TreePath;
import ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy.IVHLabelProvider;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfDummyElement;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfFieldLayer;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfTemplateStructInstance;
import ro.evvono.edt.base.model.reflection.RfType;

public class VHLabelProvider extends TypesViewLabelProvider implements IVHLabelProvider {

	/**
	 * Unwrapped elements get a null parent, which makes findDifferingOwner return null so no owner
	 * bracket is added.
	 */
	@Override
	protected String getElementText( Object element ) {
		if ( element instanceof IDVTElementWrapper ) {
			return describeElement( element, ( (IDVTElementWrapper) element ).getParent() );
		}

		return describeElement( element, null );
	}

	/**
	 * Returns null for any object that is none of the handled kinds; the recurrence marker is
	 * checked by equals on the raw element before any unwrapping.
	 */
	protected String describeElement( Object element, Object parent ) {
		if ( element.equals( DummyElement.RECURRENCE_NODE ) ) {
			return DummyElement.RECURRENCE_NODE.getName();
		}

		Object obj = element;
		if ( element instanceof IDVTElementWrapper ) {
			obj = ( (IDVTElementWrapper) element ).getRfElement();
		}

		// A wrapper carrying a MATCH attribute is drawn bold; the cast requires every such wrapper
		// to be an AbstractRfTreeElementWrapper.
		if ( element instanceof IDVTElementWrapper ) {
			Object match = ( (IDVTElementWrapper) element ).getAdditionalInfo( IDVTElementWrapper.Attribute.MATCH );
			if ( match != null ) {
				setBoldFont( (AbstractRfTreeElementWrapper) element );
			}
		}

		// A tree path is labelled by its last segment only.
		if ( obj instanceof TreePath ) {
			obj = ( (TreePath) obj ).getLastSegment();
		}

		if ( obj instanceof String ) {
			return ( (String) obj );
		}

		if ( obj instanceof RfDummyElement ) {
			return ( (RfDummyElement) obj ).getName();
		}

		// The three parts start empty, and composeLabel leaves out empty parts, so a kind that
		// sets only info yields just the info.
		String name = "";
		String type = "";
		String info = "";

		boolean showPackage = PrefConst.isVerificationHierarchyPrependPackage();

		// WHEN_SUBTYPE is set by VHViewUtil.getRecursiveInstances on members declared in another
		// layer of their struct.
		Object additionalInfo = null;
		if ( element instanceof IDVTElementWrapper ) {
			additionalInfo = ( (IDVTElementWrapper) element ).getAdditionalInfo( IDVTElementWrapper.Attribute.WHEN_SUBTYPE );
		}

		// Definition elements keep an empty name, so the label is "package::info" or just info,
		// with " [ subtype ]" appended when present.
		if ( obj instanceof RfDefElement ) {
			info = ( (RfDefElement) obj ).getInfo();

			if ( showPackage ) {
				type = ( (RfDefElement) obj ).getPackageName();
			}

			if ( additionalInfo != null ) {
				info += " [ " + additionalInfo + " ]";
			}
			return composeLabel( name, type, info );
		}

		if ( obj instanceof RfNamedElement ) {
			if ( obj instanceof RfField ) {
				RfField rfField = (RfField) obj;

				// Ports are labelled by their own toString, bypassing package and info.
				if ( rfField.isPort() ) {
					return rfField.toString();
				}

				name = rfField.getName();
				// For fields the WHEN_SUBTYPE value read above is replaced, so the bracket shows
				// only the declaring layer's determinant and only when it differs from the
				// parent's.
				additionalInfo = findDifferingOwner( rfField, parent );

				if ( showPackage ) {
					type = rfField.getPackageName();
				}

				// Info is filled only for struct-typed fields; each list level adds a prefix, so a
				// nesting count of 2 over type T gives "list of list of T".
				if ( rfField.getAssociatedType() instanceof RfStruct ) {
					info = rfField.getAssociatedFullTypeName();
					for ( int i = 0;
							i < rfField.getAssociatedTypeList();
							i++
					) {
						info = "list of " + info;

					}
				}
			} else if ( obj instanceof RfStruct ) {
				if ( showPackage ) {
					type = ( (RfStruct) obj ).getPackageName();
				}
				// A struct label has no name part: "pkg::structName" with the package shown,
				// otherwise just the struct name.
				info = ( (RfStruct) obj ).getName();
			}

			if ( additionalInfo != null ) {
				info += " [ " + additionalInfo + " ]";
			}

			return composeLabel( name, type, info );
		}

		return null;
	}

	/**
	 * Picks the field layer whose field's associated type determinant equals this field's, and
	 * returns that layer's struct-layer determinant as text unless it equals what the parent
	 * stands for; null means no bracket. Layers sharing a determinant overwrite each other in the
	 * map, so the last one listed wins, and every layer must be an RfFieldLayer for the casts to
	 * hold.
	 */
	private Object findDifferingOwner( RfField rfField, Object parentElement ) {
		if ( parentElement == null ) {
			return null;
		}

		Map<Determinant, RfFieldLayer> layers = new HashMap<Determinant, RfFieldLayer>();
		for ( RfDefElement element : rfField.getLayers() ) {
			layers.put( ( (RfFieldLayer) element ).getField().getAssociatedTypeDeterminant(), (RfFieldLayer) element );
		}

		RfFieldLayer rfFieldLayer = layers.get( rfField.getAssociatedTypeDeterminant() );
		if ( rfFieldLayer == null ) {
			return null;
		}

		Determinant det = rfFieldLayer.getStructLayer().getDeterminant();
		if ( det == null ) {
			return null;
		}

		// The parent is reduced to a determinant: a path gives its last segment, a wrapper its
		// element, then a struct layer gives its determinant and a field its type determinant; any
		// other object is compared with the layer determinant as it is.
		Object obj = parentElement;
		if ( parentElement instanceof TreePath ) {
			obj = ( (TreePath) parentElement ).getLastSegment();
		} else if ( parentElement instanceof IDVTElementWrapper ) {
			obj = ( (IDVTElementWrapper) parentElement ).getRfElement();
		}

		if ( obj instanceof RfStructLayer ) {
			obj = ( (RfStructLayer) obj ).getDeterminant();
		} else if ( obj instanceof RfField ) {
			obj = ( (RfField) obj ).getAssociatedTypeDeterminant();
		}

		if ( obj.equals( det ) ) {
			return null;
		}

		return det.toString();
	}

	/**
	 * Dummies and strings get fixed undecorated icons and return at once; struct layers and
	 * instance fields may choose an icon that is decorated, while everything else, or any case
	 * with no decorator, falls through to the superclass.
	 */
	@Override
	public Image getImage( Object element ) {
		if ( DummyElement.RECURRENCE_NODE.equals( element ) ) {
			return DVTImages.imageCache.getImage( DVTImages.INSTANCE_LOOP );
		}

		Object obj = element;
		if ( element instanceof IDVTElementWrapper ) {
			obj = ( (IDVTElementWrapper) element ).getRfElement();
		}

		Image image = null;

		if ( obj instanceof RfDummyElement ) {
			String name = ( (RfDummyElement) obj ).getName();
			// The name equals VHViewUtil.MAX_RANDOM_DEPTH_TEXT, the node that cuts off a recursive
			// instance, so it gets the same loop icon as the recurrence node.
			if ( name.equals( "[...max_random_depth]" ) ) {
				return DVTImages.imageCache.getImage( DVTImages.INSTANCE_LOOP );
			} else {
				return DVTImages.imageCache.getImage( DVTImages.NONE );
			}
		} else if ( obj instanceof RfStructLayer ) {
			RfStructLayer layer = (RfStructLayer) obj;
			RfStruct struct = layer.getStruct();

			// Struct-kind tests run first and the first true one wins; only when none match does
			// the layer's own like, when or extend kind decide between unit and struct icons.
			if ( struct != null && struct.isSLNToken() ) {
				image = DVTImages.imageCache.getImage( DVTImages.OUTLINE_SLN_TOKEN );
			} else if ( struct != null && struct.isSDLAgent() ) {
				image = DVTImages.imageCache.getImage( DVTImages.OUTLINE_SDL_AGENT );
			} else if ( struct != null && struct.isSDLScenario() ) {
				image = DVTImages.imageCache.getImage( DVTImages.OUTLINE_SDL_SCENARIO );
			} else if ( struct != null && struct.isSLNComponent() ) {
				image = DVTImages.imageCache.getImage( DVTImages.OUTLINE_SLN_COMPONENT );
			} else if ( struct != null && struct.isSLNAction() ) {
				image = DVTImages.imageCache.getImage( DVTImages.OUTLINE_SLN_ACTION );
			} else if ( struct != null && struct.isLike( "any_sequence" ) ) {
				image = DVTImages.imageCache.getImage( DVTImages.OUTLINE_SEQUENCE );
			} else if ( layer.isLike() ) {
				if ( layer.isExtend() ) {
					// For an extending like layer the struct's unit flag decides, falling back to
					// the layer's flag when the struct is null.
					if ( struct != null ? struct.isUnit() : layer.isUnit() ) {
						image = DVTImages.imageCache.getImage( DVTImages.OUTLINE_UNIT_EXTEND );
					} else {
						image = DVTImages.imageCache.getImage( DVTImages.OUTLINE_STRUCT_EXTEND );
					}
				} else if ( layer.isUnit() ) {
					image = DVTImages.imageCache.getImage( DVTImages.OUTLINE_UNIT );
				} else {
					image = DVTImages.imageCache.getImage( DVTImages.OUTLINE_STRUCT );
				}
			} else if ( layer.isWhen() ) {
				if ( layer.isUnit() ) {
					image = DVTImages.imageCache.getImage( DVTImages.OUTLINE_UNIT_WHEN );
				} else {
					image = DVTImages.imageCache.getImage( DVTImages.OUTLINE_STRUCT_WHEN );
				}
			} else {
				if ( layer.isUnit() ) {
					image = DVTImages.imageCache.getImage( DVTImages.OUTLINE_UNIT_EXTEND );
				} else {
					image = DVTImages.imageCache.getImage( DVTImages.OUTLINE_STRUCT_EXTEND );
				}
			}
		} else if ( obj instanceof RfField ) {
			RfField rfField = (RfField) obj;
			if ( rfField.isInstance() ) {
				RfType baseType = rfField.getAssociatedBaseType();

				if ( baseType instanceof RfStruct ) {
					RfStruct rfStruct = (RfStruct) baseType;
					// Template instances are tested through their template struct, so an instance
					// icon follows the template's base kind.
					if ( baseType instanceof RfTemplateStructInstance ) {
						rfStruct = ( (RfTemplateStructInstance) baseType ).getTemplateStruct();
					}

					if ( rfStruct.isLike( "sln_component" ) ) {
						image = DVTImages.imageCache.getImage( DVTImages.SLN_COMPONENT_INSTANCE );
					} else if ( rfStruct.isLike( "sln_place" ) ) {
						image = DVTImages.imageCache.getImage( DVTImages.SLN_PLACE_INSTANCE );
					} else if ( rfStruct.isLike( "sln_thread" ) ) {
						image = DVTImages.imageCache.getImage( DVTImages.SLN_THREAD_INSTANCE );
					} else if ( rfStruct.isLike( "sln_executable" ) ) {
						image = DVTImages.imageCache.getImage( DVTImages.SLN_EXECUTABLE_INSTANCE );
					}
				}
			}
		} else if ( obj instanceof String ) {
			return DVTImages.imageCache.getImage( DVTImages.NONE );
		}

		if ( image != null && fDecorator != null ) {
			return fDecorator.decorateImage( image, element );
		}

		return super.getImage( element );
	}

	/**
	 * Separators are written only when info is present: ("f", "p", "T") gives "f : p::T", ("",
	 * "p", "S") gives "p::S", and ("", "", "S") gives "S".
	 */
	private String composeLabel( String name, String pack, String info ) {
		StringBuilder sb = new StringBuilder( "" );
		boolean nameIsSet = name != null && !name.isEmpty();
		boolean infoIsSet = info != null && !info.isEmpty();
		boolean packIsSet = pack != null && !pack.isEmpty();

		if ( nameIsSet ) {
			sb.append( name );
			if ( infoIsSet ) {
				sb.append( " : " );
			}
		}

		if ( packIsSet ) {
			sb.append( pack );
			if ( infoIsSet ) {
				sb.append( "::" );
			}

		}

		if ( infoIsSet ) {
			sb.append( info );
		}

		return sb.toString();
	}

	public VHLabelProvider( IEPluginConfig config ) {
		super( config );
	}
}
