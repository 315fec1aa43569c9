/*
 * Decides whether a tool view (design hierarchy, verification hierarchy, registers, config DB,
 * factory overrides or layers) can be opened on the element under the cursor, and returns a valid
 * flag plus a message to show when it is not. The entry point switches on the requested view type
 * and hands the cursor position to one validator per view. Most validators resolve the position
 * through the same chain: file URI to path, path to open editor, editor to document, position to
 * offset, offset to model element. Any missing link makes the response invalid. The validators
 * then test the element's kind or ask language-specific helpers. No mutable state is kept, so
 * calls may come in any order.
 */
package ro.evvono.dvt.ls;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.TextDocumentIdentifier;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.ui.IEditorInput;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXConfigDBConstants;
import ro.evvono.dvt.interpreter.IXFactoryOverridesConstants;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateViewInputParams;
import ro.evvono.dvt.ls.extendedDataTypes.ValidateViewInputResponse;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfListType;
import ro.evvono.dvt.model.reflection.IRfMethodElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.views.lazy.tree.utils.TreePathUtils;
import ro.evvono.edt.base.model.reflection.Determinant;
import ro.evvono.edt.base.model.reflection.IRfScope;
import ro.evvono.edt.base.model.reflection.RfDefElement;
import ro.evvono.edt.base.model.reflection.RfListType;
import ro.evvono.edt.base.model.reflection.RfNamedElement;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.RfStructLayer;
import ro.evvono.edt.base.model.reflection.RfStructMember;
import ro.evvono.edt.base.model.reflection.RfType;
import ro.evvono.edt.base.model.reflection.util.RfUtils;
import ro.evvono.edt.base.model.reflection.util.RfWNamedElementAndScope;
import ro.evvono.edt.base.ui.editor.AbstractEEditor;
import ro.evvono.edt.core.EDTPlugin;
import ro.evvono.edt.core.EPluginConfig;
import ro.evvono.vhdldt.model.reflection.views.VhdlQuickViewersUtilCommon;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.views.RfVHUtils;
import ro.evvono.vlogdt.model.reflection.views.VlogQuickViewersUtilCommon;
import ro.evvono.vlogdt.model.reflection.xvm.RfXvmComponent;

/**
 * Single-constant enum used as a singleton; all callers go through INSTANCE.
 */
public enum ViewInputValidator {
	INSTANCE;

	/**
	 * Failure messages shared by the early exits of one validator; the config DB message is
	 * written inline in each of its three exits instead.
	 */
	private static final String REGISTERS_VIEW_MESSAGE = "The operation is not available on the current selection. Please select a UVM register or register block to use Show in Registers View.";
	private static final String FACTORY_OVERRIDES_VIEW_MESSAGE = "The operation is not available on the current selection. Please select a UVM factory override call to use Show in Factory Overrides View.";
	private static final String DESIGN_HIERARCHY_VIEW_MESSAGE = "The Design Hierarchy view shows the hierarchy for design elements. Please place the cursor on a valid element.";
	private static final String VERIFICATION_HIERARCHY_VLOG_MESSAGE = "The Verification Hierarchy view shows the hierarchy for UVM/OVM registered classes. Please place the cursor on a valid element.";
	private static final String VERIFICATION_HIERARCHY_E_MESSAGE = "The Verification Hierarchy view shows the hierarchy for e Language units.\nPlease place the cursor on a valid element.";
	private static final String LAYERS_VIEW_MESSAGE = "The operation is not available on the current selection. Please select a type or method to use Show Layers.";

	/**
	 * Returns null, not an invalid response, in two cases: the frontend reports UI sync support,
	 * or the view type matches none of the cases. getViewType() must not be null, because a switch
	 * on a null enum throws NullPointerException.
	 */
	public ValidateViewInputResponse validateViewInput(BooleanSupplier frontendSupportsUiSync, ValidateViewInputParams params) {
		// When the frontend supports UI sync, no validation is done at all.
		if (frontendSupportsUiSync.getAsBoolean()) {
			return null;
		}
		
		switch (params.getViewType()) {
		case DESIGN_HIERARCHY:
			return validateDesignHierarchy(params.getTextDocumentPositionParams());
		case VERIFICATION_HIERARCHY:
			return validateVerificationHierarchy(params.getTextDocumentPositionParams());
		case REGISTERS:
			return validateRegisters(params.getTextDocumentPositionParams());
		case CONFIG_DB:
			return validateConfigDb(params.getTextDocumentPositionParams());
		case FACTORY_OVERRIDES:
			return validateFactoryOverrides(params.getTextDocumentPositionParams());
		case LAYERS_VIEW:
			return validateLayers(params.getTextDocumentPositionParams());
		}
		
		return null;
	}
	
