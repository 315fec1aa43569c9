package ro.evvono.msdldt.ui.editor.lazy.outline;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ElementType;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.msdldt.model.reflection.FieldModifier;
import ro.evvono.msdldt.model.reflection.RfBlock;
import ro.evvono.msdldt.model.reflection.RfCovergroup;
import ro.evvono.msdldt.model.reflection.RfDefElement;
import ro.evvono.msdldt.model.reflection.RfField;
import ro.evvono.msdldt.model.reflection.RfNamedElement;
import ro.evvono.msdldt.model.reflection.RfProject;
import ro.evvono.msdldt.model.reflection.views.OutlineTreeViewProvider;
import ro.evvono.msdldt.model.reflection.views.RfTreeElementWrapper;

/**
 * Utility methods implementation for outline -- MSDL-specific
 */
public enum MSDLOutlineUtil {

	INSTANCE;

	/** Element types which are parents of the outline elements. */
	private final static ElementType.ElementTypeName[] parentElements = { ElementType.ElementTypeName.PACKAGE,
			ElementType.ElementTypeName.COMPONENT, ElementType.ElementTypeName.MSDL_ACTOR,
			ElementType.ElementTypeName.MSDL_SCENARIO, ElementType.ElementTypeName.STRUCT,
			ElementType.ElementTypeName.COVER_GROUP, ElementType.ElementTypeName.BLOCK,
			ElementType.ElementTypeName.FIELD, ElementType.ElementTypeName.CONSTRAINT};
	private final static Set<ElementType.ElementTypeName> PARENT_ELEMENTS_SET = EnumSet.copyOf(Arrays.asList(parentElements));

	/**
	 * Used only to compute display text for filter matching, so filters see the same labels as the
	 * outline.
	 */
	private OutlineTreeViewProvider labelProvider = new OutlineTreeViewProvider();

	/**
	 * @param def
	 * @return true if the parameter should belong to an outline view, false
	 *         otherwise
	 */
	public boolean isOutlineElement(IRfDefElement def) {
		// Only MSDL definitions are accepted; definitions from other languages are never outline
		// elements.
		if (!(def instanceof RfDefElement)) {
			return false;
		}

		RfDefElement element = (RfDefElement) def;

		RfNamedElement namedElement = element.getScopeOwner();
		if (namedElement == null) {
			return false;
		}

		if (namedElement instanceof RfBlock) {
			return false;
		}

		if (namedElement instanceof RfField) {
			FieldModifier fieldModifier = ((RfField) namedElement).getModifier();
			// Parameters are hidden even though they are fields.
			if (fieldModifier == FieldModifier.PARAMETER) {
				return false;
			}
		}

		// An unnamed block is anonymous, so this check also leaves it out.
		return !namedElement.isAnonymous();
	}

	/**
	 * @param def
	 * 
	 * @return true if the {@link IRfDefElement} represents an unnamed block
	 */
	public boolean isUnnamedBlock(IRfDefElement def) {
		if (!(def instanceof RfDefElement)) {
			return false;
		}
		RfDefElement element = (RfDefElement) def;

		RfNamedElement namedElement = element.getScopeOwner();
		if (namedElement == null) {
			return false;
		}

		// An RfBlock is always treated as unnamed.
		if (namedElement instanceof RfBlock) {
			return true;
		}
		RfProject rfProject = element.getRfProject();
		if (rfProject == null) {
			return false;
		}

		ElementType elementType = rfProject.computeElementType(element, null, null);
		if (elementType == null) {
			return false;
		}

		// The element must be of a parent type, must be anonymous and must not be a plain field
		// or a covergroup.
		if (PARENT_ELEMENTS_SET.contains(elementType.getName())) {
			if (namedElement instanceof RfField) {
				FieldModifier fieldModifier = ((RfField) namedElement).getModifier();
				if (fieldModifier != FieldModifier.COVERGROUP_INLINE) {
					return false;
				}
			}
			if (!namedElement.isAnonymous() || namedElement instanceof RfCovergroup) {
				return false;
			}
		} else {
			return false;
		}

		return true;
	}

	/**
	 * @param element
	 * @return {@link DVTGUIFilterMatcher.GUIFilterResult} for the {@link RfDefElement}
	 */
	public DVTGUIFilterMatcher.GUIFilterResult getFilterResult(IRfDefElement element) {
		if (!(element instanceof RfDefElement)) {
			return null;
		}

		IRfNamedElement namedElement = element.getNamedElement();

		// The boolean tells the wrapper whether the element is a field, which affects the label
		// used for matching.
		RfTreeElementWrapper wrapper = new RfTreeElementWrapper(element, namedElement instanceof RfField);

		return DVTNamedElementGUIFilterMatcher.filterElement(
				ViewSet.ViewName.OUTLINE, namedElement, () -> labelProvider.getText(wrapper));
	}

	/**
	 * @param def
	 * @return true if the element could have children
	 */
	public boolean isPossibleOutlineParent(IRfDefElement def) {
		if (!(def instanceof RfDefElement)) {
			return false;
		}

		RfDefElement element = (RfDefElement) def;

		RfNamedElement namedElement = element.getScopeOwner();
		if (namedElement == null) {
			return false;
		}

		if (namedElement instanceof RfBlock) {
			return true;
		}

		RfProject rfProject = element.getRfProject();
		if (rfProject == null) {
			return false;
		}

		ElementType elementType = rfProject.computeElementType(element, null, null);
		if (elementType == null) {
			return false;
		}

		if (PARENT_ELEMENTS_SET.contains(elementType.getName())) {
			if (namedElement instanceof RfField) {
				FieldModifier fieldModifier = ((RfField) namedElement).getModifier();
				if (fieldModifier != FieldModifier.COVERGROUP_INLINE) {
					return false;
				}
			}
		} else {
			return false;
		}

		return true;
	}

}
