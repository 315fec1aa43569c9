/*
 * Serves the Field Editor over the language server in two steps that share state. editUVMFields
 * resolves the open document and cursor offset, finds the enclosing class, picks OVM or UVM
 * constants, scans that class's registration area and returns its fields, flags and formats to the
 * client. insertRegisteredUVMFields then merges the client's edited fields by name into models
 * from copyModel, rebuilds the registration text and sends one replacement edit for that region.
 * The second call uses the regArea and filePath left by the first.
 */
package ro.evvono.dvt.ls;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.lsp4j.ApplyWorkspaceEditParams;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.WorkspaceEdit;

import ro.evvono.dvt.ls.build.LSIncrementalBuildManager;
import ro.evvono.dvt.ls.extendedDataTypes.UVMFieldEditorModel;
import ro.evvono.dvt.ls.extendedDataTypes.UVMFieldEditorParams;
import ro.evvono.dvt.ls.extendedDataTypes.UVMFieldEditorResponse;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.guifilters.DVTGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.DVTNamedElementGUIFilterMatcher;
import ro.evvono.dvt.ui.guifilters.ViewSet;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.ClassModel;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.DocumentMirror;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FEConstants;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FERegistrationArea;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FEUtils;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FEUtilsCommon;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.FieldModel;
import ro.evvono.vlogdt.model.reflection.ovm.fieldeditor.XVMElementModel;
import ro.evvono.vlogdt.parser.RfMacroRefInfo;

public enum UVMFieldEditorManager {

	/**
	 * Single shared instance, so regArea and filePath hold the state of the most recent
	 * editUVMFields call for every later caller.
	 */
	INSTANCE;

	/**
	 * Scanned registration area of the last class opened in the editor; insertRegisteredUVMFields
	 * reads it to know which elements and lines to rewrite.
	 */
	private FERegistrationArea regArea;
	/**
	 * Path of the last edited file, kept so the later insert can address its edit to the same
	 * document URI.
	 */
	private String filePath;

