/*
 * Gives icons and labels for named reflection elements in the types view members list. The icon
 * comes from mapping the element to an RfKind and that kind to a cached image descriptor, with
 * null when either step finds nothing. The label is the element's name. For constant or variable
 * fields whose elaborated value is known in the enclosing mixed-language project, " = value" is
 * appended. Every missing link or thrown exception falls back to the bare name.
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

public class TypesViewMembersLabelProvider extends DVTRfLabelProvider {

	@Override
	public Image getNamedElementImage(IRfNamedElement namedElement) {
		ImageDescriptor iDesc = null;

		RfKind kind = RfKind.of(namedElement);
		// An element with no kind gets no image at all, not the NONE placeholder.
		if (kind == null) {
			return null;
		}

		switch (kind) {
		case ENTITY:
			iDesc = DVTImages.OUTLINE_ENTITY;
			break;
		case ARCHITECTURE:
			iDesc = DVTImages.OUTLINE_ARCHITECTURE;
			break;
		case PACKAGE:
			iDesc = DVTImages.OUTLINE_PACKAGE;
			break;
		case PACKAGE_BODY:
			iDesc = DVTImages.PACKAGE_BLUE;
			break;

		// A port with no direction kind uses the inout icon, and TYPE_BODY below shares the type
		// icon.
		case PORT:
			iDesc = DVTImages.OUTLINE_INOUT_PORT;
			break;
		case INPUT_PORT:
			iDesc = DVTImages.OUTLINE_INPUT_PORT;
			break;
		case INOUT_PORT:
			iDesc = DVTImages.OUTLINE_INOUT_PORT;
			break;
		case OUTPUT_PORT:
			iDesc = DVTImages.OUTLINE_OUTPUT_PORT;
			break;
		case BUFFER_PORT:
			iDesc = DVTImages.OUTLINE_BUFFER_PORT;
			break;
		case LINKAGE_PORT:
			iDesc = DVTImages.OUTLINE_LINKAGE_PORT;
			break;

		case VARIABLE:
			iDesc = DVTImages.OUTLINE_VARIABLE;
			break;

		case PROCEDURE:
			iDesc = DVTImages.OUTLINE_PROCEDURE;
			break;
		case FUNCTION:
			iDesc = DVTImages.OUTLINE_FUNCTION;
			break;
		case BLOCK:
			iDesc = DVTImages.OUTLINE_BLOCK;
			break;
		case PROCESS:
			iDesc = DVTImages.OUTLINE_PROCESS;
			break;

		case COMPONENT:
			iDesc = DVTImages.OUTLINE_COMPONENT;
			break;
		case TYPE:
			iDesc = DVTImages.OUTLINE_TYPE;
			break;
		case TYPE_BODY:
			iDesc = DVTImages.OUTLINE_TYPE;
			break;
		case CONFIGURATION:
			iDesc = DVTImages.OUTLINE_CONFIGURATION;
			break;

		case INTERFACE_PORT:
			iDesc = DVTImages.OUTLINE_INTERFACE_PORT;
			break;
		case ARGUMENT:
			iDesc = DVTImages.OUTLINE_ARGUMENT;
			break;
		case GENERIC:
			iDesc = DVTImages.OUTLINE_GENERIC;
			break;

		case CONSTANT:
			iDesc = DVTImages.OUTLINE_CONSTANT;
			break;

		case SIGNAL:
			iDesc = DVTImages.OUTLINE_SIGNAL;
			break;
		case FILE:
			iDesc = DVTImages.OUTLINE_FILE;
			break;

		default:
			break;
		}

		// Kinds that reach the default branch leave the descriptor null and so get no image.
		if (iDesc == null)
			return null;

		return DVTImages.imageCache.get(iDesc);
	}

	@Override
	public String getNamedElementText(IRfNamedElement namedElement) {
		String name = namedElement.getName();

		IRfSingleLangProject rfSingleLangProject = namedElement.getRfProject();
		// Elaborated values are held by the mixed-language parent, so an element outside such a
		// project shows only its name.
		if (rfSingleLangProject == null) {
			return name;
		}

		RfMixedLangProject rfMixedLangProject = rfSingleLangProject.getMixedLangProjectParent();
		if (rfMixedLangProject == null) {
			return name;
		}

		try {
			if (!ELUtils.isConstantOrVarField(namedElement)) {
				return name;
			}

			// Values are looked up per enclosing scope and then by the element's name; a scope
			// that is not an IRfNamedElement fails the cast and lands in the catch below.
			ELParamValues elavorLeveParamBinding = rfMixedLangProject.getElabConstantsManager().getValues(
					(IRfNamedElement) namedElement.getEnclosingScope());
			if (elavorLeveParamBinding == null) {
				return name;
			}

			IELParamValue elVal = elavorLeveParamBinding.get(name);

			if (elVal == null) {
				return name;
			}

			ELManager elManager = rfSingleLangProject.getELManager();
			// The value is formatted against a bit-vector context resolved with an evaluator built
			// from an empty parameter set, in the radix chosen in the preferences; e.g. a constant
			// WIDTH with value 8 shown in decimal reads "WIDTH = 8".
			String valText = elVal.toDisplayString(ELUtils.resolveBitVectorContext(ELParamValues.createEmpty(true)
					.createHidEvaluator(namedElement, null, elManager), namedElement, null, elManager),
					PrefConst.getParameterValueRadix(), true, false);

			return name + " = " + valText;
		} catch (Exception e) {
			// Errors are logged rather than rethrown, so a failing evaluation still leaves the
			// name as the label.
			DVTLogger.INSTANCE.logError(e);
			return name;
		}
	}
}
