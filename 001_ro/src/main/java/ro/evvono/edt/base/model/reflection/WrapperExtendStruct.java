/*
 * Plain data holder that bundles names, template parameters, start and end line info, a comment
 * block and a reparse stack, all set by its one constructor with no checks.
 */
package ro.evvono.edt.base.model.reflection;

import java.util.List;

import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.etools.eparser.ReparseElement;

class WrapperExtendStruct {
	protected String baseName;
	protected String fullName;
	protected String packageName;
	protected List<WrapperParam> params;
	protected LineInfo startLine;
	protected LineInfo endLine;
	protected CommentBlock comment;
	
	public ReparseElement[] reparseStack;
	
	/**
	 * The arguments take the package name before the full name; the list and the array are kept by
	 * reference, not copied.
	 */
	protected WrapperExtendStruct(String baseName_, String packageName_, String fullName_, List<WrapperParam> params_, LineInfo startLine_, LineInfo endLine_, 
			CommentBlock comment_, ReparseElement[] reparseStack_) {
		baseName = baseName_; 
		packageName = packageName_; 
		fullName = fullName_; 
		startLine = startLine_;
		endLine = endLine_;
		comment = comment_;
		params = params_;
		reparseStack = reparseStack_;
	}

}
