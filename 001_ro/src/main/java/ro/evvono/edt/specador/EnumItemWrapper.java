/*
 * Presents an enum type to templates. Its comments come from the enum's own comment block, which
 * is passed to the inherited block-based comment handling, so callers need not supply a block.
 */
package ro.evvono.edt.specador;

import java.util.List;

import ro.evvono.dvt.specador.templates.SpecadorCommentWrapper;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.edt.base.model.reflection.RfEnum;

public class EnumItemWrapper extends Wrapper {
	RfEnum enumType;

	EnumItemWrapper(SpecadorModel model, RfEnum enumElement) {
		super(model, enumElement);
		this.enumType = enumElement;
	}

	@Override
	public List<SpecadorCommentWrapper> getComment() {
		return getComment(enumType.getCommentBlock());
	}
}
