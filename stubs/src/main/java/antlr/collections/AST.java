// Stands in for the served antlr 2.7.7 interface antlr.collections.AST, with the member the code
// calls that the served build lacks: getOffset(), as a default method so that the jar's own nodes
// (BaseAST, CommonAST, ASTNULLType) still implement it. It shadows the jar's interface, so it keeps
// every member that the jar's classes use of it.
package antlr.collections;

import antlr.Token;

/**
 * A node of an abstract syntax tree: type, text and position, first child and next sibling.
 */
public interface AST {
	void addChild(AST c);

	boolean equals(AST t);

	boolean equalsList(AST t);

	boolean equalsListPartial(AST t);

	boolean equalsTree(AST t);

	boolean equalsTreePartial(AST t);

	ASTEnumeration findAll(AST tree);

	ASTEnumeration findAllPartial(AST subtree);

	AST getFirstChild();

	AST getNextSibling();

	String getText();

	int getType();

	int getLine();

	int getColumn();

	int getNumberOfChildren();

	void initialize(int t, String txt);

	void initialize(AST t);

	void initialize(Token t);

	void setFirstChild(AST c);

	void setNextSibling(AST n);

	void setText(String text);

	void setType(int ttype);

	String toString();

	String toStringList();

	String toStringTree();

	/**
	 * The character offset of the node's text in its input. A node that keeps no position (as
	 * with line and column, which such nodes give as 0) gives 0; nodes made from tokens keep the
	 * token's offset.
	 */
	default int getOffset() {
		return 0;
	}
}
