package ro.evvono.dvt.ui.namechecker;

/**
 * An identifier that breaks a rule: kind 0 is a reserved keyword, 1 a naming convention the name
 * does not satisfy, 2 a part of a reserved keyphrase.
 */
public class Collision {

	private final int kind;
	private final String name;
	private final Identifier identifier;
	private final Convention convention;

	/**
	 * identifier must not be null, or the category and position getters throw; convention may be
	 * null, as for a keyword collision.
	 */
	public Collision(int kind, String name, Identifier identifier, Convention convention) {
		this.kind = kind;
		this.name = name;
		this.identifier = identifier;
		this.convention = convention;
	}

	public int getKind() {
		return kind;
	}

	public int getType() {
		return kind;
	}

	public String getName() {
		return name;
	}

	public Identifier getIdentifier() {
		return identifier;
	}

	public Convention getConvention() {
		return convention;
	}

	/**
	 * The kind of element the identifier names.
	 */
	public String getElementKind() {
		return identifier.getCategory();
	}

	public String getCategory() {
		return identifier.getCategory();
	}

	/**
	 * The name of the convention broken, which the problem message leads with; empty for a
	 * keyword collision.
	 */
	public String getConventionName() {
		// Also empty when the convention has no name, so the result is never null.
		return convention == null || convention.getName() == null ? "" : convention.getName();
	}

	public String getSeverity() {
		return getConventionName();
	}

	public int getLine() {
		return identifier.getLine();
	}

	public int getStartOffset() {
		return identifier.getStartOffset();
	}

	public int getEndOffset() {
		return identifier.getEndOffset();
	}
}
