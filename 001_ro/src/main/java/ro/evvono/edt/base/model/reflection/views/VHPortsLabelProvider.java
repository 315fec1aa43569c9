/*
 * Supplies icon and text for the entries of a ports list. Both methods accept only wrappers, text
 * also accepting a wrapped plain String, and anything else gets the NONE icon or an empty string.
 * The icon comes from the field's associated type name combined with its direction number, and the
 * text is the bare field name.
 */
package ro.evvono.edt.base.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.views.DVTBaseLabelProvider;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfSpecman;

public class VHPortsLabelProvider extends DVTBaseLabelProvider {

	@Override
	public Image getImage( Object element ) {
		if ( !( element instanceof IDVTElementWrapper ) ) {
			return DVTImages.imageCache.getImage( DVTImages.NONE );
		}

		Object obj = ( (IDVTElementWrapper) element ).getRfElement();
		if ( !( obj instanceof RfField ) ) {
			return DVTImages.imageCache.getImage( DVTImages.NONE );
		}

		RfField rfField = (RfField) obj;
		String type = rfField.getAssociatedTypeName();
		int direction = rfField.getDirection();

		// For simple and event ports direction 1 selects the in icon, 2 the out icon and any other
		// value the inout icon; buffer, method and TLM ports have only in (1) and out (any other
		// value), and an unmatched type name gets NONE.
		if ( type.equals( "any_simple_port" ) ) {
			if ( direction == 1 ) {
				return DVTImages.imageCache.getImage( DVTImages.PORT_SIMPLE_IN );
			} else if ( direction == 2 ) {
				return DVTImages.imageCache.getImage( DVTImages.PORT_SIMPLE_OUT );
			} else {
				return DVTImages.imageCache.getImage( DVTImages.PORT_SIMPLE_INOUT );
			}
		} else if ( type.equals( "any_event_port" ) ) {
			if ( direction == 1 ) {
				return DVTImages.imageCache.getImage( DVTImages.PORT_EVENT_IN );
			} else if ( direction == 2 ) {
				return DVTImages.imageCache.getImage( DVTImages.PORT_EVENT_OUT );
			} else {
				return DVTImages.imageCache.getImage( DVTImages.PORT_EVENT_INOUT );
			}
		} else if ( type.equals( "any_buffer_port" ) ) {
			if ( direction == 1 ) {
				return DVTImages.imageCache.getImage( DVTImages.PORT_BUFFER_IN );
			} else {
				return DVTImages.imageCache.getImage( DVTImages.PORT_BUFFER_OUT );
			}
		} else if ( type.equals( "any_method_port" ) ) {
			if ( direction == 1 ) {
				return DVTImages.imageCache.getImage( DVTImages.PORT_METHOD_IN );
			} else {
				return DVTImages.imageCache.getImage( DVTImages.PORT_METHOD_OUT );
			}
		} else if ( RfSpecman.isTLMPort( type ) ) {
			if ( direction == 1 ) {
				return DVTImages.imageCache.getImage( DVTImages.PORT_INTERFACE_IN );
			} else {
				return DVTImages.imageCache.getImage( DVTImages.PORT_INTERFACE_OUT );
			}
		}

		return DVTImages.imageCache.getImage( DVTImages.NONE );
	}

	@Override
	public String getText( Object element ) {
		if ( !( element instanceof IDVTElementWrapper ) ) {
			return "";
		}

		// A wrapped String is shown as is, a field by its name only, anything else as empty text.
		Object obj = ( (IDVTElementWrapper) element ).getRfElement();

		if ( obj instanceof String ) {
			return (String) obj;
		}

		if ( !( obj instanceof RfField ) ) {
			return "";
		}

		return ( (RfField) obj ).getName();
	}

	public VHPortsLabelProvider( IEPluginConfig config ) {
	}
}
