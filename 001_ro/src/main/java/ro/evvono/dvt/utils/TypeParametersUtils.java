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

/**
 * Resolves type parameters through the contributor registered for the project's language; every
 * method returns null when the symbol is not a type parameter field or no contributor exists.
 */
public class TypeParametersUtils {

	/**
	 * The scope path is computed from the hyperlink offset, so a hyperlink without a region yields
	 * null before any path lookup is attempted.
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
		ITypeParametersInfoContributor tpc = TypeParametersInfoContributor.INSTANCE
				.get(project.getLanguageKind());
		if (tpc == null) {
			return null;
		}

		IRegion region = hyperlink.getHyperlinkRegion();
		if (region == null) {
			return null;
		}

		ElementPath scopePath = DesignPathManager.getInstance().getElementPath(editor,
				region.getOffset(), symbol, hyperlink.getScope(), false, false,
				true);
		ITypeParametersInfoWrapper tpw = tpc.getTypeParametersInfo(memory, scopePath, symbol, project);

		if (tpw == null) {
			return null;
		}

		return tpw.getResolvedElement();
	}
	
	/**
	 * Same checks as findTypeParameterTarget, but the caller supplies the scope path and receives
	 * the whole wrapper instead of only the resolved element.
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
		return tpc.getTypeParametersInfo(memory, scopePath, symbol, project);
	}

}
