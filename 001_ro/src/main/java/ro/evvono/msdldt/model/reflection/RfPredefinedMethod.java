/*
 * Describes a built-in function with a return type, a virtual flag and a description. It always
 * counts as predefined, its comment prefixes the description with "PREDEFINED: ", and it reports
 * an exported user definition with the same name as a duplicate function.
 */
package ro.evvono.msdldt.model.reflection;

import ro.evvono.dvt.model.reflection.ParserPath;

public class RfPredefinedMethod extends RfMethod {

	private String description;
	private boolean virtualFlag;

	public RfPredefinedMethod(String name, DataType retType, boolean isVirtual, String description) {
		super(name, retType);
		this.description = description;
		this.virtualFlag = isVirtual;
	}

	/**
	 * Returns the flag fixed by the constructor; nothing in this class changes it later.
	 */
	public boolean isVirtual() {
		return virtualFlag;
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
		// Same rule as for predefined fields: null or non-exported definitions are ignored.
		// Otherwise the error covers the function name's length from the definition's start
		// offset.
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
		return "DUPLICATE_FUNCTION: Duplicate predefined function ''{0}''"; //$NON-NLS-1$
	}

}
