/*
 * Stores a message literal found in a module at a given line, plus a messagef flag; the literal is
 * normalised once at construction, and the signature is always null.
 */
package ro.evvono.edt.base.model.reflection;

public class RfOVMMessage extends RfNamedElement {
	
	private boolean fMessagef;
	private int fLine;
	private RfModule fModule;
	private String fLiteral;

	public RfOVMMessage(RfProject project, RfModule module, boolean messagef, String literal, int line) {
		super(project, "");
		fLine = line;
		fModule = module;
		fMessagef = messagef;
		
		// Replaces escaped backslash-n or backslash-r sequences, not real line breaks, with
		// spaces, then trims; e.g. "a\nb " becomes "a b".
		fLiteral = literal == null ? null : literal.replaceAll("(\\\\n|\\\\r)", " ").trim();
		// Only a non-empty result gets the " ..." suffix; an empty literal stays empty.
		if ( fLiteral != null && fLiteral.length() > 0) {			
			fLiteral += " ...";
		}
	}

	@Override
    public String getSignature() {
		return null;
	}

    public boolean isMessagef() {
		return fMessagef;
	}

	@Override
    public RfModule getModule() {
		return fModule;
	}

	@Override
    public int getLine() {
		return fLine;
	}
	
    public String getLiteral() {
		return fLiteral;
	}

}
