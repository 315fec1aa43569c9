package ro.evvono.dvt.ui.namechecker;

/**
 * An identifier checked against the naming conventions: its text, the kind of element it names,
 * the scope it is declared in and where it stands.
 */
public class Identifier {

	private final String name;
	private final String category;
	private final String scope;
	private final int line;
	private final int startOffset;

	public Identifier(String name, String category, String scope, int line, int startOffset) {
		this.name = name;
		this.category = category;
		this.scope = scope;
		this.line = line;
		this.startOffset = startOffset;
	}

	public String getName() {
		return name;
	}

	public String getCategory() {
		return category;
	}

	public String getScope() {
		return scope;
	}

	public int getLine() {
		return line;
	}

	public int getStartOffset() {
		return startOffset;
	}

	public int getEndOffset() {
		// Exclusive end, e.g. start 10 and name "clk" give 13; a null name gives the start offset.
		return startOffset + (name == null ? 0 : name.length());
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Identifier)) {
			return false;
		}
		Identifier other = (Identifier) obj;
		// All five fields count, so the same name at another offset or in another scope is another
		// identifier; hashCode uses the same fields.
		return line == other.line && startOffset == other.startOffset && java.util.Objects.equals(name, other.name)
				&& java.util.Objects.equals(category, other.category) && java.util.Objects.equals(scope, other.scope);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hash(name, category, scope, line, startOffset);
	}
}
