/*
 * Produces delete and insert edits that reorder out-of-class function definitions in a document.
 * buildEdits reads each definition's text, from the first line of its leading comment to the end
 * of its last line. It stores that start offset as the item's order, then emits one delete per
 * definition followed by one insert per definition. The i-th list entry's text is inserted at the
 * i-th smallest start offset, so the caller's list order becomes the order in the file.
 * FunctionData pairs a function with its declaration and its out-of-class definition.
 */
package ro.evvono.vlogdt.linter.autofixes.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfFunctionDef;

/**
 * Class used to build the edits that reorder function definitions.
 *
 */
public class ExternFunctionsOrdering {	

	/**
	 * Marker type so deletes and inserts can share one result list.
	 */
	public interface GeneralEdit {
	}
	
	public static class DeleteEdit implements GeneralEdit {
		
		private int offset;
		private int length;
		
		public DeleteEdit(int offset, int length) {
			this.offset = offset;
			this.length = length;
		}

		/**
		 * @return the offset
		 */
		public int getOffset() {
			return offset;
		}

		/**
		 * @return the length
		 */
		public int getLength() {
			return length;
		}
		
	}
	
	public static class InsertEdit implements GeneralEdit {
		
		private int offset;
		private  String text;
		
		public InsertEdit(int offset, String text) {
			this.offset = offset;
			this.text = text;
		}

		/**
		 * @return the offset
		 */
		public int getOffset() {
			return offset;
		}

		/**
		 * @return the text
		 */
		public String getText() {
			return text;
		}
		
	}
	
	/**
	 * @param list of FunctionData objects
	 * @param doc current document
	 * @return list of GeneralEdit
	 */
	public static List<GeneralEdit> buildEdits(List<FunctionData> list, IDocument doc){
		 // The result holds all deletes first, then all inserts; null is returned if any
		 // definition's text cannot be read.
		 List<GeneralEdit> editList = new ArrayList<>();
		 
		 // get text association using line offset
		 for(int i = 0; i < list.size(); i++) {
			 // Offsets come from the definition, not the declaration, and cover whole lines
			 // including any comment above it.
			 int startLine = getStartLineOffset(list.get(i).getDefinition(), doc); 
			 int endLine = getEndLineOffset(list.get(i).getDefinition(), doc); 
			 
			 String text = "";
			 try {
				 text = doc.get(startLine, endLine - startLine);
			 } catch (BadLocationException e) {
				 DVTLogger.INSTANCE.logError(e);
				 return null;
			 }
			 list.get(i).setText(text);
			 // The start offset doubles as the sort key and as the insertion point reused below.
			 list.get(i).setOrder(startLine);	
		 }
		 
		 // generate DeleteEdits
		 for(FunctionData fd:list) {
			 DeleteEdit deleteEdit = new DeleteEdit(fd.getOrder(), fd.getText().length());
			 editList.add(deleteEdit);
		 }
		 
		 // create a list with the order in which our original list will be sorted
		 List<FunctionData> sortedList = new ArrayList<>(list);
		 // Sorted ascending by start offset: for list [B at 500, A at 200] the sorted list is [A
		 // at 200, B at 500].
		 Collections.sort(sortedList,(data1, data2) -> (data1).getOrder() - data2.getOrder());
		 
		 // generate InsertEdits
		 for(int i = 0; i < list.size(); i++) {
			 // Continuing the example, B's text is inserted at 200 and A's text at 500, so B now
			 // comes first; all offsets refer to the unmodified document.
			 InsertEdit insertEdit = new InsertEdit(sortedList.get(i).getOrder(), list.get(i).getText());
			 editList.add(insertEdit);
		 }
		 
		 return editList;
	}
	
	public static class FunctionData {
		private RfDefElement declaration;
		private RfDefElement definition;
		private RfFunction function;
		private String text;
		private int order;
		
		/**
		 * Whichever argument reports an out-of-class definition becomes the definition; if the
		 * first does not, the second is taken as the definition without checking it.
		 */
		public FunctionData(RfFunctionDef functionDef1, RfFunctionDef functionDef2, RfFunction function) {
			if(functionDef1.isOutOfClassDefinition()) {
				definition = functionDef1;
				declaration = functionDef2;
			}
			else {
				definition = functionDef2;
				declaration = functionDef1;
			}
			this.function = function;
		}
		
		public RfDefElement getDeclaration() {
			return declaration;
		}
		
		public RfDefElement getDefinition() {
			return definition;
		}
		
		public int getDeclarationOffset() {
			return declaration.getStartOffset();
		}
		
		public ParserPath getDeclarationPath() {
			return declaration.getParserPath(); 
		}
		
		public ParserPath getDefinitionPath() {
			return definition.getParserPath();
		}
		
		public int getDeclarationLine() {
			return declaration.getStartLine();
		}
		
		public int getDefinitionLine() {
			return  definition.getStartLine();
		}
		
		public String getFunctionName() {
			return function.getFullName();
		}
		
		public void setText(String txt) {
			text = txt;
		}
		
		public String getText() {
			return text;
		}
		
		public void setOrder(int order) {
			this.order = order;
		}
		
		public int getOrder() {
			return order;
		}
		
		public int getDefinitionOffset() {
			return definition.getStartOffset();
		}
	}
	
	/**
	 * Model line numbers are 1-based, hence the minus one for the 0-based document lines; -1 is
	 * returned when the line cannot be resolved.
	 */
	private static int getStartLineOffset(RfDefElement elem, IDocument doc) {
		
		// first remove comments above
		int elemLine = elem.getStartLine();
		// A start line of -1 means there is no comment above, so the element's own start line is
		// used.
		if(elem.getCommentBlock() != null && elem.getCommentBlock().getAboveCommentStartLine() != -1) {
				elemLine = elem.getCommentBlock().getAboveCommentStartLine();
		}
		int startLineOffset = -1;
		
		try {
			startLineOffset = doc.getLineOffset(elemLine - 1);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e.getMessage());
		}
		return startLineOffset;
	}
	
	/**
	 * Ends at the end of the line holding the element end, or its end label when present,
	 * including that line's delimiter.
	 */
	private static int getEndLineOffset(RfDefElement elem, IDocument doc) {

		int elemOffset = elem.getEndOffset();
		if(elem.hasEndLabel()) {
			elemOffset = elem.getEndLabelOffset();
		}
		
		int endLineOffset = -1; 
		try {
			int line = doc.getLineOfOffset(elemOffset);
			int lineOffset = doc.getLineOffset(line);
			endLineOffset = lineOffset + doc.getLineLength(line);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e.getMessage());
		}
		return endLineOffset;
	}
}
