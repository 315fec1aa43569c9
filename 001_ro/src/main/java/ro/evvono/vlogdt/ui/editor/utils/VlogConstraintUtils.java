package ro.evvono.vlogdt.ui.editor.utils;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.views.templates.VlogConstraintTemplateConfig;
import ro.evvono.vlogdt.ui.views.templates.VlogConstraintTemplateInserter;

//################################################################################################//
public class VlogConstraintUtils {

	//############################################################################################//
	public static String createConstraintPrototype(DVTEditor editor, IDocument document,
												   RfConstraint constraint, int lineOffset,
												   boolean insertIds, boolean addUnwantedNewLines) {
		// Forwards with rootConstraint and emptyLines both false; the remaining flags pass
		// straight through.
		return createConstraintPrototypeWithOptions(editor, document, constraint, lineOffset, insertIds, false, addUnwantedNewLines, false);
	}

	/**
	 * Creates the prototype text of the given constraint.
	 * @return The text containing the constraint prototype, or the empty string if {@code constraint} is null
	 * 			or no document is available.
	 * */
	public static String createConstraintPrototypeWithOptions(DVTEditor editor, IDocument document,
												   RfConstraint constraint, int lineOffset,
												   boolean insertIds, boolean rootConstraint,
												   boolean addUnwantedNewLines, boolean emptyLines ) {
		if (constraint == null) {
			return "";
		}
		// A missing document falls back to the editor's own; editor must then be non-null or this
		// throws.
		if (document == null) {
			document = editor.getDocument();
		}
		if (document == null) {
			return "";
		}

		// Built as one fluent chain; insertIds adds the extern modifier, and
		// addUnwantedNewLines maps to -1 trailing blank lines, otherwise 0.
		VlogConstraintTemplateConfig config = new VlogConstraintTemplateConfig()
				.setPrefix("constraint_prototype")
				.setEditor(editor)
				.setDocument(document)
				.setOffset(lineOffset)
				.setQualifyWithScope(false)
				.setConstraint(constraint, rootConstraint)
				.setExtern(insertIds)
				.setKeepEmptyLines(false)
				.setTrailingBlankLines(addUnwantedNewLines ? -1 : 0)
				.setTrimTrailing(emptyLines);
		VlogConstraintTemplateInserter inserter = new VlogConstraintTemplateInserter(config);
		return inserter.expand();
	}
	
	//############################################################################################//
	/**
	 * Creates the override implementation text of the given constraint inside the given container.
	 * @return The created text, or the empty string if {@code editor} is not a {@link DVTEditor} or has no document.
	 */
	public static String createOverrideImplementation(RfNamedElement cls, RfConstraint constraint, int fromLine, IEditorPart editor, 
														boolean insertName, boolean intializeChilds)
	{
		// The instanceof check also rejects null, so the explicit null test only makes the intent
		// visible.
		if (editor == null || !(editor instanceof DVTEditor)) {
			return "";
		}
		IDocument document = ((DVTEditor) editor).getDocument();
		if (document == null) {
			return "";
		}
		
		// insertName qualifies the name with the scope and intializeChilds is passed as the
		// root-constraint flag; the line text starts empty.
		VlogConstraintTemplateConfig config = new VlogConstraintTemplateConfig()
				.setPrefix("constraint_override_implementation")
				.setEditor(editor)
				.setDocument(document)
				.setOffset(fromLine)
				.setQualifyWithScope(insertName)
				.setScope(cls)
				.setConstraint(constraint, intializeChilds)
				.setLineText("");
		VlogConstraintTemplateInserter inserter = new VlogConstraintTemplateInserter(config);
		return inserter.expand();
	}


}
