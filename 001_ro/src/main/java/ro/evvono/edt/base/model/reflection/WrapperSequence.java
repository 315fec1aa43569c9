/*
 * Plain data holder that pairs an ANTLR AST node with template parameters, a map from names to
 * WrapperType values, start and end line info, an int access type, a comment block and a reparse
 * stack; the constructor assigns each argument to its field.
 */
package ro.evvono.edt.base.model.reflection;

import antlr.collections.AST;

import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.ReparseElement;

class WrapperSequence {
	public AST seqIdAST;
	public List<WrapperParam> templateParams;
	public Map<String, WrapperType> using;
	public LineInfo startLine;
	public LineInfo endLine;
	public int accessType;
	public CommentBlock comment;
	
	public ReparseElement[] reparseStack;
	
	/**
	 * The map, the list and the array are kept by reference.
	 */
	public WrapperSequence(AST aSeqIdAST, List<WrapperParam> aTemplateParams, Map<String, WrapperType> aUsing, LineInfo aStartLine, LineInfo aEndLine, int aAccessType, CommentBlock aComment, ReparseElement[] aReparseStack) {
		seqIdAST = aSeqIdAST;
		templateParams = aTemplateParams;
		using = aUsing;
		startLine = aStartLine; 
		endLine = aEndLine; 
		accessType = aAccessType;
		comment = aComment;
		reparseStack = aReparseStack;
	}
}
