/*
 * Provides a constraint's comments and its output folder to the templates; outside PDF output it
 * keeps the base comment handling.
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
import ro.evvono.vlogdt.model.reflection.RfConstraint;

public class ConstraintWrapper extends Wrapper {

	public ConstraintWrapper(SpecadorModel project, RfConstraint elem) {
		super(project, elem);
	}
	
	@Override
	public List<SpecadorCommentWrapper> getComment() {
		if (!getModel().isPdfFormat()) {
			return super.getComment();
		}
		
		List<SpecadorCommentWrapper> comment = new LinkedList<>();
		
		// For PDF, the raw untrimmed above and inline comments are each cleaned by their own style
		// and kept verbatim, both tied to the declaration line. The above comment comes first, and
		// a missing part is skipped.
		CommentBlock commentBlock = wrappedElement.getCommentBlock();

		if (commentBlock == null) {
			// With no comment block at all, the result is an empty list.
			return Collections.emptyList();
		}

		if (commentBlock.getRawUntrimmedAboveComment() != null) {
			comment.add(new SpecadorCommentWrapper(SpecadorCommentWrapper.CommentOutputType.NONE, clearComment(commentBlock.getRawUntrimmedAboveComment(), commentBlock.getAboveCommentStyle()),  DVTComment.CommentFormat.OLD_VERBATIM, getDeclarationLine(), getDeclarationLine()));
		}

		if (commentBlock.getRawUntrimmedInlineComment() != null) {
			comment.add(new SpecadorCommentWrapper(SpecadorCommentWrapper.CommentOutputType.NONE, clearComment(commentBlock.getRawUntrimmedInlineComment(), commentBlock.getInlineCommentStyle()), DVTComment.CommentFormat.OLD_VERBATIM, getDeclarationLine(), getDeclarationLine()));
		}
		
		return comment;
	}

	@Override
	public String getFullPath() {
		// Constraint pages go to packages/<package name>/ below the base path.
		return super.getFullPath() + "packages" + File.separator + getPackageName() + File.separator;
	}
}
