/*
 * Picks the icon shown beside a content-assist proposal element, taken either from the element
 * itself or from the shared DVTImages cache. imageFor works in two stages: first a run of
 * independent type checks, where a later match overwrites an earlier one, then a single if/else-if
 * chain whose first matching branch overwrites the result again. An element that matches nothing
 * in the chain keeps whatever the first stage gave it, which may be null.
 */
package ro.evvono.edt.base.ui.editor.contentassist;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.edt.base.model.reflection.RfArg;
import ro.evvono.edt.base.model.reflection.RfCoverItem;
import ro.evvono.edt.base.model.reflection.RfEnum;
import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMacro;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfMethodType;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfScalarType;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfVar;
import ro.evvono.edt.base.model.reflection.predefined.RfPredefinedStruct;
import ro.evvono.edt.base.r2lparser.R2LAmbiguousType;
import ro.evvono.edt.base.r2lparser.R2LCoverItemOption;
import ro.evvono.edt.base.r2lparser.R2LDummyElement;
import ro.evvono.edt.base.r2lparser.R2LInfoProposalElement;
import ro.evvono.edt.base.r2lparser.R2LMacroArgument;
import ro.evvono.edt.base.r2lparser.R2LSDLScenarioInvocationByNameArgElement;
import ro.evvono.edt.base.r2lparser.R2LSubtypeElement;

/**
 * Utilities class that provides some helper methods for content assist
 */
public class EContentAssistUtils {


