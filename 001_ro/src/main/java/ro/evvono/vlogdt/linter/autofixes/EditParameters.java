/*
 * Base for one text edit that an autofix proposes at a document offset. Subclasses supply the
 * length and text, while this class keeps the offset, an ordering priority, the edit kind and the
 * owning autofix. computePosition must run before getLine or getColumn return anything but 0,
 * because it derives both from the file's document. Equality and hash use only the concrete class,
 * the priority and the offset, so two edits of one class at the same offset and priority count as
 * duplicates whatever their text.
 */
package ro.evvono.vlogdt.linter.autofixes;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.utils.DVTDocumentUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.linter.autofixes.utils.VerissimoAutofixUtils;

public abstract class EditParameters {
	
	public enum TYPE {
		EDIT("edit"),
		DELETE("delete"),
		INSERT("insert"),
		REPLACE("replace");
		
		private final String value;
		
		private TYPE(String value){
			this.value = value;
		}
		
		public String getValue(){
			return this.value;
		}
	}
	
	/**
	 * The values run from 0 for END_ACTION_BLOCK to 3 for BEGIN_ACTION_BLOCK and are exposed
	 * through getPriorityValue.
	 */
	public enum PRIORITY{
		END_ACTION_BLOCK(0),
		NORMAL(1),
		VARIABLE_DECLARATION(2),
		BEGIN_ACTION_BLOCK(3);
		
		private final int value;
		
		private PRIORITY(int value) {
			this.value = value;
		}

		public int getValue() {
			return this.value;
		}
	}
	
	protected int offset;
	protected int line;
	protected int column;
	protected PRIORITY priority;
	protected VerissimoAutofix autofix;
	protected TYPE type;
	
	public EditParameters(VerissimoAutofix autofix, int offset){
		this.autofix = autofix;
		this.offset = offset;
		this.priority = PRIORITY.NORMAL;
		this.type = TYPE.EDIT;
	}
	
	public int getOffset() {
		return offset;
	}

	public int getLine(){
		return line;
	}
	
	public int getColumn() {
		return column;
	}

	public void computePosition(IFile file){
		IDocument document = VerissimoAutofixUtils.getInstance().getDocument(file);					
		this.line = DVTDocumentUtils.getOneBasedLineNumber(document, this.offset);
		// The column is the distance from the start of the offset's line, so offset 105 on a line
		// starting at 100 gives 5.
		this.column = this.offset - DVTDocumentUtils.getLineOffset(document, this.line);
	}

	public abstract int getLength();
	
	public abstract String getText();
	
	public VerissimoAutofix getAutofix() {
		return autofix;
	}

	public int getPriorityValue(){
		return priority.getValue();
	}
	
	public void setPriority(PRIORITY priority) {
		this.priority = priority;
	}
	
	public String getTypeValue() {
		return type.getValue();
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((priority == null) ? 0 : priority.hashCode());
		result = prime * result + offset;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		EditParameters other = (EditParameters) obj;
		if (priority != other.priority) {
			return false;
		}
		if (offset != other.offset) {
			return false;
		}
		return true;
	}

	/**
	 * A negative offset marks an edit that cannot be placed: an UNFIXABLE error for the hit goes
	 * to the owning autofix and false is returned.
	 */
	public boolean validate(OVMComplianceCheckHit hit) {
		if (this.offset < 0) {
			this.autofix.addError(new VerissimoAutofixError(hit, VerissimoAutofixErrorType.UNFIXABLE));
			return false;
		}
		return true;
	}

}