	public UVMFieldEditorResponse editUVMFields(BooleanSupplier handleCancelForAnalysisRunnable, 
			TextDocumentPositionParams textDocumentPositionParams) {
		
		filePath = LSUtils.INSTANCE.convertFileURIToFilePath(textDocumentPositionParams.getTextDocument().getUri());
		
		// Force an incremental build of the file if it has unsaved changes
		if (LSEditorsManager.INSTANCE.isFileDirty(filePath)) {
			LSIncrementalBuildManager.INSTANCE.forceIncremental(filePath);
		}	
			
		
		
		// A file with no open editor or document gives no response, so the client gets null rather
		// than an error popup.
		DVTEditor editor = LSEditorsManager.INSTANCE.getEditor(filePath);
		if (editor == null) {
			return null; 
		}
		IDocument document = editor.getDocument();
		if (document == null) {
			return null;
		}
		
		// The LSP line and character position is turned into a document offset, which the scope
		// lookup and the registration scan both use.
		int offset = LSUtils.INSTANCE.convertPositionToOffset(document, textDocumentPositionParams.getPosition());
		
		IFile file = LSManager.INSTANCE.getIProject().getFile(filePath);
		
		IProject iProject = LSManager.INSTANCE.getIProject();
		RfProject rfp = RfManager.getInstance().getRfProject(iProject);
		
		// 1) get the scope of the cursor position
		IRfNamedElementAndScope childAtOffset = LSUtils.INSTANCE.getNamedElementAndScopeAtOffset(document, offset);
		// A null element or scope at the offset ends the request silently; only the missing class
		// and wrong base class cases below tell the user.
		if (childAtOffset == null) {
			return null;
		}
		IRfScopeElement scope = childAtOffset.getScope();
		if (scope == null) {
			return null;
		}
		
		// 2) find the class enclosing the scope
		RfClass rfClass = FEUtils.getEnclosingClass(scope);
		if (rfClass == null) {
			LClient.INSTANCE.showPopupMessage(MessageType.Error, "Please place the cursor inside the class you want to use with Field Editor.");
			return null;
		}
		
		// 3) figure out the correct methodology (1 = UVM, 0 = OVM)
		FEConstants constants;
		// The UVM base is tested first, so a class that would match both is treated as UVM.
		if (rfClass.isSubClass("uvm_void", true)) {
			constants = FEConstants.forMethodology(1);
		} else if (rfClass.isSubClass("ovm_void", true)) {
			constants = FEConstants.forMethodology(0);
		} else {
			LClient.INSTANCE.showPopupMessage(MessageType.Error, "The enclosing class must extend a class from the OVM/UVM library!");
			return null;
		}
		
		// 4) scan the enclosing class for Field Editor elements
		regArea = new FERegistrationArea(document, file, offset, rfp, rfClass, constants);
		// A BadLocationException is only logged here; whether to go on is decided by the error
		// code check that follows.
		try {
			regArea.scanRegion();
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		if (regArea.getErrorCode() != 0) {
			// The error code selects the matching text from the methodology's message map,
			// appended to the class name.
			String msg = "Scanning Class " + rfClass.getName() + " failed. " + constants.messages.get(regArea.getErrorCode());
			LClient.INSTANCE.showPopupMessage(MessageType.Error, msg);
			return null;
		}
		
		
		// 5) prepare the registrations of the scanned elements
		regArea.loadModels();
		
		
		UVMFieldEditorResponse response = new UVMFieldEditorResponse();
		response.setClassName(rfClass.getName());
		response.setFlagNames(constants.flagNames);
		response.setFlagDescriptions(FEConstants.flagDescriptions);
		response.setFormatNames(constants.formatNames);
		response.setFormatDescriptions(FEConstants.formatDescriptions);
		
		List<UVMFieldEditorModel> editorFields = new ArrayList<>();
		// Compatible utility class names are only computed when the scan found elements; otherwise
		// they stay unset in the response.
		if (!regArea.getElementModels().isEmpty()) {
			response.setUtilities(FEUtilsCommon.getCompatibleClassNames(rfp, rfClass, constants));
		}		
		
		// build response "model"
		for (XVMElementModel element: regArea.getElementModels()) {
			// skip elements hidden by the GUI filter
			if (DVTNamedElementGUIFilterMatcher.filterElement(ViewSet.ViewName.FIELD_EDITOR, ((FieldModel)element).getReflectField(), () -> element.getLabel()) == DVTGUIFilterMatcher.GUIFilterResult.NOT_FILTERED) {
				FieldModel feField = (FieldModel)element;
				// Fields with no selected flags get their stored preferences loaded first, so the
				// check below sees the result of that load.
				if (feField.getSelected().isEmpty()) {
					feField.loadPreferences(true);
				}
				
				// Holds the field's selected flags, or a new empty set when none remain after
				// loading preferences.
				final Set<String> flagsCopy;
				if (feField.getSelected().isEmpty()) {
					flagsCopy = new HashSet<>();
				} else {
					flagsCopy = feField.getSelected();
				}
				
				UVMFieldEditorModel fieldModel = new UVMFieldEditorModel();
				fieldModel.setName(feField.getName());
				fieldModel.setType(feField.getType());
				fieldModel.setFlags(flagsCopy);
				fieldModel.setFormat(feField.getDisplayValue());
				fieldModel.setSelected(feField.hasSelection());
				fieldModel.setValue(feField.getSelectedValue());
				fieldModel.setDescription(feField.getMessage());
				fieldModel.setMacroRef(feField.getMacroRef());	
				fieldModel.setOrder(feField.getCategory());
				fieldModel.setSuffix(feField.getEffectiveName());
				
				editorFields.add(fieldModel);
			}
		}
		
		response.setFields(editorFields);

		// #5 - select the element in table
		
		IRfNamedElement namedElement = childAtOffset.getIRfNamedElement();
		// The field under the cursor is preselected only when it is declared directly in the
		// scanned class, compared by identity with rfClass.
		if (namedElement instanceof RfField) {
			if (((RfField) namedElement).getEnclosingScope() == rfClass) {
				response.setSelectedField(childAtOffset.getIRfNamedElement().getName());
			}
		}

		return response;
	}

	public void insertRegisteredUVMFields(UVMFieldEditorParams params) {

		// Works on the models returned by copyModel rather than on regArea's own list, which
		// buildMirror receives separately below.
		List<XVMElementModel> oldElements = new ArrayList<>();
		for (XVMElementModel oldElement: regArea.getElementModels()) {
			oldElements.add(oldElement.copyModel());
		}
		
		
		// #0 - update old elements with new values
		
		int selectedCount = 0;
		
		// Each incoming field is matched by name against every old element, so all elements
		// sharing a name get the same values. selectedCount counts matched fields that have a
		// selection after the update.
		for (UVMFieldEditorModel newElement: params.getFields()) {
			// update the value
			for (XVMElementModel oldElement:oldElements) {
				if (newElement.getName().equals(oldElement.getName())) {
					FieldModel oldField = (FieldModel) oldElement;
					
					oldField.setType(newElement.getType());
					oldField.setSelectedValue(newElement.getValue());
					oldField.setSelected(newElement.getFlags());
					
					// The macro reference is only cleared when the client asks; otherwise the
					// scanned reference is kept.
					if (newElement.isClearMacroRef()) {
						oldField.setMacroRef((RfMacroRefInfo) null);
					}
					
					if (oldField.hasSelection()) {
						selectedCount++;
					}
				}
			}
		}
		
		// #1 - update target class
		regArea.setInstanceName(params.getTargetClass());
		
		
		// #2 - update class model with settings
		List<ClassModel> classModels = new ArrayList<ClassModel>();
		// The class model copy is enabled and passed as a one-element list; with no field selected
		// it gets name mapping, otherwise alias mapping.
		ClassModel ct = regArea.getClassModel().copy();
		ct.setEnabled(true);
		classModels.add(ct);
		
		if (selectedCount == 0) {
			ct.applyNameMapping();
		} else {
			ct.applyAliasMapping();
		}		
		
		// #3 - build the new text from the updated elements
		DocumentMirror mirror = null;
		String newText = "";
		try {
			mirror = regArea.buildMirror(oldElements, classModels, false);
			// A null mirror or a BadLocationException ends the call without sending any edit.
			if (mirror != null) {
				newText = mirror.formatText();
			} else {
				return;
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return;
		}
		

		// #4 - edit old element section's text with new text
		int startLine = regArea.getRegionStartLine() - 1;
		int endLine = regArea.getRegionEndLine();
		
		// For an empty area the range collapses to a point, so the new text is inserted at the
		// start line.
		if (endLine <= 0) {
			// empty area
			endLine = startLine;
		}
		
		

		Position startPosition = new Position(startLine, 0);
		Position endPosition   = new Position(endLine, 0);

		TextEdit edit = new TextEdit(new Range(startPosition, endPosition), newText);
		
		// One edit for one document, keyed by the URI rebuilt from the stored file path.
		Map<String, List<TextEdit>> changes = 
				Collections.singletonMap(LSUtils.INSTANCE.convertFilePathToFileURI(filePath),
						Collections.singletonList(edit));

		WorkspaceEdit edits = new WorkspaceEdit(changes);
		
		
		// The edit is handed to the client, which applies the change to the document itself.
		LClient.INSTANCE.run((e) -> {
			e.applyEdit(new ApplyWorkspaceEditParams(edits)); 
		});

	}

}
