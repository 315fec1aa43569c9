/*
 * Plain data holder with public fields for a named element: its template parameters, its parent
 * name and parent package, two flags, an int access type, start and end line info, a comment block
 * and a reparse stack. The constructor only assigns, with no validation or copying.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.ReparseElement;

class WrapperLikeStruct {
	public String name;
	public String parentName;
	public String parentPackageName;
	public List<WrapperParam> templateParams;
	public boolean isUnit;
	public boolean isTemplate;
	
	public int accessType;
	
	public LineInfo startLine;
	public LineInfo endLine;
	public CommentBlock comment;
	
	public ReparseElement[] reparseStack;
	
	/**
	 * The argument order differs from the field order, so match arguments by position against this
	 * signature.
	 */
	public WrapperLikeStruct(String aName, List<WrapperParam> aTemplateParams, String aParentName, String aParentPackageName,
			boolean aIsUnit, boolean aIsTemplate, LineInfo aStartLine, LineInfo aEndLine,
			int aAccessType, CommentBlock aComment, ReparseElement[] aReparseStack) {
		name = aName; 
		parentName = aParentName;
		templateParams = aTemplateParams;
		parentPackageName = aParentPackageName;
		isUnit = aIsUnit; 
		isTemplate = aIsTemplate; 
		startLine = aStartLine;
		endLine = aEndLine;
		accessType = aAccessType;
		comment = aComment;
		reparseStack = aReparseStack;
	}

}
