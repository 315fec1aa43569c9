/*
 * Adapts a reflected method argument for documentation templates, giving its signature type name,
 * a link to its base type and its comments. When no comment block is supplied, the argument's own
 * comment text is wrapped into a new block and rendered through the inherited comment handling.
 */
package ro.evvono.edt.specador;

import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.specador.templates.SpecadorCommentWrapper;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.edt.base.model.reflection.RfArg;

public class ArgumentWrapper extends Wrapper {
	RfArg argument;

	public ArgumentWrapper(SpecadorModel model, RfArg argument) {
		super(model, argument);
		this.argument = argument;
	}

	public String getAssociatedTypeName() {
		return argument.getSignatureTypeName();
	}

	/**
	 * Return the link to the base type of the argument
	 * 
	 * @return The link to the type
	 */
	public String getLinkToRefType() {
		return getRefLink(argument.getAssociatedBaseType());
	}

	@Override
	public String getInitialValue() {
		return "";
	}
	
	@Override
	public List<SpecadorCommentWrapper> getComment(CommentBlock block) {
		if ((block == null) || block.isEmpty()) {
			String comment = argument.getComment(true);

			if ((comment != null) && !comment.isEmpty())
				return super.getComment(new CommentBlock(comment, "", false));
			else
				return Collections.emptyList();
		}
		
		return super.getComment(block);
	}
}
