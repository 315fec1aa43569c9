package ro.evvono.vlogdt.specador;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ro.evvono.dvt.comment.formatter.DVTComment;
import ro.evvono.dvt.specador.templates.SpecadorCommentWrapper;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfInterface;
import ro.evvono.vlogdt.model.reflection.RfModule;

/**
 * A wrapper for field element in a form suitable for processing of templates. The wrapper takes
 * care of exposing the necessary methods for extracting needed information about a parameter.
 * 
 */
public class ParameterWrapper extends FieldWrapper {

	RfField wrappedField;

	/**
	 * Constructor
	 * 
	 * @param dtModel
	 *            The parent template model
	 * @param element
	 *            The wrapped element
	 */
	ParameterWrapper(SpecadorModel dtModel, RfField element) {
		super(dtModel, element);

		wrappedField = element;
	}

	@Override
	public List<SpecadorCommentWrapper> getComment() {

		// Non-markdown output keeps the inherited comment handling unchanged.
		if (!getModel().isMarkdownOutput()) {
			return super.getComment();
		}

		// Markdown output keeps the raw untrimmed text with its comment style, so a field can
		// yield up to two entries, the above comment first and then the inline one.
		List<SpecadorCommentWrapper> comment = new LinkedList<SpecadorCommentWrapper>();
		CommentBlock commentBlock = wrappedElement.getCommentBlock();

		// A field with no comment block yields an empty, immutable list instead of null.
		if (commentBlock == null) {
			return Collections.emptyList();
		}

		if (commentBlock.getRawUntrimmedAboveComment() != null) {
			comment.add(new SpecadorCommentWrapper(
					SpecadorCommentWrapper.CommentOutputType.NONE, 
					clearComment(commentBlock.getRawUntrimmedAboveComment(),
							commentBlock.getAboveCommentStyle()), 
							DVTComment.CommentFormat.OLD_VERBATIM, getDeclarationLine(),
							getDeclarationLine()));
		}

		if (commentBlock.getRawUntrimmedInlineComment() != null) {
			comment.add(new SpecadorCommentWrapper(
					SpecadorCommentWrapper.CommentOutputType.NONE, 
					clearComment(commentBlock.getRawUntrimmedInlineComment(),
							commentBlock.getInlineCommentStyle()), 
							DVTComment.CommentFormat.OLD_VERBATIM, getDeclarationLine(),
							getDeclarationLine()));
		}

		return comment;
	}

	/*************************************************************************************************************************************
	 * Begin special methods for templates
	 ************************************************************************************************************************************/
	/**
	 * Returns the initial value for the parameter or the empty string when no initial value exists.
	 * 
	 * @return the initial value for the parameter or the empty string when no initial value exists.
	 */
	public String getValue() {
		String value = wrappedField.getInitialValue(true);

		// Fields with no initial value give the empty string, never null.
		if (value == null) {
			return "";
		}

		value = formatSpecialCharacters(value);
		// Both quote kinds are backslash-escaped after special-character formatting, so the value
		// can be embedded in a quoted template string; for example a"b becomes a\"b.
		value = value.replace("\"", "\\\"").replace("'", "\\'");

		return value;
	}

	@Override
	public String getNetType() {

		// For a type-alias field the net type is left empty.
		if (isTypeAlias()) {
			return "";
		} else {
			return super.getNetType();
		}
	}

	/**
	 * Returns the full path to store the file for the current parameter.<br>
	 * The path is built from the parent path followed by "modules", "interfaces" or "packages/PACKAGE",
	 * depending on the scope enclosing the parameter.
	 */
	@Override
	public String getFullPath() {
		// The module and interface checks come before the package fallback, so any other enclosing
		// scope is treated as a package and uses getPackageName().
		if (wrappedElement.getEnclosingScope() instanceof RfModule) {
			return super.getFullPath() + "modules" + File.separator;
		}
		if (wrappedElement.getEnclosingScope() instanceof RfInterface) {
			return super.getFullPath() + "interfaces" + File.separator;
		}
		
		return super.getFullPath() + "packages" + File.separator + getPackageName() + File.separator;
	}
}
