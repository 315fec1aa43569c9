package ro.evvono.vlogdt.ui.editor.utils;

import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.vlogdt.model.reflection.RfConstraint;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.ui.views.templates.VlogConstraintTemplateConfig;
import ro.evvono.vlogdt.ui.views.templates.VlogConstraintTemplateInserter;

/**
 * Utility methods for creating Vlog constraints related strings.
 */
public class VlogConstraintUtils {

	/**
	 * See
	 * {@link #buildPrototype(DVTEditor, IDocument, RfConstraint, int, boolean, boolean, boolean, boolean)}
	 */
	public static String buildPrototype(DVTEditor vlogEditor, IDocument doc,
			RfConstraint rfConstraint, int extraIndentLength,
			boolean multiline, boolean elementVisible) {
		// Passes false for insnl and noParamDoc; the two remaining flags keep their positions, so
		// elementVisible moves from sixth to seventh argument.
		return buildPrototype(vlogEditor, doc, rfConstraint,
				extraIndentLength, multiline, false, elementVisible, false);
	}

	/**
	 * Compute the prototype string of a constraint.
	 * 
	 * @param vlogEditor
	 *            Editor part to compute the context
	 * @param doc
	 *            The document to use. If null, the editor's document is used.
	 * @param rfConstraint
	 *            The constraint to compute the string from
	 * @param extraIndentLength
	 *            The extra indent to add on each new line
	 * @param multiline
	 *            Make sure the string contains a 'new-line' character at the
	 *            end.
	 * @return string that presents the constraint's prototype
	 */
	public static String buildPrototype(DVTEditor vlogEditor, IDocument doc,
			RfConstraint rfConstraint, int extraIndentLength,
			boolean multiline, boolean insnl, boolean elementVisible,
			boolean noParamDoc) {

		// A null constraint yields an empty string, never null, so callers can concatenate the
		// result directly.
		if (rfConstraint == null)
			return "";

		// The editor is dereferenced only when no document was passed, so callers that supply a
		// document may pass a null editor.
		if (doc == null) {
			doc = vlogEditor.getDocument();
		}

		// An editor without a document also yields an empty string instead of a partial template.
		if (doc == null) {
			return "";
		}

		// Cursor offset -1 is used when the element is visible and 0 otherwise; linked mode stays
		// off because the result is returned as text, not inserted interactively.
		VlogConstraintTemplateConfig cfg = new VlogConstraintTemplateConfig()
				.setTemplateName("constraint_prototype").setEditorPart(vlogEditor).setDocument(doc).setIndentLength(extraIndentLength)
				.setScoped(false).configureFromConstraint(rfConstraint, insnl)
				.setMultiline(multiline).setLinkedMode(false)
				.setCursorOffset(elementVisible ? -1 : 0).setNoParamDoc(noParamDoc);

		VlogConstraintTemplateInserter engine = new VlogConstraintTemplateInserter(
				cfg);
		String out = engine.generate();
		return out;
	}

	/**
	 * Build an override for a constraint. It works in the context of a derived
	 * class
	 * 
	 * @param element
	 *            The Rf element where the prototype will be inserted.
	 * @param rfConstraint
	 *            The constraint to compute the string from
	 * @param extraIndentLength
	 *            The extra indent to add on each new line
	 * @param part
	 *            The editor part where the constraint was found
	 * @return string that presents the constraint's override
	 */
	public static String buildOverride(RfNamedElement element,
			RfConstraint rfConstraint, int extraIndentLength,
			IEditorPart part, boolean multiline, boolean hasNewLine) {

		// Only a DVTEditor exposes the document the template needs; any other part, or null, gives
		// an empty string.
		if (part == null || !(part instanceof DVTEditor)) {
			return "";
		}

		DVTEditor vlogEditor = (DVTEditor) part;

		IDocument doc = vlogEditor.getDocument();

		if (doc == null) {
			return "";
		}

        // Here the multiline flag drives setScoped, unlike buildPrototype, where it drives
        // setMultiline; the line prefix is forced empty.
        VlogConstraintTemplateConfig cfg = new VlogConstraintTemplateConfig()
                .setTemplateName("constraint_override_implementation").setEditorPart(part)
                .setDocument(doc).setIndentLength(extraIndentLength).setScoped(multiline)
                .setParentElement(element)
                .configureFromConstraint(rfConstraint, hasNewLine)
                .setLinePrefix("");

		VlogConstraintTemplateInserter engine = new VlogConstraintTemplateInserter(cfg);
		String out = engine.generate();
		return out;
	}

}
