/*
 * Builds setter and getter completions and quick-pick data for the fields at a cursor position,
 * and inserts the generated accessor code. Completion requests enter through
 * getSettersGettersProposals. It either returns one generic wizard item or walks the
 * field-to-missing-accessor map from GetterSetterMethodsUtils through createProposal and
 * createTextEdit. createGetterSetterQuickpick turns the same map into quick-pick items with
 * argument and return types. insertGettersSetters later rebuilds the map, generates code for the
 * names the client picked and sends it back as one text edit.
 */
package ro.evvono.dvt.ls.contentAssist;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.lsp4j.Command;
import org.eclipse.lsp4j.CompletionItem;
import org.eclipse.lsp4j.CompletionItemKind;
import org.eclipse.lsp4j.InsertReplaceEdit;
import org.eclipse.lsp4j.InsertTextFormat;
import org.eclipse.lsp4j.MessageType;
import org.eclipse.lsp4j.Position;
import org.eclipse.lsp4j.Range;
import org.eclipse.lsp4j.TextDocumentPositionParams;
import org.eclipse.lsp4j.TextEdit;
import org.eclipse.lsp4j.jsonrpc.messages.Either;

import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.LSEditorsManager;
import ro.evvono.dvt.ls.LSUtils;
import ro.evvono.dvt.ls.extendedDataTypes.InsertSettersGettersParams;
import ro.evvono.dvt.ls.extendedDataTypes.SetterGetterMissingFunction;
import ro.evvono.dvt.ls.extendedDataTypes.SetterGetterQuickPickResponse;
import ro.evvono.dvt.ls.extendedDataTypes.SetterGetterQuickpickItem;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.contentasisst.IDVTCompletionProposal;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.r2lparser.R2LGetterSetterWizardElement;
import ro.evvono.vlogdt.ui.editor.contentassist.VlogContentAssistUtil;
import ro.evvono.vlogdt.ui.editor.override.GetterSetterMethodsUtils;
import ro.evvono.vlogdt.ui.editor.override.VlogGetterSetterElementInserter;

public enum SettersGettersManager {
	INSTANCE;
	
	/**
	 * Prefixes that tell setters from getters, checked both on the typed prefix and on the missing
	 * accessor names.
	 */
	private static final String setterPrefix = "set_";
	private static final String getterPrefix = "get_";
	
	
	/**
	 * Returns an empty list when the editor is missing, when the proposal is not an
	 * IDVTCompletionProposal, or when its element is not an R2LGetterSetterWizardElement; a
	 * BadLocationException is logged and also yields an empty list.
	 */
	public List<CompletionItem> getSettersGettersProposals(DVTEditor dvtEditor, int offset, ICompletionProposal proposal, String prefix, int baseSortPosition) {
		try {
			if (dvtEditor == null) {
				return new ArrayList<>(0);
			}
			
			if (proposal instanceof IDVTCompletionProposal) {
				IDVTCompletionProposal dvtProposal = (IDVTCompletionProposal) proposal;

				if (dvtProposal.getElement() instanceof R2LGetterSetterWizardElement) {
					// The comparison ignores case, so "GET" or "Set" also count as prefixes that
					// do not yet pick a kind.
					if (prefix != null && (prefix.length() == 0 || "get".equalsIgnoreCase(prefix) || "set".equalsIgnoreCase(prefix))) {
						//While the prefix doesn't yet tell a setter from a getter, offer a single proposal
						//that generates all setters and getters
						CompletionItem toRet = ContentAssistManager.INSTANCE.computeGenericWizardProposal(dvtEditor.getDocument(), prefix, baseSortPosition, dvtProposal);
						// The single generic item carries the command argument true, while every
						// per-field item built in createProposal carries false, so the two kinds
						// of item differ in this argument.
						toRet.setCommand(new Command("Generate Setters and Getters", "dvt.contentAssist.getAllSettersGetters", Collections.singletonList(true)));
						ArrayList<CompletionItem> toReturn = new ArrayList<>();
						toReturn.add(toRet);
						return toReturn;
					}
					else {
						// A prefix such as "set_d" or "da" yields one item for each field whose
						// name matches; see createProposal.
						return collectProposals(dvtEditor, offset, prefix, baseSortPosition);
					}
				}
			}
			return new ArrayList<>(0);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return new ArrayList<>(0);
		}
	}


