/*
 * Produces labels and icons for type hierarchy tree nodes, building on the types-view provider.
 * Text for a struct reuses the inherited label and can be prefixed with the nearest enclosing
 * package or component, found by walking up enclosing scopes. Other named elements get their name,
 * with "()" added for methods, and can get a bracketed suffix naming their declaring scope. Icons
 * differ from the inherited ones only for dummy elements.
 */
package ro.evvono.pssdt.model.reflection.views;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.preferences.PrefConst;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.pssdt.model.reflection.RfClassType;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfDummyElement;
import ro.evvono.pssdt.model.reflection.RfMethod;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfStruct;
import ro.evvono.pssdt.model.reflection.RfTemplateInstance;
import ro.evvono.pssdt.model.reflection.StructKind;
import ro.evvono.pssdt.model.reflection.semantic.SemanticUtils;

/**
 * Labels are taken from the RfElement (using RfDefElement data) or from the String objects.
 */
public class THViewLabelProvider extends TypesViewLabelProvider {

	@Override
	public String getText(Object wrapper) {

		// Input that is not a wrapper gets an empty label instead of an error.
		if (!(wrapper instanceof RfTreeElementWrapper)) {
			return "";
		}
		RfTreeElementWrapper rfWrapper = (RfTreeElementWrapper) wrapper;
		Object element = rfWrapper.getRfElement();

		// Language, nested-wrapper and plain string nodes are labelled directly and skip the
		// named-element formatting below.
		if (element instanceof PSSLanguageElement) {
			return LanguageKind.PSS.VIEW_NAME + " "
					+ ((PSSLanguageElement) element).getInfo();
		} else if (element instanceof RfTreeElementWrapper) {
			return (String) ((RfTreeElementWrapper) element)
					.getRfElement();
		} else if (element instanceof String) {
			return (String) element;
		}

		String result = ""; //$NON-NLS-1$

		/*
		 * Otherwise, it's a RfNamedElement
		 */
		if (element instanceof RfNamedElement) {
			RfNamedElement namedElement = (RfNamedElement) element;

			if (element instanceof RfStruct) {
				// Template instances drop the qualification from the inherited label.
				String alt_name = element instanceof RfTemplateInstance ? SemanticUtils
						.unqualifiedName(super.getText(wrapper)) : super.getText(wrapper);
				if (!PrefConst.isTypeHierarchyPrependPackage())
					return alt_name;
				// With prepending on, a struct inside package p is labelled "p::name"; if there is
				// no enclosing package or component, only the name is shown.
				RfNamedElement enclosing = getEnclosingPackageOrComponent(
						(RfNamedElement) element);
				return (enclosing != null) ? enclosing.getName() + "::" + alt_name
						: alt_name;
			} else {
				// Reached only for elements that are not structs, because every path through the
				// struct branch returns, so structs never get the definition-layer suffix.
				if (namedElement instanceof RfMethod) {
					result = DVTStringUtil.concat(namedElement.getName(),
							"()"); //$NON-NLS-1$
				} else {
					result = namedElement.getName();
				}
			}
			RfNamedElement enclosingScope = namedElement.getEnclosingScope();
			// Show the definition layer only if it is enabled from the preferences
			if (PrefConst.isTypeHierarchyShowDefinitionLayer()
					&& !((namedElement instanceof RfClassType))) {
				// Class types and elements without an enclosing scope keep the bare name. For a
				// method run declared in scope C whose declaration has package p, the label
				// becomes "run()  [p::C]".
				if (enclosingScope != null) {
					String clazzName = enclosingScope.getName();
					if (enclosingScope instanceof RfTemplateInstance) {
						clazzName = SemanticUtils
								.unqualifiedName(clazzName);
					}
					RfDefElement ref = ((RfNamedElement) element).getDeclaration();
					if (ref != null) {
						result = new StringBuilder(result).append("  [")
								.append(ref.getPackageName()).append("::")
								.append(clazzName).append("]").toString(); //$NON-NLS-1$ //$NON-NLS-2$
					} else {
						// Without a declaration, only the scope name is put in brackets.
						result = new StringBuilder(result).append("  [") //$NON-NLS-1$
								.append(clazzName).append("]").toString(); //$NON-NLS-1$
					}
				}
			}
		}
		return result;
	}

	/**
	 * Starts from the element's enclosing scope, not from the element itself, and climbs until it
	 * finds a package or a component struct; other structs and scopes are passed over, and null
	 * means the top was reached without a match.
	 */
	private RfNamedElement getEnclosingPackageOrComponent(RfNamedElement element) {
		do {
			element = element.getEnclosingScope();
			if (element == null)
				return null;
			if (element instanceof RfPackage)
				return element;

		} while (!(element instanceof RfStruct)
				|| ((RfStruct) element).getStructKind() != StructKind.COMPONENT);
		return element;
	}

	@Override
	public Image getImage(Object obj) {

		if (obj instanceof RfTreeElementWrapper) {
			Object rfElement = ((RfTreeElementWrapper) obj).getRfElement();
			// Dummy elements never get the inherited image: a dummy with the recurrence marker
			// name gets the loop image, and every other dummy gets the empty image.
			if (rfElement instanceof RfDummyElement) {
				if (((RfDummyElement) rfElement).getName()
						.equals("[...recurrence detected]")) {
					return DVTImages.imageCache
							.getImage(DVTImages.INSTANCE_LOOP);
				} else {
					return DVTImages.imageCache.getImage(DVTImages.NONE);
				}
			}
		}

		return super.getImage(obj);
	}
}
