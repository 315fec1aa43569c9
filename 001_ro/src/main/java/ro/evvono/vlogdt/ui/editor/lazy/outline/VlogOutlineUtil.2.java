/*
 * Decides which Verilog model elements belong in the editor outline, through the stateless checks
 * of a single enum instance. isOutlineElement first applies isPotentialOutlineElement, which drops
 * encrypted code, forward typedefs, duplicate or aliased ports, SV variables, asserts and expects
 * inside action blocks, and anonymous clocking blocks. It then also drops unnamed action blocks.
 * isPossibleOutlineParent is a cheaper test against PARENT_ELEMENTS_SET. getFilterResult builds
 * the outline filter result from the label text of the shared OutlineTreeViewProvider.
 */
package ro.evvono.vlogdt.ui.editor.lazy.outline;

import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.EnumSet;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ElementType;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.vlogdt.model.reflection.RfActionBlock;
import ro.evvono.vlogdt.model.reflection.RfActionBlockDef;
import ro.evvono.vlogdt.model.reflection.RfAssertExpect;
import ro.evvono.vlogdt.model.reflection.RfClockingBlock;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfForwardTypedef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfPortDef;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.views.OutlineTreeViewProvider;
import ro.evvono.vlogdt.model.reflection.views.RfTreeElementWrapper;

public enum VlogOutlineUtil {

	/**
	 * One shared instance, so every caller uses the same labelProvider field below.
	 */
	INSTANCE;
	
	private static final ElementType.ElementTypeName[] outlineElementTypes = new ElementType.ElementTypeName[] {ElementType.ElementTypeName.CLASS, ElementType.ElementTypeName.PROGRAM,
			ElementType.ElementTypeName.PACKAGE, ElementType.ElementTypeName.COVER_GROUP, ElementType.ElementTypeName.COVER_CROSS, ElementType.ElementTypeName.MODULE, ElementType.ElementTypeName.GENERATE_BLOCK,
			ElementType.ElementTypeName.INTERFACE, ElementType.ElementTypeName.CHECKER, ElementType.ElementTypeName.PRIMITIVE,
			ElementType.ElementTypeName.ASSERT, ElementType.ElementTypeName.EXPECT};
	/**
	 * An EnumSet copy of the array gives fast contains checks in isPossibleOutlineParent. copyOf
	 * needs a non-empty collection, which the array provides.
	 */
	public static final Set<ElementType.ElementTypeName> PARENT_ELEMENTS_SET = EnumSet.copyOf(Arrays.asList(outlineElementTypes));
	
	private OutlineTreeViewProvider labelProvider = new OutlineTreeViewProvider();
	
	public boolean isOutlineElement(IRfDefElement element) {
		// If the model throws ConcurrentModificationException during these checks, the element is
		// reported as not an outline element instead of the exception propagating.
		try {
			if (!(element instanceof RfDefElement)) {
				return false;
			}
			RfDefElement defElement = (RfDefElement) element;
			if (!isPotentialOutlineElement(element)) {
				return false;
			}
			// Only unnamed action blocks are rejected at this point. For example, a plain
			// begin...end block gives false, while a named block gives true.
			if(!isUnnamedBlock(defElement)) {
				return true;
			}			
		} catch (ConcurrentModificationException e) {
			return false;
		}
		return false;
	}
	
	@SuppressWarnings("deprecation")
	protected boolean isPotentialOutlineElement(IRfDefElement element) {
		RfDefElement defElement = (RfDefElement) element;
		if (defElement.isInsideEncrypted()) {
			return false;
		}
		RfProject rfProject = defElement.getRfProject();
		if (rfProject == null) {
			return false;
		}
		
		RfNamedElement enclosedNamedElement = defElement.getNamedElement();
		if (enclosedNamedElement instanceof RfForwardTypedef) {
			return false;
		}
		
		// for ports and other duplicated elements, only one should be part of the outline view
		if (defElement instanceof RfPortDef) {
			// When several defs share one port element, only the def that the port names as its
			// declaration passes, so the port is listed once.
			if (enclosedNamedElement.getDeclaration() != defElement) {
				return false;
			}
		}
		
		// filter ports using aliases
		if (defElement instanceof RfPortDef) {
			if (enclosedNamedElement instanceof RfPort
					&& ((RfPort) enclosedNamedElement).isUnderAlias()) {
				return false;
			}
		}
		
		// Null context arguments are passed. A missing type, or an SV VARIABLE type compared by
		// equals against a fresh ElementType, excludes the element.
		ElementType type = rfProject.computeElementType(defElement, null, null);
		if (type == null || type.equals(new ElementType(ElementType.ElementTypeName.VARIABLE, ElementType.ElementTypeLanguage.SV))) {
			return false;
		}
		
		// Asserts and expects whose enclosing scope is an action block are left out, as are
		// clocking blocks without a name.
		if (enclosedNamedElement instanceof RfAssertExpect && enclosedNamedElement.getEnclosingScope() instanceof RfActionBlock) {
			return false;
		}
		if (enclosedNamedElement instanceof RfClockingBlock && enclosedNamedElement.isAnonymous()) {
			return false;
		}
		return true;
	}
	

	public boolean isUnnamedBlock(IRfDefElement def) {
		if (def instanceof RfActionBlockDef 
				&& !((RfActionBlock)((RfActionBlockDef) def).getNamedElement()).isNamedBlock()) {
			return true;
		}
		return false;
	}
	
	public DVTGUIFilterMatcher.GUIFilterResult getFilterResult(IRfDefElement element) {
		RfTreeElementWrapper wrapper = new RfTreeElementWrapper(element, true);
		// The label text is passed as a supplier, so it is computed only if the matcher asks for
		// it.
		return DVTNamedElementGUIFilterMatcher.computeFilterResult(ViewSet.ViewName.OUTLINE, element, () -> labelProvider.getText(wrapper));
	}

	/**
	 * Check fast if an element may be parent in the outline (represent
	 * something that is of interest in the outline)
	 * 
	 * @param element element to check
	 * @return <code>true</code> if the element may be an outline parent
	 */
	public boolean isPossibleOutlineParent(IRfDefElement element) {
		if (element == null) {
			return false;
		}
		
		IRfSingleLangProject rfProject = element.getRfProject();
		if (rfProject == null) {
			return false;
		}

		ElementType type = rfProject.computeElementType(element, null, null);
		if (type == null || type.equals(new ElementType(ElementType.ElementTypeName.VARIABLE, ElementType.ElementTypeLanguage.SV))) {
			return false;
		}
		// A type passes if its name is in PARENT_ELEMENTS_SET, or if the element is any
		// RfActionBlockDef, named or not. For example, MODULE passes, while a type outside the set
		// passes only for an action block def.
		if (!PARENT_ELEMENTS_SET.contains(type.getTypeName())
				&& !(element instanceof RfActionBlockDef) ) {
			return false;
		}
		return true;
	}
}
