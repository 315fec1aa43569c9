/*
 * Models a package in the reflection model. It supplies the package signature, the outline image,
 * the duplicate message and the scope name, and it counts as predefined only when named "main".
 * For that main package, member lookup first goes through the predefined struct named "top" and
 * only then through the package's own members.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfElementFilter;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfPackageElement;
import ro.evvono.dvt.ui.DVTImages;

public class RfPackage extends RfMembersContainer implements IRfPackageElement {

	public static final String MAIN_PACKAGE_NAME = "main"; //$NON-NLS-1$

	/**
	 * A single shared determinant used only when the main package looks up its "top" member, so
	 * that inner lookup does not depend on the caller's determinant.
	 */
	public static final Determinant TOP_DETERMINANT = new Determinant();

	public RfPackage(String name) {
		super(name);
	}

	@Override
	public String getSignature() {
		return "package " + getName(); //$NON-NLS-1$
	}

	@Override
	public Image getImage() {
		return DVTImages.imageCache.getImage(DVTImages.OUTLINE_PACKAGE);
	}

	@Override
	public String getScopeName() {
		return "ro.evvono.msdldt.templates.contextType.unknown"; //$NON-NLS-1$
	}

	@Override
	public IRfNamedElement getImportedSymbol(String context) {
		return null;
	}

	/**
	 * The body is empty, so a prefix query on a package adds nothing to the given map.
	 */
	@Override
	public <T extends IRfNamedElement> void getMembersWithPrefix(Map<String, T> map, String prefix, boolean allowConflict, int conflictUnit) {
	}

	@Override
	public boolean isPredefined() {
		return MAIN_PACKAGE_NAME.equals(getName());
	}

	@Override
	public RfNamedElement getLocalMember(Determinant determinant, Set<Class<? extends IRfNamedElement>> tofind, String searched,
			IRfElementFilter filter) {
		// Two-stage lookup. The main package first finds its own RfPredefinedStruct member named
		// "top" and searches inside it with the caller's arguments, and a hit there wins. If there
		// is no hit, or for any other package, the ordinary member search below runs.
		if (isMainPackage()) {
			// the main package first looks inside the predefined "top" struct
			RfNamedElement element = super.getLocalMember(TOP_DETERMINANT,
					Collections.<Class<? extends IRfNamedElement>> singleton(RfPredefinedStruct.class), "top", null) //$NON-NLS-1$
					.getLocalMember(determinant, tofind, searched, filter);
			if (element != null)
				return element;
		}

		return super.getLocalMember(determinant, tofind, searched, filter);
	}

	@Override
	public String getDuplicateMessage() {
		// A MessageFormat pattern: {0} takes the package name, {1} the line of the earlier
		// declaration and {2} its file. Doubled quotes print as single quotes.
		return "DUPLICATE_PACKAGE: Duplicate package ''{0}'' already declared\n    at line {1,number,#######} in {2}"; //$NON-NLS-1$
	}

	/**
	 * Whether this is the implicit main package.
	 */
	public boolean isMainPackage() {
		return MAIN_PACKAGE_NAME.equals(getName());
	}

}
