/*
 * Resolves a reflection symbol that is a type-parameter field into type-parameter information,
 * using the contributor that TypeParametersInfoContributor.INSTANCE holds for the project's
 * language kind. Two entry points start from an editor hyperlink. They compute the scope
 * ElementPath at the hyperlink's offset through DesignPathManager, ask the contributor for the
 * wrapper and return the wrapper's named element. The other two take a scope path from the caller
 * and return the wrapper itself. Each method returns null when the symbol is not a type-parameter
 * IRfFieldElement, when the language has no contributor, or when the lookup finds nothing.
 */
package ro.evvono.dvt.utils;

import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.typeparametersinfo.ITypeParametersInfoContributor;
import ro.evvono.dvt.typeparametersinfo.ITypeParametersInfoWrapper;
import ro.evvono.dvt.typeparametersinfo.TypeParametersInfoContributor;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.hyperlink.IActionHyperlink;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;

public class TypeParametersUtils {

	/**
	 * Returns the element that a type-parameter symbol resolves to at the hyperlink's position, or
	 * null at the first step that fails. Because of the order of checks, the costly path lookup
	 * runs only for type parameters whose language has a contributor.
	 */
	public static IRfNamedElement findTypeParameterTarget(IRfSingleLangProject project, IELMemory memory, DVTEditor editor, IRfNamedElement symbol,
			IActionHyperlink hyperlink) {
		if (!(symbol instanceof IRfFieldElement)) {
			return null;
		}
		IRfFieldElement field = (IRfFieldElement) symbol;
		if (!field.isTypeParameter()) {
			return null;
		}
		// The contributor is picked by the project's language kind, so a language without a
		// registered contributor yields null here.
		ITypeParametersInfoContributor tpc = TypeParametersInfoContributor.INSTANCE
				.get(project.getLanguageKind());
		if (tpc == null) {
			return null;
		}

		// The region's offset anchors the scope path lookup, so a hyperlink without a region
		// cannot be resolved.
		IRegion region = hyperlink.getHyperlinkRegion();
		if (region == null) {
			return null;
		}

		// Builds the element path at the hyperlink offset within the hyperlink's scope, passing
		// the three trailing boolean flags as fixed values.
		ElementPath scopePath = DesignPathManager.getInstance().findElementPathAt(editor,
				region.getOffset(), symbol, hyperlink.getScope(), false, false,
				true);
		ITypeParametersInfoWrapper tpw = tpc.findTypeParametersInfo(memory, scopePath, symbol, project);

		if (tpw == null) {
			return null;
		}

		return tpw.getNamedElement();
	}
	
	/**
	 * Runs the same checks as findTypeParameterTarget but uses a scope path the caller supplies,
	 * so it needs no editor or hyperlink, and it returns the wrapper rather than its element.
	 */
	public static ITypeParametersInfoWrapper resolveTypeParameterInfo(IRfSingleLangProject project, IELMemory memory, ElementPath scopePath, IRfNamedElement symbol) {
		if (!(symbol instanceof IRfFieldElement)) {
			return null;
		}
		IRfFieldElement field = (IRfFieldElement) symbol;
		if (!field.isTypeParameter()) {
			return null;
		}
		ITypeParametersInfoContributor tpc = TypeParametersInfoContributor.INSTANCE
				.get(project.getLanguageKind());
		if (tpc == null) {
			return null;
		}
		return tpc.findTypeParametersInfo(memory, scopePath, symbol, project);
	}

    /**
     * Takes the same steps as findTypeParameterTarget, with the field and type-parameter checks
     * merged into one condition, so it gives the same result for the same inputs.
     */
    public static IRfNamedElement resolveTypeParameterElement(IRfSingleLangProject project, IELMemory memory,
            DVTEditor editor, IRfNamedElement element, IActionHyperlink hyperlink) {
        if (element instanceof IRfFieldElement && ((IRfFieldElement) element).isTypeParameter()) {
            ITypeParametersInfoContributor contributor = TypeParametersInfoContributor.INSTANCE
                    .get(project.getLanguageKind());
            if (contributor == null) {
                return null;
            }
            IRegion hyperlinkRegion = hyperlink.getHyperlinkRegion();
            if (hyperlinkRegion == null) {
                return null;
            }
            ElementPath path = DesignPathManager.getInstance().findElementPathAt(editor, hyperlinkRegion.getOffset(), 
                    element, hyperlink.getScope(), false, false, true);
            ITypeParametersInfoWrapper infoWrapper = contributor.findTypeParametersInfo(memory, path, element, project);
            if (infoWrapper == null) {
                return null;
            }
            return infoWrapper.getNamedElement();
        }
        return null;
    }
    
    /**
     * Takes the same steps as resolveTypeParameterInfo, with the two symbol checks merged into one
     * condition.
     */
    public static ITypeParametersInfoWrapper getTypeParametersInfo(IRfSingleLangProject project,
            IELMemory memory, ElementPath path, IRfNamedElement element) {
        if (element instanceof IRfFieldElement && ((IRfFieldElement) element).isTypeParameter()) {
            ITypeParametersInfoContributor contributor = TypeParametersInfoContributor.INSTANCE
                    .get(project.getLanguageKind());
            if (contributor == null) {
                return null;
            }
            return contributor.findTypeParametersInfo(memory, path, element, project);
        }
        return null;
    }

}
