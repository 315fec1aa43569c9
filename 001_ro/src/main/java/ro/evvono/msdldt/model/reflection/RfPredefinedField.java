/*
 * Describes a built-in field that has no user source. It always counts as predefined, its comment
 * is the stored description prefixed with "PREDEFINED: ", and a clashing user definition is
 * reported as a duplicate.
 */
package ro.evvono.msdldt.model.reflection;

import ro.evvono.dvt.model.reflection.ParserPath;

public class RfPredefinedField extends RfField {

	private String description;

	public RfPredefinedField(String name, DataType type, String description) {
		super(name, type);
		this.description = description;
	}

	@Override
	public boolean isPredefined() {
		return true;
	}

	@Override
	public String getComment() {
		return "PREDEFINED: " + description; //$NON-NLS-1$
	}

	@Override
	public void reportDuplicates(RfProject prj, RfDefElement e) {
		// Null or non-exported definitions are skipped. The error spans the field name from the
		// definition's start, e.g. offset 40 and name "me" give 40 to 42.
		if (e == null || !e.isExported())
			return;
		int offs = e.getStartOffset();
		int endoff = offs + getName().length();
		int line = e.getStartLine();
		ParserPath path = e.getParserPath();

		prj.addSemanticError(1, getDuplicateMessage(), null, offs, endoff, null, line, path, getName());
	}

	@Override
	public String getDuplicateMessage() {
		return "DUPLICATE_FIELD: Duplicate predefined field ''{0}''"; //$NON-NLS-1$
	}
}