	/**
	 * Valid only when the cursor element is a method and the config DB classifier gives a call
	 * type other than NONE. Each failing step returns the same message.
	 */
	private ValidateViewInputResponse validateConfigDb(TextDocumentPositionParams docPositionParams) {
		IRfNamedElement namedElement = getNamedElementAtPosition(docPositionParams);
		if (namedElement == null) {
			return new ValidateViewInputResponse(false, "The operation is not available on the current selection. Please select a UVM config db set or get call to use Show in Config DB View.");
		}
		
		if (!(namedElement instanceof IRfMethodElement)) {
			return new ValidateViewInputResponse(false, "The operation is not available on the current selection. Please select a UVM config db set or get call to use Show in Config DB View.");
		}
		
		// classifyCall sorts the method into config DB call types. NONE means the method is not a
		// set or get call, so the view has nothing to show.
		if (IXConfigDBConstants.classifyCall((IRfMethodElement) namedElement) == IXConfigDBConstants.ConfigDBCallType.NONE) {
			return new ValidateViewInputResponse(false, "The operation is not available on the current selection. Please select a UVM config db set or get call to use Show in Config DB View.");
		}
		
		return new ValidateViewInputResponse(true, null);
	}
	
	/**
	 * Valid only for a method element whose name passes isSetOverrideName. Only the name is
	 * tested, not the class that declares the method.
	 */
	private ValidateViewInputResponse validateFactoryOverrides(TextDocumentPositionParams docPositionParams) {
		IRfNamedElement namedElement = getNamedElementAtPosition(docPositionParams);
		if (namedElement == null) {
			return new ValidateViewInputResponse(false, FACTORY_OVERRIDES_VIEW_MESSAGE);
		}
		
		if (!(namedElement instanceof IRfMethodElement)) {
			return new ValidateViewInputResponse(false, FACTORY_OVERRIDES_VIEW_MESSAGE);
		}
		
		if (!IXFactoryOverridesConstants.isSetOverrideName(namedElement.getName())) {
			return new ValidateViewInputResponse(false, FACTORY_OVERRIDES_VIEW_MESSAGE);
		}
		
		return new ValidateViewInputResponse(true, null);
	}

	private ValidateViewInputResponse validateRegisters(TextDocumentPositionParams docPositionParams) {
		IRfNamedElement namedElement = getNamedElementAtPosition(docPositionParams);
		if (namedElement == null) {
			return new ValidateViewInputResponse(false, REGISTERS_VIEW_MESSAGE);
		}
		
		// Any field element is accepted. canShow sets both the flag and the message, so the
		// message is null exactly when the response is valid.
		boolean canShow=(namedElement instanceof IRfFieldElement);
		return new ValidateViewInputResponse(canShow, canShow?null:REGISTERS_VIEW_MESSAGE);
	}

	private ValidateViewInputResponse validateDesignHierarchy(TextDocumentPositionParams docPositionParams) {
		// Does its own lookup chain instead of calling getNamedElementAtPosition, because it also
		// needs the editor's language kind later.
		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(docPositionParams.getTextDocument().getUri());
		if (filePath == null) {
			return new ValidateViewInputResponse(false, DESIGN_HIERARCHY_VIEW_MESSAGE);
		}

		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null) {
			return new ValidateViewInputResponse(false, DESIGN_HIERARCHY_VIEW_MESSAGE);
		}

		IDocument document = editor.getDocument();
		if (document == null) {
			return new ValidateViewInputResponse(false, DESIGN_HIERARCHY_VIEW_MESSAGE);
		}

		int offset = LSUtils.INSTANCE.convertPositionToOffset(document, docPositionParams.getPosition());
		IRfNamedElement rfNamedElement = LSUtils.INSTANCE.getNamedElementAtOffset(document, offset);
		if (rfNamedElement == null) {
			return new ValidateViewInputResponse(false, DESIGN_HIERARCHY_VIEW_MESSAGE);
		}

