/*
 * Holds one bit range of a register as a table row: its position and size, a display color, and
 * the text and numeric attributes shown in the tables. Instances come either from BitfieldBuilder,
 * which fixes size and color up front and makes reserved filler through createReservedField, or
 * from the public no-argument constructor followed by setters. Equality and hashing look only at
 * size and position, while compareTo and comparePosition order by position alone. getParent and
 * getStyledParent return an empty string when no parent is set.
 */
package ro.evvono.dvt.diagrams.bitfield;

import java.util.Objects;

import ro.evvono.dvt.diagrams.tables.ITableRowData;

public class BitField implements Comparable, ITableRowData {

	/**
	 * Each constant's index equals its ordinal, from PADDING at 0 to PURPLE at 7; getColorIndex
	 * hands this index to the diagram as a field's type.
	 */
	public enum Color {
		PADDING(0),
		BLACK(1),
		RED(2),
		GREEN(3),
		BLUE(4),
		ORANGE(5),
		DARK_GREEN(6),
		PURPLE(7);

		private int index;

		private Color(int index) {
			this.index = index;
		}

		public int getIndex() {
			return index;
		}

		/**
		 * Returns the constant declared after this one; PURPLE has no successor, so calling this
		 * on it makes the values() lookup throw ArrayIndexOutOfBoundsException.
		 */
		public Color next() {
			return values()[ordinal() + 1];
		}


	}

	private String name;
	private String parent;
	private String type;
	private String access;
	private String reset;
	private int position;
	private int size;
	private Color color;

	/**
	 * Numeric flags printed as plain numbers in the UVM table and its cells; they stay 0 unless
	 * their setters are called.
	 */
	private int hasReset;
	private int volatility;
	private int randomized;
	private int accessible;
	private boolean reserved;

	/**
	 * Size and color are final and required up front; the other settings keep their defaults (null
	 * strings, position 0, not reserved) unless a setter is chained before build().
	 */
	public static class BitfieldBuilder {
		private final int size;
		private final Color color;
		private String name;
		private String parent;
		private String type;
		private int position;
		private boolean reserved;

		public static BitfieldBuilder newBuilder(int size, Color color) {
			return new BitfieldBuilder(size, color);
		}

		/**
		 * Makes filler for an unused span: black, unnamed and reserved, so isHidden reports true
		 * and the table builders that filter on reserved or on an empty name leave it out.
		 */
		public static BitField createReservedField(int size, int position) {
			return BitfieldBuilder.newBuilder(size, Color.BLACK)
			                            .setName("")
			                            .setPosition(position)
			                            .setReserved(true)
			                            .build();
		}

		public BitfieldBuilder(int size, Color color) {
			this.size = size;
			this.color = color;
			this.reserved = false;
		}

		public BitfieldBuilder setName(String name) {
			this.name = name;
			return this;
		}

		public BitfieldBuilder setParent(String parent) {
			this.parent = parent;
			return this;
		}

		public BitfieldBuilder setPosition(int position) {
			this.position = position;
			return this;
		}

		public BitfieldBuilder setType(String type) {
			this.type = type;
			return this;
		}

		public BitfieldBuilder setReserved(boolean reserved) {
			this.reserved = reserved;
			return this;
		}

		public BitField build() {
			return new BitField(this);
		}
	}

	/**
	 * Access starts as an empty string, while reset and the numeric flags keep their defaults of
	 * null and 0.
	 */
	private BitField(BitfieldBuilder builderBitfield) {
		this.name = builderBitfield.name;
		this.position = builderBitfield.position;
		this.size = builderBitfield.size;
		this.color = builderBitfield.color;
		this.type = builderBitfield.type;
		this.access = "";
		this.parent = builderBitfield.parent;
		this.reserved = builderBitfield.reserved;
	}

	public BitField() {
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParent (String parent) {
		this.parent = parent;
	}

	public String getType() {
		return type;
	}

	public int getSize() {
		return size;
	}

	public int getPosition() {
		return position;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public void setHasReset(int hasReset) {
		this.hasReset = hasReset;
	}

	public void setAccessible(int accessible) {
		this.accessible = accessible;
	}

	public void setVolatility(int volatility) {
		this.volatility = volatility;
	}

	public void setRandomized(int randomized) {
		this.randomized = randomized;
	}

	public int getHasReset()
	{
		return hasReset;
	}

	public int getAccessible()
	{
		return accessible;
	}

	public int getVolatility()
	{
		return volatility;
	}

	public int getRandomized()
	{
		return randomized;
	}

	public int getColorIndex() {
		return color.getIndex();
	}

	public void setReset(String reset) {
		this.reset = reset;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public String getAccess() {
		return access;
	}

	public String getReset() {
		return reset;
	}

	public boolean isReserved() {
		return reserved;
	}

	public void setReserved(boolean reserved) {
		this.reserved = reserved;
	}

	/**
	 * Negative when this field starts lower, e.g. position 3 against position 8 gives -5.
	 */
	public int comparePosition(BitField bitField) {
		return this.position - bitField.position;
	}

	/**
	 * Only size and position take part, matching equals: two fields covering bits 4 to 7 are equal
	 * even with different names or colors.
	 */
	@Override
	public int hashCode() {
		return Objects.hash(size, position);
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

		final BitField other = (BitField) obj;
		if (this.size != other.size) {
			return false;
		}
		if (this.position != other.position) {
			return false;
		}
		return true;
	}

	public String getParent() {
		if (parent == null) return "";
		return parent;
	}

	/**
	 * Wraps the parent and a trailing dot in a gray span, e.g. parent ctrl gives <span
	 * style='color: gray;'>ctrl.</span>, placed before the field name in the simple table.
	 */
	public String getStyledParent() {
		if (parent == null || parent.isEmpty()) {
			return "";
		}
		return new StringBuilder("<span style='color: gray;'>")
			   .append(parent)
			   .append(".")
			   .append("</span>")
			   .toString();
	}

	/**
	 * A field counts as hidden exactly when its name is empty, as it is for reserved fields made
	 * by createReservedField.
	 */
	@Override
	public boolean isHidden() {
		return getName().isEmpty();
	}

	/**
	 * The argument must be a BitField, or the cast throws; ordering is by start position only.
	 */
	@Override
	public int compareTo(Object obj) {
		return this.comparePosition((BitField) obj);
	}
}
