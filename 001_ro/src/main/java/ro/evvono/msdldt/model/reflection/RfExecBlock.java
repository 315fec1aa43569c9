/*
 * Models a named execution block whose kind defaults to BODY; the name "activity" marks it as the
 * activity block. reportDuplicates acts only when the declaration's parent declaration is owned by
 * a struct with a non-null kind. For a body-kind block, it reports a clash with the same-parent
 * counterpart of the other name, and also reports each earlier same-parent declaration of an
 * activity block. Errors are recorded on the project. The kind and name also choose the outline
 * image and the duplicate message.
 */
package ro.evvono.msdldt.model.reflection;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.DVTImages;

public class RfExecBlock extends RfMembersContainer {

	public static final String ACTIVITY_NAME = "activity";
	public static final String BODY_NAME = "body";

	private ExecBlockKind kind = ExecBlockKind.BODY;

	public RfExecBlock(String name) {
		super(name);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return (RfExecBlock) super.clone();
	}

	@Override
	public String getKindName() {
		return null;
	}

	public boolean isActivity() {
		return ACTIVITY_NAME.equals(getName());
	}

	/**
	 * Errors are always reported at the child's start, spanning the length of this block's name:
	 * "body" at offset 100 gives 100..104.
	 */
	@Override
	public void reportDuplicates(RfProject project, RfDefElement child) {
		RfDefElement parentDef = child.getParent();

		if (parentDef == null) {
			return;
		}

		RfNamedElement parent = parentDef.getScopeOwner();
		if (parent == null || !(parent instanceof RfStruct)) {
			return;
		}

		RfStruct type = (RfStruct) parent;
		if (type.getStructKind() == null) {
			return;
		}

		RfNamedElement dup = child.getScopeOwner();

		if (dup == null || !(dup instanceof RfExecBlock)) {
			return;
		}

		ExecBlockKind eKind = ((RfExecBlock) dup).getKind();
		if (eKind == null) {
			return;
		}

		if (eKind == ExecBlockKind.BODY) {

			// A block named "body" is checked against "activity"; any other name, including
			// "activity", is checked against "body".
			String otherName = BODY_NAME.equals(dup.getName()) ? ACTIVITY_NAME : BODY_NAME;
			RfNamedElement other = parent.getLocalMember(null,
					Collections.<Class<? extends IRfNamedElement>>singleton(RfExecBlock.class), otherName, null);

			if (other != null) {
				List<RfDefElement> declarations = other.getSortedDeclarations();
				if (declarations != null) {
					// Goes through the counterpart's declarations in sorted order, looking only at
					// those under the same parent declaration. If the first of them starts on a
					// later line than the child, the loop stops with no error and control moves on
					// to the activity check. Otherwise one error is reported and the method
					// returns.
					for (RfDefElement declaration : declarations) {
						RfDefElement declParent = declaration.getParent();

						if (declParent != child.getParent()) {
							continue;
						}

						int offsetStart = child.getStartOffset();
						int offsetEnd = offsetStart + getName().length();
						int line = child.getStartLine();
						ParserPath path = child.getParserPath();

						int otherLine = declaration.getStartLine();
						if (otherLine > line) {
							break;
						}

						ParserPath otherPath = declaration.getParserPath();

						project.addSemanticError(1, getDuplicateMessage(), null, offsetStart, offsetEnd, null,
								line, path, this.getName(), otherLine, otherPath);
						
						return;
					}
				}
			}
			
		}

		if (eKind == ExecBlockKind.BODY) {

			if (ACTIVITY_NAME.equals(dup.getName())) {

				// With only one declaration there is nothing to compare, so the method returns.
				List<RfDefElement> sorted = getSortedDeclarations();
				if (sorted.size() <= 1) {
					return;
				}

				// first activity node is the correct one
				for (RfDefElement declaration : sorted) {

					// Reports the child once for each earlier same-parent declaration and stops
					// when it reaches the child itself. With activity declarations A, B and C in
					// order, checking C reports against A and against B.
					if (declaration == child) {
						return;
					}

					RfDefElement declParent = declaration.getParent();

					if (declParent != child.getParent()) {
						continue;
					}

					int offsetStart = child.getStartOffset();
					int offsetEnd = offsetStart + getName().length();
					int line = child.getStartLine();
					ParserPath path = child.getParserPath();

					int otherLine = declaration.getStartLine();
					ParserPath otherPath = declaration.getParserPath();

					project.addSemanticError(1, getDuplicateMessage(), null, offsetStart, offsetEnd, null,
							line, path, this.getName(), otherLine, otherPath);
				}

			}

		}

	}

	@Override
	public String getDuplicateMessage() {
		if (isActivity()) {
			return "DUPLICATE_ACTIVITY_BLOCK: Duplicate activity block already declared\n    at line {1,number,#######} in {2}";
		}
		return "DUPLICATE_EXEC_BLOCK: Duplicate exec block ''{0}'' already declared\n    at line {1,number,#######} in {2}";
	}

	public void setKind(ExecBlockKind kind) {
		this.kind = kind;
	}

	public ExecBlockKind getKind() {
		return kind;
	}

	@Override
	public Image getImage() {

		// Only a BODY-kind block named "activity" gets the activity image; every other case gets
		// the exec block image.
		switch (kind) {
		case BODY:
			if (isActivity()) {
				return DVTImages.imageCache.get(DVTImages.PSS_ACTIVITY);
			}
			break;
		}

		return DVTImages.imageCache.get(DVTImages.PSS_EXEC_BLOCK);
	}

	@Override
	public String getSignature() {
		// Every kind produces the same "exec block <name>" signature.
		switch (kind) {
		case HEADER:
		case BODY:
		default:
			return new StringBuilder("exec block ").append(getName()).toString();
		}
	}

	@Override
	public String getScopeName() {
		return null;
	}

}
