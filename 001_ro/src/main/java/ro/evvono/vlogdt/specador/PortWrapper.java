package ro.evvono.vlogdt.specador;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import ro.evvono.dvt.comment.formatter.DVTComment;
import ro.evvono.dvt.specador.templates.SpecadorCommentWrapper;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.wizards.specador.SpecadorModel;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfPort;

/**
 * A wrapper for field element (port) in a form suitable for processing of templates. The wrapper
 * takes care of exposing the necessary methods for extracting needed information about a port.
 * 
 */
public class PortWrapper extends FieldWrapper {


	/**
	 * Constructor
	 * 
	 * @param dtModel
	 *            The parent template model
	 * @param port
	 *            The wrapped port
	 */
	public PortWrapper(SpecadorModel dtModel, RfPort port) {
		super(dtModel, port);
	}

	/** Returns the port's direction */
	public String getDirection() {
		// Interface ports are reported as "inout" so that the direction column shows a real
		// direction keyword.
		return formatSpecialCharacters(field.getDirectionString().replace("interface", "inout"));
	}

	public String getAssociatedTypeName() {
		DVTStringBuilder associatedTypeNameBuilder = new DVTStringBuilder(field.getAssociatedTypeName(true));

		// An empty type name, or one ending in a space (a qualifier with no base type, such as
		// "signed "), gets "logic" appended; "signed " therefore becomes "signed logic".
		if (associatedTypeNameBuilder.toString().isEmpty() || associatedTypeNameBuilder.toString().endsWith(" ")) {
			associatedTypeNameBuilder.append("logic");
		}

		// Only when no explicit net type is declared is the implicit specific net type appended
		// after a space.
		if (field.getDataType() == null || field.getDataType().getNetType() == null) {
			if (field.implicitSpecificNetType() != null && !field.implicitSpecificNetType().isEmpty()) {
				associatedTypeNameBuilder.append(" ").append(field.implicitSpecificNetType());
			}

			return formatSpecialCharacters(associatedTypeNameBuilder.toString());
		}

		return formatSpecialCharacters(associatedTypeNameBuilder.toString());
	}

	@Override
	public String getType() {
		// For a list type, the element data type's type is reported, not the list itself.
		if (isListType()) {
			return ((RfListType) field.getAssociatedType()).getDataType().getType();
		}
		if (isTypeAlias()) {
			// For an alias, only the first space-separated word of the type name is kept.
			return DVTStringUtil.splitLiteral(" ", getTypeName())[0];
		}

		return "";
	}

	@Override
	public List<SpecadorCommentWrapper> getComment() {

		if (!getModel().isMarkdownOutput()) {
			return super.getComment();
		}

		List<SpecadorCommentWrapper> comment = new LinkedList<SpecadorCommentWrapper>();
		CommentBlock commentBlock = wrappedElement.getCommentBlock();

		// A port with no comment block yields an empty, immutable list instead of null.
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

	/**
	 * Returns the full path to store the file for the current port.<br>
	 * The path is built from the parent path followed by "modules" for a port declared in a module,
	 * or "interfaces" otherwise.
	 */
	@Override
	public String getFullPath() {
		// Any scope that is not a module, including an interface, maps to the "interfaces" folder.
		if (wrappedElement.getEnclosingScope() instanceof RfModule) {
			return super.getFullPath() + "modules" + File.separator;
		}
		
		return super.getFullPath() + "interfaces" + File.separator;
	}
}
