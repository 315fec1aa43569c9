/*
 * An ANTLR AST node that also carries a source offset and package, struct and qualified names.
 * Both initialize overloads let the superclass copy the base node data first. They then copy the
 * extra fields only when the source is an R2LTreeNode or an R2LToken, and other sources leave
 * those fields at their defaults.
 */
package ro.evvono.edt.base.r2lparser;

import antlr.CommonAST;
import antlr.Token;
import antlr.collections.AST;

public class R2LTreeNode extends CommonAST
{
	private static final long serialVersionUID = 1L;
	/**
	 * Stays 0 for nodes built with the no-argument constructor or initialized from sources of
	 * other types.
	 */
	private int offset=0;
	private String packageName;
	private String structName;
	private String qualifiedName;
	public R2LTreeNode() {
	}
	
	public R2LTreeNode(R2LTreeNode tree) {
		initialize(tree);
	}
	
	@Override
	public void initialize(AST t) {
		super.initialize(t);
		if(t instanceof R2LTreeNode) {
			R2LTreeNode tree = (R2LTreeNode)t; 
			this.setOffset(tree.getOffset());
			this.setPackageName(tree.getPackageName());
			this.setStructName(tree.getStructName());
			this.setQualifiedName(tree.getQualifiedName());
		}
	}
	
	public void setStructName(String structName) {
		this.structName = structName;
	}
	public String getStructName() {
		return structName;
	}
	
	public R2LTreeNode(Token tok){
		initialize(tok);
	}

	@Override
	public void initialize(Token tok){
		super.initialize(tok);
		if(tok instanceof R2LToken) {
			R2LToken token = (R2LToken)tok; 
			this.setOffset(token.getOffset());
			this.setPackageName(token.getPackageName());
			this.setStructName(token.getStructName());
			this.setQualifiedName(token.getQualifiedName());
		}
	}
	
	public void setOffset(int offset){
		this.offset = offset;
	}
	
	public void setPackageName(String packageName){
		this.packageName = packageName;
	}
	
	public void setQualifiedName(String qualifiedName){
		this.qualifiedName = qualifiedName;
	}
	
	@Override
	public int getOffset(){
		return offset;
	}
	
	@Override
	public boolean equals(Object obj) {
		// Nodes are equal only when the superclass check passes and both sides are R2LTreeNodes at
		// the same offset, so nodes that pass the superclass check but sit at different offsets
		// are unequal.
		if(!super.equals(obj)) return false;
		if(!(obj instanceof R2LTreeNode)) return false;
		if(this.getOffset()==((R2LTreeNode)obj).getOffset()) {
			return true;
		}
		return false;
	}
	
	public String getPackageName(){
		return packageName;
	}
	
	public String getQualifiedName(){
		return qualifiedName;
	}
	
}