		// Only Verilog and VHDL elements map to a hierarchy element. Any other language gives null
		// and an invalid response.
		IRfNamedElement designHierarchyDisplayedElement = toHierarchyElement(editor.getLanguageKind(), rfNamedElement);
		if (designHierarchyDisplayedElement == null) {
			return new ValidateViewInputResponse(false, DESIGN_HIERARCHY_VIEW_MESSAGE);
		}

		IRfSingleLangProject singleProject = designHierarchyDisplayedElement.getRfProject();
		if (singleProject == null) {
			return new ValidateViewInputResponse(false, DESIGN_HIERARCHY_VIEW_MESSAGE);
		}

		// Turns the language-specific element into the element the design hierarchy would display,
		// which may belong to a mixed-language model.
		IRfNamedElement namedElementForDH = RfMixedLangManager.getInstance().getNamedElementForDH(designHierarchyDisplayedElement);
		if (namedElementForDH == null) {
			return new ValidateViewInputResponse(false, DESIGN_HIERARCHY_VIEW_MESSAGE);
		}

		IProject project = LSManager.INSTANCE.getIProject();
		// Final gate: the element must have a path in the hierarchy tree of the language server's
		// project. A known element that is not instantiated anywhere in that tree still fails.
		if (TreePathUtils.findTreePathForElement(project, namedElementForDH) == null) {
			return new ValidateViewInputResponse(false, DESIGN_HIERARCHY_VIEW_MESSAGE);
		}