	/**
	 * Helps retrieving the Image associated to the given <code>element</code>.
	 * @param element The element to be searched.
	 * @return The image.
	 */
	public static Image imageFor(Object element) {
		// Stays null for an element that no check below recognises, so callers must accept a null
		// image.
		Image image = null;
		// Named elements supply their own image first; any later check that matches replaces it,
		// so this value survives only for types the chain below does not cover.
		if (element instanceof RfNamedElement) {
			image = ((RfNamedElement)element).getImage();
		}
		// These checks are plain ifs, not else-ifs, so an element of several of these types ends
		// up with the image of the last one that matches.
		if (element instanceof R2LInfoProposalElement)
		{
			image=DVTImages.imageCache.getImage(DVTImages.DESC_INFO_TIP);
		}
		if (element instanceof R2LDummyElement) 
		{
			image=((R2LDummyElement) element).getImage();
		}
		if (element instanceof R2LSDLScenarioInvocationByNameArgElement)
		{
			image=DVTImages.imageCache.getImage(DVTImages.OUTLINE_PARAM);
		}
		if (element instanceof R2LCoverItemOption)
		{
			image=DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
		}
		if (element instanceof R2LMacroArgument) {
			image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ARGUMENT);
		}	
		// The package test runs first in the chain, so a package element gets the package icon
		// even if it would also match one of the type checks further down.
		if (RfStruct.isPackageElement(element,false)) {
			image=DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
		} else if (element instanceof RfMethodType) {
			image = DVTImages.imageCache.getImage(DVTImages.METHOD_TYPE);
		} else if (element instanceof RfStructLayer) {
			image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SEQUENCE);
		} else if (element instanceof RfMacro) {

			// Preprocessing is tested before as-computed, so a macro for which both are true gets
			// the preprocessor icon.
			if (((RfMacro)element).isPreprocessing()) {

				image = DVTImages.imageCache.getImage(DVTImages.PREPROC_DEFINE);

			} else if (((RfMacro)element).isAsComputed()) {

				image = DVTImages.imageCache.getImage(DVTImages.DEFINE_AS_COMPUTED);

			} else {

				image = DVTImages.imageCache.getImage(DVTImages.DEFINE_AS);

			}


		} else if (element instanceof RfPredefinedStruct) {
		    // This branch comes before the general RfStruct branch, so a matching element never
		    // reaches it and gets the P-prefixed icons for components, units, actions and tokens.
		    // The agent and scenario icons are the same in both branches.
		    RfStruct struct = (RfStruct)element;
		    
			// The flags are tested in a fixed order and the first true one wins, so a struct that
			// is both an agent and a unit shows the agent icon.
			if (struct.isSDLAgent()) {
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SDL_AGENT);
			} else if (struct.isSDLScenario()) {
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SDL_SCENARIO);		
			} else if (struct.isSLNComponent()) {
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PCOMPONENT);
			} else if (struct.isUnit()) {
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PUNIT);
			} else if (struct.isSLNAction()) {
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACTION);
			} else if (struct.isSLNToken()) {
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PTOKEN);
			} else {
			    image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_PSTRUCT);
			}
		} else if (element instanceof RfStruct) {

            RfStruct struct = (RfStruct)element;
            
			if (struct.isSDLAgent()) {
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SDL_AGENT);
			} else if (struct.isSDLScenario()) {
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SDL_SCENARIO);		
			} else if (struct.isSLNComponent()) {
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_COMPONENT);
			} else if (struct.isUnit()) {
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT);
			} else if (struct.isSLNAction()) {
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_ACTION);
			} else if (struct.isSLNToken()) {
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_SLN_TOKEN);
			} else {
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT);
			}

		} else if (element instanceof RfScalarType) {

			image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);


		} else if (element instanceof RfArg) {

			image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_ARGUMENT);


		} else if (element instanceof RfCoverItem) {

		    // Kind 2 gets the transition icon and kind 1 the cross icon; every other kind value
		    // falls back to the plain cover item icon.
		    if (((RfCoverItem)element).getKind() == 2) {
		        image = DVTImages.imageCache.getImage(DVTImages.COVER_TRANSITION);
		    } else if (((RfCoverItem)element).getKind() == 1) {
		        image = DVTImages.imageCache.getImage(DVTImages.COVER_CROSS);
		    } else {
		        image = DVTImages.imageCache.getImage(DVTImages.COVER_ITEM);
		    }
			
		} else if (element instanceof RfVar) {

			image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_VARIABLE);
			

		} else if (element instanceof RfField) {

		    // Port kinds are tested in order (simple, event, buffer, method, TLM), and only a
		    // field that is none of these is tested as an instance; the first true flag decides
		    // the icon.
		    if (((RfField)element).isSimplePort()) {
		        // Simple ports have three directions: input, output, and everything else drawn as
		        // inout.
		        if (((RfField)element).isInput()) {
	                image = DVTImages.imageCache.getImage(DVTImages.PORT_SIMPLE_IN);
	            } else if (((RfField)element).isOutput()) {
	                image = DVTImages.imageCache.getImage(DVTImages.PORT_SIMPLE_OUT);
	            } else {
	                image = DVTImages.imageCache.getImage(DVTImages.PORT_SIMPLE_INOUT);
	            }
		    } else if (((RfField)element).isEventPort()) {
	            if (((RfField)element).isInput()) {
	                image = DVTImages.imageCache.getImage(DVTImages.PORT_EVENT_IN);
	            } else if (((RfField)element).isOutput()) {
	                image = DVTImages.imageCache.getImage(DVTImages.PORT_EVENT_OUT);
	            } else {
	                image = DVTImages.imageCache.getImage(DVTImages.PORT_EVENT_INOUT);
	            }
	        } else if (((RfField)element).isBufferPort()) {
	            // Buffer, method and TLM ports have only two icons, so any port here that is not
	            // input, inout included, gets the out icon.
	            if (((RfField)element).isInput()) {
	                image = DVTImages.imageCache.getImage(DVTImages.PORT_BUFFER_IN);
	            } else {
	                image = DVTImages.imageCache.getImage(DVTImages.PORT_BUFFER_OUT);
	            }
	        } else if (((RfField)element).isMethodPort()) {
	            if (((RfField)element).isInput()) {
	                image = DVTImages.imageCache.getImage(DVTImages.PORT_METHOD_IN);
	            } else {
	                image = DVTImages.imageCache.getImage(DVTImages.PORT_METHOD_OUT);
	            }
	        } else if (((RfField)element).isTLMPort()) {
	            if (((RfField)element).isInput()) {
	                image = DVTImages.imageCache.getImage(DVTImages.PORT_INTERFACE_IN);
	            } else {
	                image = DVTImages.imageCache.getImage(DVTImages.PORT_INTERFACE_OUT);
	            }
	        } else if (((RfField)element).isInstance()) {
	            // A field that is no port of any tested kind but is an instance gets the unit
	            // instance icon; all other fields get the plain field icon.
	            image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_UNIT_INSTANCE);
	        } else {
				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_FIELD);
			}

		} else if (element instanceof R2LSubtypeElement) {

			image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);

		} else if (element instanceof RfEnum) {

			image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);

		} else if (element instanceof RfEvent) {

			image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_EVENT);

		} else if (element instanceof RfMethod) {

			image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_METHOD);
			
		} else if (element instanceof R2LAmbiguousType) {

			// The icon follows the wrapped type. If that type is none of the three tested here, no
			// branch assigns anything and the image keeps its first-stage value, possibly null.
			if (((R2LAmbiguousType)element).getRfType() instanceof RfStruct) {

				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_STRUCT);

			} else if (((R2LAmbiguousType)element).getRfType() instanceof RfScalarType) {

				image = DVTImages.imageCache.getImage(DVTImages.OUTLINE_TYPE);

			} else if (((R2LAmbiguousType)element).getRfType() instanceof RfMethodType) {

				image = DVTImages.imageCache.getImage(DVTImages.METHOD_TYPE);

			}
		}


		// The result is either an image owned by the element or one held in the shared cache;
		// nothing here creates a new image.
		return image;
	}
}
