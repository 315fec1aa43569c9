package com.swtxml.util.parser;

/**
 * Stand-in for the SWT/XML library (com.swtxml, not served): how a parser treats malformed input,
 * STRICT failing on it, NICE skipping it.
 */
public enum Strictness {
	STRICT, NICE
}
