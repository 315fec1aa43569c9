package com.swtxml.tinydom;

/**
 * Stand-in for the SWT/XML library (com.swtxml, not served): a visitor of the tags of a parsed
 * document.
 */
public interface ITagVisitor {

	void visit(Tag tag);
}
