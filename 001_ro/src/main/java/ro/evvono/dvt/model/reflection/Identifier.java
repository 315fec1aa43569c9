/*
 * Holds an identifier's name, source line and offset, plus an optional select string and a config
 * flag, so it can be stored with the serializable model.
 */
package ro.evvono.dvt.model.reflection;

import antlr.Token;

import java.io.Serializable;

import ro.evvono.dvt.utils.DVTStringUtil;

public class Identifier implements Serializable {
	private static final long serialVersionUID = 1L;

	private String name;

	private String select;

	private int line;

	private int offset;

	/**
	 * Starts false and can only be switched on by setIsConfig; nothing clears it again.
	 */
	private boolean isConfig;

	/**
	 * Takes the text, line and offset straight from an ANTLR token.
	 */
	public Identifier(Token t) {
		this(t.getText(), t.getLine(), t.getOffset());
	}

	public Identifier(String name, int line, int offset) {
		// The name is interned before it is stored.
		this.name = DVTStringUtil.intern(name);
		this.line = line;
		this.offset = offset;
		this.isConfig = false;
	}

	public String getName() {
		return name;
	}

	public int getLine() {
		return line;
	}

	public int getOffset() {
		return offset;
	}

	public void setIsConfig() {
		isConfig = true;
	}

	public boolean isConfig() {
		return isConfig;
	}

	public void setSelect(String select) {
		this.select = select;
	}

	public String getSelect() {
		return select;
	}

	/**
	 * Prints name, line and config flag, for example [clk:12:true]; offset and select are left
	 * out.
	 */
	@Override
	public String toString() {
		StringBuilder out = new StringBuilder();
		out.append("[");
		out.append(name);
		out.append(":");
		out.append(line);
		out.append(":");
		out.append(isConfig);
		out.append("]");
		return out.toString();
	}
}
