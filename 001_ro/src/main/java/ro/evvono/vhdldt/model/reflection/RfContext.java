/*
 * Models a VHDL context declaration, shown with the signature "context <name>". Elaborating its
 * constants means elaborating the constants of the elements it imports. Each import declaration is
 * walked in order, and every distinct imported element that itself holds constants is elaborated
 * once with the same manager. It also supplies the template context type and the outline image.
 */
package ro.evvono.vhdldt.model.reflection;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.IRfConstantsHolderElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.DVTImages;

public class RfContext extends RfNamedElement implements IRfConstantsHolderElement {
	private static final long serialVersionUID = 1L;

	public RfContext(String name) {
		super(name);
	}

	@Override
	public void elaborateConstants(ELManager elabContext) {
		this.elaborateImportedPackages(elabContext);
	}

	@Override
	public void elaborateImportedPackages(ELManager elabContext) {
		// Keyed by identity, so an element imported through several declarations is elaborated
		// only once, even if it overrides equals.
		Set<IRfConstantsHolderElement> elabedPackages = Collections
				.newSetFromMap(new IdentityHashMap<IRfConstantsHolderElement, Boolean>());

		List<ImportInfo> importDecls = getAllImportDeclarations();
		if (importDecls == null || importDecls.isEmpty()) {
			return;
		}

		for (ImportInfo importDecl : importDecls) {
			IRfNamedElement importedElem = importDecl.getImportedElement();
			// A null imported element fails the instanceof test and is skipped.
			if (importedElem instanceof IRfConstantsHolderElement && !elabedPackages.contains(importedElem)) {
				elabedPackages.add((IRfConstantsHolderElement) importedElem);
				((IRfConstantsHolderElement) importedElem).elaborateConstants(elabContext);
			}
		}
	}

	@Override
	public String getContextType() {
		return"ro.evvono.vhdldt.templates.contextType.action";
	}

	@Override
	public String getSignature() {
		return "context " + getName();
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_CONTEXT);
	}
}
