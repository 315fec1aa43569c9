/*
 * Adapts a reflected VHDL variable for the documentation templates. It provides an escaped initial
 * value, a cleaned type name, links to the type and parent, an output path, and a comment that
 * falls back to the variable's stored comment when no block is given.
 */
package ro.evvono.vhdldt.specador;

import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.specador.templates.SpecadorCommentWrapper;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vhdldt.model.reflection.RfComponent;
import ro.evvono.vhdldt.model.reflection.RfFunction;
import ro.evvono.vhdldt.model.reflection.RfVariable;

public class VariableWrapper extends Wrapper {
	RfVariable variable;
	
	VariableWrapper(SpecadorModel model, RfVariable var) {
		super(model, var);
		this.variable = var;
	}
	
	@Override
	public String getInitialValue() {
		// A null initial value gives "". Otherwise the quotes left after formatting are
		// backslash-escaped, so '0' becomes \'0\'.
		return variable.getInitialValue(false) != null ? formatSpecialCharacters(variable.getInitialValue(false)).replace("\"", "\\\"").replace("\'","\\'") : "";
	}
	
	public String getLinkToRefType() {
		return linkTo(variable.getAssociatedType());
	}
	
	public String getAssociatedTypeName() {
		// A null type name gives "". Every "var" substring is removed, even inside longer words.
		return variable.getAssociatedTypeName() == null ? "" : variable.getAssociatedTypeName().replace("wire logic", "wire").replace("var", "");
	}
	
	public String getLinkToParent() {
		// This only checks that the parent is linkable. The value returned is this variable's own
		// ID.
		if (linkTo(variable.getEnclosingScope()).equals("")) {
			return "";
		} else {
			return getID();
		}
	}
	
	@Override
	public String getFullPath() {
		// A variable declared in a function takes that function's component path, so the cast
		// requires the function to be an RfComponent.
		if (element.getEnclosingScope() instanceof RfFunction) {
			return new ComponentWrapper(getModel(), (RfComponent) element.getEnclosingScope()).getFullPath();
		}
		return super.getFullPath();
	}
	
	@Override
	public List<SpecadorCommentWrapper> getComment(CommentBlock commentBlock) {
		// With no block or an empty one, the stored comment text is wrapped in a new block and
		// formatted. If that text is also missing, no comment results.
		if (commentBlock == null || commentBlock.isEmpty()) {
			String initialComment = variable.getComment();
			if (initialComment != null && !initialComment.isEmpty()) {
				return super.getComment(new CommentBlock(initialComment, "", false));
			}
			return Collections.emptyList();
		}
		return super.getComment(commentBlock);
	}
}