	private List<CompletionItem> collectProposals(DVTEditor dvtEditor, int offset, String prefix, int baseSortPosition) {
		List<CompletionItem> proposals = new ArrayList<>();
		if (dvtEditor == null) {
			return proposals;
		}
		IDocument doc = dvtEditor.getDocument();
		if (doc == null) {
			return proposals;
		}
		
		// Keys are the fields at the offset and values the accessor names still missing for each;
		// a null or empty map yields no proposals.
		Map<RfField, List<String>> fields = GetterSetterMethodsUtils.getInstance().collectAccessorsAtPosition(doc, offset);
		if (fields == null) {
			return proposals;
		}
		
		//No fields found in document
		if (fields.isEmpty()) {
			return proposals;
		}
		
		for (Map.Entry<RfField, List<String>> entry : fields.entrySet()) {
			// Fields that do not match the prefix come back as null and are skipped.
			CompletionItem proposal = createProposal(entry, prefix, doc, offset, dvtEditor, baseSortPosition);
			
			if (proposal == null) {
				continue;
			}
			proposals.add(proposal);
		}
		
		return proposals;
	}

	/**
	 * Creates CompletionItem for a getter and/or setter that can be generated for the field passed as key in the entry
	 * 
	 * @param entry field and missing accessors for that field
	 */
	private CompletionItem createProposal(Map.Entry<RfField, List<String>> entry, String prefix, IDocument doc, int offset, DVTEditor dvtEditor, int baseSortPosition) {
		RfField field = entry.getKey();
		if (field == null) {
			return null;
		}
		
		String fieldName = field.getName();
		if (fieldName == null) {
			return null;
		}
		
		String fieldNameActualPrefix = "";
		
		//For set_/get_ prefixes only the part after the last _ is matched against the field name
		if (prefix.startsWith(setterPrefix) || prefix.startsWith(getterPrefix)) { 
			// Only the text after the last underscore is kept, e.g. "get_da" gives "da", which
			// matches field "data", and "set_my_f" gives "f".
			fieldNameActualPrefix = prefix.substring(prefix.lastIndexOf("_") + 1);
		}
		else {
			fieldNameActualPrefix = prefix;
		}
		
		// Matching is case-sensitive and anchored at the start of the field name; an empty
		// remainder, as for "set_", matches every field.
		if (!fieldName.startsWith(fieldNameActualPrefix)) {
			return null;
		}
		
		CompletionItem completionItem = new CompletionItem();
		completionItem.setLabel(createLabel(prefix, fieldName));
		completionItem.setKind(CompletionItemKind.Function);
		completionItem.setFilterText(prefix);
		completionItem.setInsertTextFormat(InsertTextFormat.PlainText);
		
		completionItem.setTextEdit(createTextEdit(prefix, entry.getValue(), field, doc, offset, dvtEditor));
		completionItem.setCommand(new Command("Generate Setters and Getters", "dvt.contentAssist.getAllSettersGetters", Collections.singletonList(false)));
		completionItem.setSortText(Integer.toString(baseSortPosition));
		
		baseSortPosition ++;
		return completionItem;
	}

	/**
	 * The label depends only on the typed prefix; a prefix without set_ or get_ advertises both
	 * accessors.
	 */
	private String createLabel(String prefix, String fieldName) {
		if (prefix.startsWith(setterPrefix)) {
			return "Generate setter for " + fieldName;
		}
		else if (prefix.startsWith(getterPrefix)) {
			return "Generate getter for " + fieldName;
		}
		return "Generate setter and getter for " + fieldName;
	}

