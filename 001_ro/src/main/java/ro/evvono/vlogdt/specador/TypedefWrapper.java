/*
 * Exposes a typedef alias to the documentation templates, reusing TypeWrapper and changing only
 * how the comment and the output path are built. For PDF output the comment is rebuilt from the
 * raw untrimmed above and inline comments as verbatim blocks, so their layout is kept; other
 * formats use the inherited comment. The path places module-scoped typedefs under a modules folder
 * and all others under packages plus the package name.
 */
package ro.evvono.vlogdt.specador;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ro.evvono.dvt.comment.formatter.DVTComment;
import ro.evvono.dvt.specador.templates.SpecadorCommentWrapper;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;

public class TypedefWrapper extends TypeWrapper {

	TypedefWrapper(SpecadorModel model, RfTypeAlias alias) {
		super(model, alias);
	}
	
	 /**
     * Returns the comment of the typedef, as verbatim text for PDF output
     */
	@Override
    public List<SpecadorCommentWrapper> getComment() {
		
		// outside PDF output return the normal comment
		if (!getModel().isPdfFormat()) {
			return super.getComment();
		}
		
		// for PDF output keep the above and inline comments verbatim
		
		List<SpecadorCommentWrapper> comment = new LinkedList<SpecadorCommentWrapper>();
		CommentBlock commentBlock = wrappedElement.getCommentBlock();
		 
		// do not create empty comments
		if (commentBlock == null) {
			// A null block gives an immutable empty list, so callers must not add to it.
			return Collections.emptyList();
		}

		// The above comment goes first, then the inline one; each is added only when present, so
		// the list holds zero to two entries, both tied to the declaration line.
		if (commentBlock.getRawUntrimmedAboveComment() != null) {
			SpecadorCommentWrapper commentWrapper = new SpecadorCommentWrapper(SpecadorCommentWrapper.CommentOutputType.NONE, 
		                clearComment(
		                        commentBlock.getRawUntrimmedAboveComment(), commentBlock.getAboveCommentStyle()),
		                        DVTComment.CommentFormat.OLD_VERBATIM,getDeclarationLine(),getDeclarationLine());
			comment.add(commentWrapper);
		}
		
		if (commentBlock.getRawUntrimmedInlineComment() != null) {
			SpecadorCommentWrapper commentWrapper = new SpecadorCommentWrapper(
						SpecadorCommentWrapper.CommentOutputType.NONE, clearComment(
								commentBlock.getRawUntrimmedInlineComment(),
								commentBlock.getInlineCommentStyle()),
								DVTComment.CommentFormat.OLD_VERBATIM,getDeclarationLine(),getDeclarationLine());
			comment.add(commentWrapper);
		}
		return comment;
	}
	
	/**
	 * @see ro.evvono.vlogdt.specador.Wrapper#getFullPath()
	 */
	@Override
	public String getFullPath() {
		if (wrappedElement.getEnclosingScope() instanceof RfModule) {
			return super.getFullPath() + 
					"modules" + File.separator;
		} 
		
		// Any scope other than a module lands here, under the package name, which is "work" when
		// there is no enclosing package.
		return super.getFullPath() + 
				"packages" + File.separator +
				getPackageName() + File.separator;
	}
}
