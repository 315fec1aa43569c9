/*
 * Rewrites positional call arguments as named bindings by wrapping each argument region in
 * ".field(" and ")". The edits are added to the inherited textChange.
 */
package ro.evvono.vlogdt.ui.editor.quickassist;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.text.edits.InsertEdit;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfField;

public class QuickAssistFunctionCallArgumentsToNamedProposal extends QuickAssistFunctionCallArgumentsProposal {

	public QuickAssistFunctionCallArgumentsToNamedProposal(IFile file, DVTEditor editor,
			IDocument document, Region position, List<? extends IHidObject> arguments, IRfNamedElement element) {
		super(file, editor, document, position, arguments, element);

	}
	
	@Override
	public boolean matchArguments(List<RfField> rfFields, List<IRegion> regions) {
		// Regions are paired with fields by index; more regions than fields returns false. Extra
		// fields are left unused and the result is still true.
		for (int i = 0; i < regions.size(); i++) {
			if(i >= rfFields.size()) {
				return false;
			}
			RfField field = rfFields.get(i);
			IRegion region = regions.get(i);
			StringBuilder sb = new StringBuilder();
			// The field is appended through its string form; for an argument at offset 10 with
			// length 1, ".f(" is inserted at 10 and ")" at 11.
			sb.append(".").append(field).append("(");
			InsertEdit fieldEdit = new InsertEdit(region.getOffset(), sb.toString());
			textChange.addEdit(fieldEdit);
			InsertEdit parenthesisEdit = new InsertEdit(region.getOffset() + region.getLength(), ")");
			textChange.addEdit(parenthesisEdit );
		}
		return true;
	}		

	@Override
	public String computeDisplayString() {		
		return "Bind method call arguments by name";
	}

	@Override
	protected String getProposalName() {
		return computeDisplayString();
	}	
}
