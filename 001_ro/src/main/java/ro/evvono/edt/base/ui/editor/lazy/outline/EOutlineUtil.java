/*
 * Decides which reflection elements appear in the e outline, which can hold children, and how the
 * outline GUI filters treat each one. All three checks share the same guards: the element must be
 * a non-implicit RfDefElement with a project. Its computed element type is then tested against a
 * fixed exclusion set of assertion, check and coverage item types. The single enum constant holds
 * no state beyond the static tables.
 */
package ro.evvono.edt.base.ui.editor.lazy.outline;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ElementType;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.edt.base.core.IEPluginConfig;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfProject;
import ro.evvono.edt.base.model.reflection.views.AbstractRfTreeElementWrapper;
import ro.evvono.edt.base.model.reflection.views.OutlineTreeViewProvider;

public enum EOutlineUtil {
	INSTANCE;
	
	/**
	 * Element types not shown in outline.
	 */
	private static final ElementType[] elementTypes = {
			new ElementType(ElementType.ElementTypeName.ASSERT, ElementType.ElementTypeLanguage.E),
			new ElementType(ElementType.ElementTypeName.CHECK, ElementType.ElementTypeLanguage.E),
			new ElementType(ElementType.ElementTypeName.COVER_POINT, ElementType.ElementTypeLanguage.E),
			new ElementType(ElementType.ElementTypeName.COVER_CROSS, ElementType.ElementTypeLanguage.E),
			new ElementType(ElementType.ElementTypeName.COVER_TRANSITION, ElementType.ElementTypeLanguage.E),
			new ElementType(ElementType.ElementTypeName.ASSERT, ElementType.ElementTypeLanguage.SLN),
			new ElementType(ElementType.ElementTypeName.CHECK, ElementType.ElementTypeLanguage.SLN),
			new ElementType(ElementType.ElementTypeName.COVER_POINT, ElementType.ElementTypeLanguage.SLN),
			new ElementType(ElementType.ElementTypeName.COVER_CROSS, ElementType.ElementTypeLanguage.SLN),
			new ElementType(ElementType.ElementTypeName.COVER_TRANSITION, ElementType.ElementTypeLanguage.SLN) };

	/**
	 * Element types not shown in outline.
	 */
	private static final Set<ElementType> excludedTypes = new HashSet<>(Arrays.asList(elementTypes));

	/**
	 * Returns false for null or non-RfDefElement input, implicit elements, elements without a
	 * project, and types that are null or in excludedTypes; everything else is shown. Lookup goes
	 * by ElementType equality, so a listed name paired with another language is not excluded.
	 */
	public boolean isOutlineElement(final IRfDefElement element) {
		if (element instanceof RfDefElement == false) {
			return false;
		}
		final RfDefElement defionElementBase = (RfDefElement) element;
		if (defionElementBase.isImplicit()) {
			return false;
		}

		final RfProject project = defionElementBase.getRfProject();
		if (project == null) {
			return false;
		}

		final ElementType elementType = project.computeElementType(defionElementBase, null, null);
		if (elementType != null && !excludedTypes.contains(elementType)) {
			return true;
		}
		return false;
	}

	/**
	 * Compute the {@link DVTGUIFilterMatcher.GUIFilterResult} for using in outline (use only for
	 * outline elements).
	 */
	public DVTGUIFilterMatcher.GUIFilterResult getFilterResult(final IRfDefElement e, final IEPluginConfig pluginConfig) {
		// A null element also fails instanceof, so it returns null like any non-RfDefElement.
		if (e instanceof RfDefElement == false) {
			return null;
		}

		final RfDefElement defionElementBase = (RfDefElement) e;
		if (defionElementBase.isImplicit()) {
			return null;
		}

		final RfProject project = defionElementBase.getRfProject();
		if (project == null) {
			return null;
		}

		// get the actual element
		RfDefElement refElement = defionElementBase;
		// For an E-language macro, the filter is applied to the declaration of its named element
		// instead of the element itself. An SLN macro type does not equal macroType and is
		// filtered as is.
		final ElementType elementType = project.computeElementType(defionElementBase, null, null);
		final ElementType macroType = new ElementType(ElementType.ElementTypeName.MACRO,
				ElementType.ElementTypeLanguage.E);
		if (macroType.equals(elementType)) {
			refElement = defionElementBase.getNamedElement().getDeclaration();
		}
		// Returns null when the chosen element has no named element, so the matcher is never
		// called with null.
		if (refElement.getNamedElement() == null) {
			return null;
		}

		// check in filters if element should be excluded
        final AbstractRfTreeElementWrapper parent = pluginConfig.createRfTreeElementWrapper(defionElementBase, true);
		final OutlineTreeViewProvider labelProvider = new OutlineTreeViewProvider(pluginConfig);

		// The supplier defers building the label text until the matcher asks for it.
		return DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.OUTLINE,
				refElement.getNamedElement(), () -> {
					return labelProvider.getText(parent);
				});
	}


	/**
	 * True only for struct elements of E or SLN that pass the same guards as isOutlineElement;
	 * every other type, including null, gives false.
	 */
	public boolean isPossibleOutlineParent(final IRfDefElement element) {
        if (element instanceof RfDefElement == false) {
            return false;
        }

		final RfDefElement defionElementBase = (RfDefElement) element;
		if (defionElementBase.isImplicit()) {
			return false;
		}

		final RfProject project = defionElementBase.getRfProject();
		if (project == null) {
			return false;
		}

		final ElementType elementType = project.computeElementType(defionElementBase, null, null);
		if (elementType != null && !excludedTypes.contains(elementType)) {
			if (elementType.equals(new ElementType(ElementType.ElementTypeName.STRUCT, ElementType.ElementTypeLanguage.E))
					|| elementType.equals(new ElementType(ElementType.ElementTypeName.STRUCT, ElementType.ElementTypeLanguage.SLN))) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
}
