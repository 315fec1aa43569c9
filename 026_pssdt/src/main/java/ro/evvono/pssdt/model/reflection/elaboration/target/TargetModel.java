/*
 * Holds generated code fragments with a seed, a root action and a target file prefix. Setters fill
 * it, and getters return the values as strings, re-indenting headers and declarations to a
 * caller-given indent and reading a null fragment as empty.
 */
package ro.evvono.pssdt.model.reflection.elaboration.target;

import java.util.regex.Pattern;

import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.pssdt.model.reflection.RfStruct;

public class TargetModel {
	private String headers;
	private String declarations;
	private String bodies;
	private String targetFilePrefix;
	private long seed;
	private RfStruct rootAction;
	/**
	 * Matches a line break plus all whitespace after it, so "a\r\n   b" with indent "\t" becomes
	 * "a\n\tb"; the first line gets no indent.
	 */
	private static final Pattern INDENT_PATTERN = Pattern.compile("[\r|\n]\\s*");
	
	public String getHeaders(String indent) {
		return headers == null ? "" : DVTStringUtil.replaceAll(INDENT_PATTERN, headers, "\n" + indent);
	}
	
	public String getDeclarations(String indent) {
		return declarations == null ? "" : DVTStringUtil.replaceAll(INDENT_PATTERN, declarations, "\n" + indent);
	}
	
	public String getBodies() {
		// Unlike headers and declarations, bodies come back unchanged, without re-indenting.
		return bodies == null ? "" : bodies;
	}
	
	public String getSeed() {
		return Long.toString(seed);
	}
	
	public String getRootActionName() {
		// Throws NullPointerException if setRootAction was never called.
		return rootAction.getElabName();
	}
	
	public String getTargetFilePrefix() {
		return targetFilePrefix;
	}
	
	public void setSeed(long seed) {
		this.seed = seed;
	}
	
	public void setBodies(String bodies) {
		this.bodies = bodies;
	}
	
	public void setDeclarations(String declarations) {
		this.declarations = declarations;
	}
	
	public void setHeaders(String headers) {
		this.headers = headers;
	}
	
	public void setRootAction(RfStruct rootAction) {
		this.rootAction = rootAction;
	}
	
	public void setTargetFilePrefix(String targetFilePrefix) {
		this.targetFilePrefix = targetFilePrefix;
	}
}