	/**
	 * Concatenates the generated text of each missing accessor that agrees with the prefix and
	 * returns an edit that replaces the typed prefix with it.
	 */
	private Either<TextEdit, InsertReplaceEdit> createTextEdit(String prefix, List<String> methodNames, RfField field,
			IDocument doc, int offset, DVTEditor dvtEditor) {
		StringBuilder code = new StringBuilder();
		
		for(String method: methodNames) {
			if (method == null) {
				continue;
			}
			// With a get_ prefix setters are dropped, with a set_ prefix getters are dropped, and
			// any other prefix keeps both.
			if ((prefix.startsWith(getterPrefix) && method.startsWith(setterPrefix)) || 
					(prefix.startsWith(setterPrefix) && method.startsWith(getterPrefix))){
				continue;
			}
			// The boolean is false only for a name equal to the first entry of methodNames, since
			// indexOf finds the first equal element.
			code.append(VlogGetterSetterElementInserter.buildGetterSetterText(method, field, doc, offset, methodNames.indexOf(method) != 0, dvtEditor));
		}
		
		//Replace the prefix typed by the user with the code
		Position position = LSUtils.INSTANCE.convertOffsetToPosition(doc, offset - prefix.length());
		// For example, prefix "set_da" typed up to offset 120 gives a range from offset 114 to
		// 120.
		Position endPosition = LSUtils.INSTANCE.convertOffsetToPosition(doc, offset);
		return Either.forLeft(new TextEdit(new Range(position, endPosition), code.toString()));
	}

	/**
	 * Returns null whenever isCanceled reports true; cancellation is checked between stages and
	 * after every added item.
	 */
	public SetterGetterQuickPickResponse createGetterSetterQuickpick(BooleanSupplier isCanceled, TextDocumentPositionParams event) {
		if (isCanceled.getAsBoolean()) {
			return null;
		}
		
		String file = LSUtils.INSTANCE.convertFileURIToFilePath(event.getTextDocument().getUri());
		DVTEditor dvtEditor = LSEditorsManager.INSTANCE.getEditor(file);
		if (dvtEditor == null) {
			return null;
		}
		IDocument doc = dvtEditor.getDocument();
		int offset = LSUtils.INSTANCE.convertPositionToOffset(doc, event.getPosition());
		
		
		if (isCanceled.getAsBoolean()) {
			return null;
		}
		
		Map<RfField, List<String>> fields = GetterSetterMethodsUtils.getInstance().collectAccessorsAtPosition(doc, offset);
		if (fields == null) {
			return null;
		}
		
		//No fields found in document
		if (fields.isEmpty()) {
			// An empty map means no field at the position lacks an accessor, so the user is told
			// so and no quick-pick is returned.
			LClient.INSTANCE.showPopupMessage(MessageType.Info, "All fields have getters and setters.");
			return null;
		}
		
		if (isCanceled.getAsBoolean()) {
			return null;
		}
		
		List<SetterGetterQuickpickItem> pickItemList = new ArrayList<>(); 
		for (Map.Entry<RfField, List<String>> entry : fields.entrySet()) {
			// Fields without a name or type string are left out of the pick list.
			SetterGetterQuickpickItem toAdd = createQuickpickItem(entry);
			if(toAdd == null) {
				continue;
			}
			pickItemList.add(toAdd);
			if (isCanceled.getAsBoolean()) {
				return null;
			}
		}
		
		String baseFilterPrefix = ContentAssistUtils.INSTANCE.computeBaseFilterPrefix(dvtEditor, offset);
		
		if (isCanceled.getAsBoolean()) {
			return null;
		}
		return new SetterGetterQuickPickResponse(pickItemList, baseFilterPrefix);
	}

	private SetterGetterQuickpickItem createQuickpickItem(Map.Entry<RfField, List<String>> entry) {
		RfField field = entry.getKey();
		if (field == null) {
			return null;
		}
		
		String fieldName = field.getName();
		if (fieldName == null) {
			return null;
		}
		
		// The type string serves both as getter return type and as setter argument type.
		String typeStr = VlogContentAssistUtil.getInstance().getTypeString(field);
		if (typeStr == null) {
			return null;
		}
		
		List<SetterGetterMissingFunction> missingFunctions = createMissingFunctions(entry.getValue(), typeStr, field);
		
		return new SetterGetterQuickpickItem(fieldName, typeStr, missingFunctions);
	}

