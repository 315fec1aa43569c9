/*
 * A single-instance enum holding the VHDL rules for what the outline shows. isOutlineElement
 * accepts a non-implicit RfDefElement that has a project, for which that project computes an
 * element type. isPossibleOutlineParent also requires that type to be one of the container kinds
 * in outlineTypes. getFilterResult runs the outline view-set filter on an element and supplies its
 * label text lazily.
 */
package ro.evvono.vhdldt.ui.editor.lazy.outline;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ElementType;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.vhdldt.model.reflection.RfDefElement;
import ro.evvono.vhdldt.model.reflection.RfImplicitDef;
import ro.evvono.vhdldt.model.reflection.RfProject;
import ro.evvono.vhdldt.model.reflection.views.OutlineTreeViewProvider;
import ro.evvono.vhdldt.model.reflection.views.RfTreeElementWrapper;

public enum VhdlOutlineUtil {
	/**
	 * The single constant gives one shared instance, used by the outline providers.
	 */
	INSTANCE;
	
	private final static ElementType.ElementTypeName[] outlineTypes = {
		ElementType.ElementTypeName.ARCHITECTURE, // Architecture
		ElementType.ElementTypeName.BLOCK, // Block
		ElementType.ElementTypeName.GENERATE_BLOCK, // Generate Block
		ElementType.ElementTypeName.COMPONENT, // Component
		ElementType.ElementTypeName.CONFIGURATION, // Configuration
		ElementType.ElementTypeName.ENTITY, // Entity type
		ElementType.ElementTypeName.PACKAGE, // Package type
		ElementType.ElementTypeName.PACKAGE_BODY, // Package body type
		ElementType.ElementTypeName.TYPE_BODY, // Type Body type
		ElementType.ElementTypeName.VUNIT, // Vunit type
	};
	/**
	 * EnumSet gives fast membership tests for isPossibleOutlineParent. EnumSet.copyOf needs a
	 * non-empty collection, which the array above provides.
	 */
	private final static Set<ElementType.ElementTypeName> outlineTypeSet = EnumSet.copyOf(Arrays.asList(outlineTypes));
	
	/**
	 * One label provider serves every filter call, because the enum has one instance.
	 */
	private OutlineTreeViewProvider labelProvider = new OutlineTreeViewProvider();

	public boolean isOutlineElement(IRfDefElement element) {
		if(!(element instanceof RfDefElement)) {
			return false;
		}

		if(element instanceof RfImplicitDef) {
			return false;
		}

		RfProject rfProject = ((RfDefElement) element).getRfProject();
		if (rfProject == null) {
			return false;
		}
		// The context arguments are null, and the only test is a non-null type. An element whose
		// type is not in outlineTypes can therefore pass here yet fail isPossibleOutlineParent.
		ElementType type = rfProject.computeElementType(element, null, null);
		if(type != null) {
			return true;
		}
		return false;
		
		
	}


	public DVTGUIFilterMatcher.GUIFilterResult getFilterResult(IRfDefElement element) {
		// check the view set filters
		RfTreeElementWrapper wrapper = new RfTreeElementWrapper(element);
		// The label is passed as a supplier, so the wrapper text is computed only if the matcher
		// asks for it.
		DVTGUIFilterMatcher.GUIFilterResult result = DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.OUTLINE, element.getNamedElement(), () -> labelProvider.getText(wrapper));
		return result;
	}

	public boolean isPossibleOutlineParent(IRfDefElement element) {
		// Unlike isOutlineElement, this accepts any IRfDefElement and does not reject implicit
		// definitions.
		if (element == null) {
			return false;
		}
		IRfSingleLangProject p = element.getRfProject();
		if (p == null) {
			return false;
		}
		ElementType type = p.computeElementType(element, null, null);
		if (type == null) {
			return false;
		}
		return outlineTypeSet.contains(type.getName());
	}

}
