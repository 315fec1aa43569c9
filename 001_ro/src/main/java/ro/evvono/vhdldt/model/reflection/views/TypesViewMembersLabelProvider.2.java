/*
 * Gives icons and text for named reflection elements in the Members view. getNamedElementImage
 * maps the element's RfKind to an image from the shared cache and returns null when the kind is
 * missing or has no icon. getNamedElementText starts from the element's name. For a parameter of a
 * project that has a mixed-language parent, it appends the elaborated value. That value comes from
 * the parent's elaboration constants manager and is formatted with the preference value format.
 */
package ro.evvono.vhdldt.model.reflection.views;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.ui.views.DVTRfLabelProvider;
import ro.evvono.vhdldt.model.reflection.RfKind;

/**
 * Label provider for the 'Members' view
 */
public class TypesViewMembersLabelProvider extends DVTRfLabelProvider {

	@Override
	public Image getNamedElementImage(IRfNamedElement element) {
		ImageDescriptor imgDesc = null;
		
		// RfKind.of may return null for an element it cannot classify; such elements get no image.
		RfKind kind = RfKind.of(element);
		if(kind == null ) {
			return null;
		}

		switch(kind) {
		case ENTITY: imgDesc = DVTImages.OUTLINE_ENTITY; break;
		case ARCHITECTURE: imgDesc = DVTImages.OUTLINE_ARCHITECTURE; break;
		case PACKAGE: imgDesc = DVTImages.OUTLINE_PACKAGE; break;
		case PACKAGE_BODY: imgDesc = DVTImages.PACKAGE_BLUE; break;
		// A port with no specific direction shares the inout icon.
		case PORT: imgDesc = DVTImages.OUTLINE_INOUT_PORT; break;
		case INPUT_PORT: imgDesc = DVTImages.OUTLINE_INPUT_PORT; break;
		case INOUT_PORT: imgDesc = DVTImages.OUTLINE_INOUT_PORT; break;
		case OUTPUT_PORT: imgDesc = DVTImages.OUTLINE_OUTPUT_PORT; break;
		case BUFFER_PORT: imgDesc = DVTImages.OUTLINE_BUFFER_PORT; break;
		case LINKAGE_PORT: imgDesc = DVTImages.OUTLINE_LINKAGE_PORT; break;
		case VARIABLE: imgDesc = DVTImages.OUTLINE_VARIABLE; break;
		case PROCEDURE: imgDesc = DVTImages.OUTLINE_PROCEDURE; break;
		case FUNCTION: imgDesc = DVTImages.OUTLINE_FUNCTION; break;
		case BLOCK: imgDesc = DVTImages.OUTLINE_BLOCK; break;
		case PROCESS: imgDesc = DVTImages.OUTLINE_PROCESS; break;
		case COMPONENT: imgDesc = DVTImages.OUTLINE_COMPONENT; break;
		case TYPE: imgDesc = DVTImages.OUTLINE_TYPE; break;
		// Type bodies share the type icon.
		case TYPE_BODY: imgDesc = DVTImages.OUTLINE_TYPE; break;
		case CONFIGURATION: imgDesc = DVTImages.OUTLINE_CONFIGURATION; break;
		case INTERFACE_PORT: imgDesc = DVTImages.OUTLINE_INTERFACE_PORT; break;
		case ARGUMENT: imgDesc = DVTImages.OUTLINE_ARGUMENT; break;
		case GENERIC: imgDesc = DVTImages.OUTLINE_GENERIC; break;
		case CONSTANT: imgDesc = DVTImages.OUTLINE_CONSTANT; break;
		case SIGNAL: imgDesc = DVTImages.OUTLINE_SIGNAL; break;
		case FILE: imgDesc = DVTImages.OUTLINE_FILE; break;
		// Libraries and unknown kinds leave imgDesc null, so the method returns null for them, as
		// for any kind without a case.
		case LIBRARY: break;
		case UNKNOWN: break;
		default: //just in case I forgot one, don't display anything
		}
		
		if(imgDesc == null)
			return null;
		
		return DVTImages.imageCache.getImage(imgDesc);
	}

	
	@Override
	public String getNamedElementText(IRfNamedElement elem) {
		String label = elem.getName();
		
		// Every early return below keeps the bare name, so a missing project, parent, value set or
		// value, or a non-parameter, shows just the name.
		IRfSingleLangProject rfSingleLangProj = elem.getRfProject();
		if (rfSingleLangProj == null) {
			return label;
		}
		
		RfMixedLangProject rfMixedLangProject = rfSingleLangProj.getMixedLangProjectParent();
		if (rfMixedLangProject == null) {
			return label;
		}
		
		try {		
			if (! ELUtils.isParameter(elem)) {
				return label;
			}
			
			// Values are looked up first by the enclosing scope and then by the element's own
			// name; the cast assumes the enclosing scope is a named element.
			ELParamValues paramValues = rfMixedLangProject.getElabConstantsManager().getParamValues(
					(IRfNamedElement) elem.getEnclosingScope());
			if (paramValues == null) {
				return label;
			}
			
			IELParamValue elParamValue =  paramValues.getValue(label);
			if (elParamValue == null) {
				return label;
			}
			
			// A new value set is bound to this element with the project's ELManager, then replaced
			// by the result of computeParamValues; this result is passed to format.
			ELParamValues pvMask = ELParamValues.create(true);
			ELManager elManager = rfSingleLangProj.getELManager();
			pvMask = ELUtils.computeParamValues(pvMask.bind(elem, null, elManager), elem, null, elManager);
			
			String valueText = elParamValue.format(pvMask, PrefConst.getValueFormat(), true, false);
			
			// Example: a generic WIDTH whose value formats as 8 is shown as "WIDTH = 8".
			return label + " = " + valueText;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return label;
		}
	}	
}