		return new ValidateViewInputResponse(true, null);
	}
	
	/**
	 * The file's language picks the check: e files need a struct unit, Verilog files need a
	 * verification component, and every other language gets the generic message.
	 */
	private ValidateViewInputResponse validateVerificationHierarchy(TextDocumentPositionParams docPositionParams) {
		String uri = docPositionParams.getTextDocument().getUri();
		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(uri);
		LanguageKind fileLanguage = LanguageKindDispatcher.INSTANCE.getLanguageKindForFile(filePath);
		
		switch (fileLanguage) {
		case E:
			boolean eIsValid=isEStructUnit(docPositionParams);
			return new ValidateViewInputResponse(eIsValid, eIsValid?null:VERIFICATION_HIERARCHY_E_MESSAGE);
		case VLOG:
			boolean vlogIsValid=isVerificationComponent(docPositionParams);
			return new ValidateViewInputResponse(vlogIsValid, vlogIsValid?null:VERIFICATION_HIERARCHY_VLOG_MESSAGE);
		default:
			return new ValidateViewInputResponse(false, "The operation is not available on the current selection.");
		}
	}
	
	/**
	 * Starts from an invalid response and returns it at the first missing link. Unlike the other
	 * validators, it also null-checks the params, document identifier, URI and position. It needs
	 * an AbstractEEditor whose input adapts to an IFile.
	 */
	private ValidateViewInputResponse validateLayers(TextDocumentPositionParams docPositionParams) {
		ValidateViewInputResponse response = new ValidateViewInputResponse(false, LAYERS_VIEW_MESSAGE);
		if (docPositionParams == null) {
			return response;
		}
		TextDocumentIdentifier document = docPositionParams.getTextDocument();
		if (document == null) {
			return response;
		}
		
		final String uri = document.getUri();
		if (uri == null) {
			return response;
		}
		
		final String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(uri);
		if (filePath == null) {
			return response;
		}
		
		// instanceof is false for null, so a missing editor and a non-AbstractEEditor both end up
		// as null here.
		final AbstractEEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath) instanceof AbstractEEditor  ? (AbstractEEditor) LSEditorsManager.INSTANCE.getEditor(filePath) : null;
		if (editor == null) {
			return response;
		}
		
		final IEditorInput editorInput = editor.getEditorInput();
		if (editorInput == null) {
			return response;
		}
		
		final IFile file = editorInput.getAdapter(IFile.class);
		if (file == null) {
			return response;
		}
		
		final IDocument doc = editor.getDocument();
		if (doc == null) {
			return response;
		}

		final Position position = docPositionParams.getPosition();
		if (position == null) {
			return response;
		}
		
		final int offset = LSUtils.INSTANCE.convertPositionToOffset(doc, position);
		// Read from the preference store on every call, so a change takes effect at the next
		// validation. It decides which method layer the hyperlink lookup targets.
		boolean overrideMethod = EDTPlugin.getInstance().getLsPreferenceStore().getBoolean("editor.jump_to_defined_method_layer");
		// The selection is valid exactly when the hyperlink lookup at the offset returns at least
		// one entry. Both a null list and an empty list leave the invalid response in place.
		final List eHyperlinks = RfUtils.getRfNamedElementActionHyperlink(EPluginConfig.getInstance(), editor, LSManager.INSTANCE.getIProject(), doc, offset, false, overrideMethod);
		if (eHyperlinks != null && !eHyperlinks.isEmpty()) {
			response = new ValidateViewInputResponse(true, null);
		}
		return response;
	}
	
	//######################
	// UTILS
	//######################
	private IRfNamedElement getNamedElementAtPosition(TextDocumentPositionParams docPositionParams) {
		// Shared lookup chain for the config DB, factory overrides, registers and Verilog checks;
		// it returns null at the first missing link. getTextDocument() is used without a null
		// check, so the params must carry a document identifier.
		if (docPositionParams == null) {
			return null;
		}

		String uri = docPositionParams.getTextDocument().getUri();
		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(uri);
		if (filePath == null) {
			return null;
		}

		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null) {
			return null;
		}

		IDocument document = editor.getDocument();
		if (document == null) {
			return null;
		}

		int offset = LSUtils.INSTANCE.convertPositionToOffset(document, docPositionParams.getPosition());
		return LSUtils.INSTANCE.getNamedElementAtOffset(document, offset);
	}
	
	/**
	 * Same chain as getNamedElementAtPosition, but it also returns the enclosing scope, which the
	 * e unit check needs to spot a struct's own declaration.
	 */
	private IRfNamedElementAndScope getNamedElementAndScopeAtPosition(TextDocumentPositionParams docPositionParams) {
		if (docPositionParams == null) {
			return null;
		}

		String uri = docPositionParams.getTextDocument().getUri();
		String filePath = LSUtils.INSTANCE.convertFileURIToFilePath(uri);
		if (filePath == null) {
			return null;
		}

		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null) {
			return null;
		}

		IDocument document = editor.getDocument();
		if (document == null) {
			return null;
		}

		int offset = LSUtils.INSTANCE.convertPositionToOffset(document, docPositionParams.getPosition());
		return LSUtils.INSTANCE.getNamedElementAndScopeAtOffset(document, offset);
	}
	
	/**
	 * Maps an element to the form the design hierarchy uses, choosing the helper by language.
	 * Languages other than VLOG and VHDL return null.
	 */
	private IRfNamedElement toHierarchyElement(LanguageKind language, IRfNamedElement rfNamedElement) {
		if (language == LanguageKind.VLOG) {
			return VlogQuickViewersUtilCommon.toGenericElement(rfNamedElement);
		} else if (language == LanguageKind.VHDL) {
			return VhdlQuickViewersUtilCommon.getNamedElementForDH(rfNamedElement);
		}
		return null;
	}
	
	/**
	 * Rejects modules, replaces a field with its declared type, and unwraps lists and type aliases
	 * to the innermost type. It then accepts only a class whose registered XVM object is a
	 * component.
	 */
	private boolean isVerificationComponent(TextDocumentPositionParams docPositionParams) {
		IRfNamedElement namedElementAtPosition = getNamedElementAtPosition(docPositionParams);
		if (namedElementAtPosition == null) {
			return false;
		}

		if (namedElementAtPosition instanceof RfModule) {
			return false;
		}

		IRfSingleLangProject project = namedElementAtPosition.getRfProject();
		if (project == null) {
			return false;
		}

		IRfNamedElement associatedType = null;

		// obtain associatedType from namedElementsAtPosition
		if (namedElementAtPosition instanceof RfField) {
			RfField rfField = (RfField) namedElementAtPosition;
			associatedType = rfField.getAssociatedType();
		} else {
			associatedType = namedElementAtPosition;
		}

		// avoid cyclic loop
		Set<IRfNamedElement> set = new HashSet<>();
		// The set holds every type seen so far, so a cycle of aliases ends the loop. Example:
		// alias A pointing to list L, which points back to A. A is seeded, L is added, then A is
		// found again and the loop breaks with A. A is not a class, so the result is false.
		set.add(associatedType);

		// try to find most inner component type
		while (associatedType instanceof IRfListType || associatedType instanceof IRfTypeAliasElement) {
			associatedType = ((IRfAssociatedTypeElement) associatedType).getAssociatedType();
			if (set.contains(associatedType)) {
				break;
			}
			set.add(associatedType);
		}

		if (associatedType instanceof RfClass) {
			RfClass rfClass = (RfClass) associatedType;
			// A class with no registered XVM object, or one registered as something other than a
			// component, gives false.
			return RfVHUtils.findXvmObjectForClass(project.getProject(), rfClass) instanceof RfXvmComponent;
		} 
		return false;
	}
	
	/**
	 * First tries to find a unit definition in one of three ways: the struct's own layer, a unit
	 * struct's declaration, or an instance field whose type is a struct. The field case answers
	 * directly without reaching the determinant checks below.
	 */
	private boolean isEStructUnit(TextDocumentPositionParams docPositionParams) {
		IRfNamedElementAndScope namedElementAndScope = getNamedElementAndScopeAtPosition(docPositionParams);
		// Not a RfWNamedElementAndScope
		if (!(namedElementAndScope instanceof RfWNamedElementAndScope)) {
			return false;
		}

		RfDefElement unit = null;
		RfWNamedElementAndScope rfWNamedElementAndScope = (RfWNamedElementAndScope) namedElementAndScope;
		RfNamedElement namedElement = rfWNamedElementAndScope.getNamedElement();

		IRfScope scope = rfWNamedElementAndScope.getScope();

		// The scope is a struct layer naming this very element, meaning the cursor is on the
		// struct's own declaration, so that layer is the unit definition.
		if ((scope instanceof RfStructLayer) && ((RfStructLayer) scope).getNamedElement() == namedElement) {
			unit = (RfDefElement) scope;
		} else if ((namedElement instanceof RfStruct) && ((RfStruct) namedElement).isUnit() && namedElement.getDeclaration(false) != null) {
			unit = namedElement.getDeclaration(false);
		} else if (namedElement instanceof ro.evvono.edt.base.model.reflection.RfField) {
			ro.evvono.edt.base.model.reflection.RfField rfField = (ro.evvono.edt.base.model.reflection.RfField) namedElement;

			RfType associatedType = rfField.getAssociatedType();
			// Unwraps one list level only, so a list of units counts as a unit field but a list of
			// lists does not.
			if (associatedType instanceof RfListType) {
				associatedType = ((RfListType) rfField.getAssociatedType()).getAssociatedType();
			}

			// Non-instance fields, and instance fields whose type is not a struct, fall through
			// with unit still null and so return false.
			if (rfField.isInstance()) {
				if ((associatedType instanceof RfStruct)) {
					RfStruct eRfStruct = (RfStruct) associatedType;
					// A struct with no project is treated as an unresolved type and rejected.
					if (eRfStruct.getRfProject_2() == null) {
						// no project is set - the struct is "null"
						return false;
					}

					if (eRfStruct.isUnit()) {
						return true;
					}
					return false;
				}
			}
		}

		if (unit == null) {
			return false;
		}

		RfStruct rfStruct = null;
		Determinant determinant = null;

		// A struct member leads to its parent struct and that struct's determinant. A struct leads
		// to the determinant of the unit, which is read as a struct layer. Any other element
		// leaves both null.
		RfNamedElement rfNamedElement = unit.getNamedElement();
		if (rfNamedElement instanceof RfStructMember) {
			RfStructMember rfStructMember = (RfStructMember) rfNamedElement;
			rfStruct = rfStructMember.getParentStruct();
			determinant = rfStruct.getDeterminant();
		} else if (rfNamedElement instanceof RfStruct) {
			rfStruct = (RfStruct) rfNamedElement;
			RfStructLayer rfStructLayer = (RfStructLayer) unit;
			determinant = rfStructLayer.getDeterminant();
		}

		// All three conditions must hold: a struct was found, it has a determinant, and it is
		// marked as a unit.
		if (rfStruct == null) {
			return false;
		}

		if (determinant == null) {
			return false;
		}

		if (!rfStruct.isUnit()) {
			return false;
		}
		
		return true;
	}
}