	/**
	 * Builds one signature per non-null missing name, in list order.
	 */
	private List<SetterGetterMissingFunction> createMissingFunctions(List<String> missingFunctions, String typeStr, RfField field) {
		List<SetterGetterMissingFunction> toReturn = new ArrayList<>();
		
		for (String str: missingFunctions) {
			if (str == null) {
				continue;
			}
			SetterGetterMissingFunction function = new SetterGetterMissingFunction();
			
			function.setName(str);
			// Any name starting with "get", with or without underscore, is a getter with no
			// arguments returning the field type; all other names become void setters.
			if (str.startsWith("get")) {
				function.setArguments("");
			}
			else {
				// Joins type, name and unpacked dimension, e.g. type "int", name "data" and
				// dimension "[4]" give "int data[4]".
				function.setArguments(typeStr + " " + field.getName() + field.getUnpackedDimension());
			}
			
			if (str.startsWith("get")) {
				function.setReturnType(typeStr);
			}
			else {
				function.setReturnType("void");
			}
			
			toReturn.add(function);
		}
		
		return toReturn;
	}

	/**
	 * Generates code for the accessor names the client chose and sends it as an insertSnippetBody
	 * request; nothing is sent when the editor or its document is missing.
	 */
	public void insertGettersSetters(InsertSettersGettersParams params) {
		String uri = params.getTextDocumentPosition().getTextDocument().getUri();
		String file = LSUtils.INSTANCE.convertFileURIToFilePath(uri);

		DVTEditor dvtEditor = LSEditorsManager.INSTANCE.getEditor(file);
		if (dvtEditor == null) {
			return;
		}
		IDocument doc = dvtEditor.getDocument();
		
		if (doc == null) {
			return;
		}
		
		Position position = params.getTextDocumentPosition().getPosition();
		int offset = LSUtils.INSTANCE.convertPositionToOffset(doc, position);
		
		List<String> missingFunctions = params.getFunctions();

		// The map is recomputed at the request position, so it reflects the document as it is now.
		Map<RfField, List<String>> accesors = GetterSetterMethodsUtils.getInstance().collectAccessorsAtPosition(doc, offset);
		StringBuilder code = new StringBuilder();

		// Empties every cached snippet body and broken-snippet mark before any code is generated.
		SnippetsManager.INSTANCE.clearCache();

		for(String method: missingFunctions) {
			// Names with no matching field in the recomputed map are skipped and produce no code.
			RfField field = (RfField) GetterSetterMethodsUtils.getInstance().findFieldForAccessor(method, accesors);
			if (field == null) {
				continue;
			}
			// Same first-entry rule as in createTextEdit: only a name equal to the first entry of
			// missingFunctions gets false.
			code.append(VlogGetterSetterElementInserter.buildGetterSetterText(method, field, doc, offset, missingFunctions.indexOf(method) != 0, dvtEditor));
		}
		
		//Replace the prefix typed by the user with the generated code
		Position startPosiotion = LSUtils.INSTANCE.convertOffsetToPosition(doc, offset - (params.getFilterText() == null ? 0 : params.getFilterText().length()));
		TextEdit toInsert = new TextEdit(new Range(startPosiotion, position), code.toString());
		// The indentation cleanup reads the start line of this range, so it runs after the range
		// is set.
		toInsert.setNewText(SnippetsManager.INSTANCE.removeExtraIndentation(dvtEditor, toInsert));

		// One entry keyed by the document URI, the shape SnippetInsertBodyParams serializes under
		// "changes".
		Map<String, List<TextEdit>> changes = Collections.singletonMap(uri, Collections.singletonList(toInsert));
		SnippetInsertBodyParams insertBodyParams = new SnippetInsertBodyParams(changes);
		LClient.INSTANCE.run(client -> client.insertSnippetBody(insertBodyParams));
	}
}
