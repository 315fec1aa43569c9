package ro.evvono.msdldt.model.reflection;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.graphics.Image;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.DVTImages;

/**
 * Exec block of a struct; the names "body" and "activity" are treated specially for duplicate
 * checks and the icon.
 */
public class RfExecBlock extends RfMembersContainer {

	public static final String ACTIVITY_NAME = "activity";

	public static final String BODY_NAME = "body";

	private ExecBlockKind kind = ExecBlockKind.BODY;

	public RfExecBlock(final String name) {
		super(name);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		RfExecBlock newField = null;
		newField = (RfExecBlock) super.clone();
		return newField;
	}

	@Override
	public String getKindName() {
		return null;
	}

	public boolean isActivityBlock() {
		return ACTIVITY_NAME.equals(getName());
	}

	/**
	 * Reports at most the relevant duplicates, and only for blocks directly inside a struct that
	 * has a kind; every earlier guard returns silently.
	 */
	@Override
	public void checkDuplicates(final RfProject rfProjectDef,
			final RfDefElement defInContext) {
		/*
		 * Check for duplicate exec blocks. Multiple blocks named "body" or
		 * "activity" are allowed only if in different components.
		 */

		// only exec blocks inside a struct with a kind are checked
		final RfDefElement defParent = defInContext.getParentDef();

		if (null == defParent) {
			return;
		}

		final RfNamedElement parentElement = defParent.getOwnNamedElement();

		if ((null == parentElement) || !(parentElement instanceof RfStruct)) {
			return;
		}
		final RfStruct compElem = (RfStruct) parentElement;
		if (null == compElem.getKind()) {
			return;
		}

		// check that the exec block is not duplicate
		final RfNamedElement execBlockElement = defInContext
				.getOwnNamedElement();
		if ((null == execBlockElement)
				|| !(execBlockElement instanceof RfExecBlock)) {
			return;
		}
		final RfExecBlock block = (RfExecBlock) execBlockElement;
		final ExecBlockKind kind = block.getKind();
		if (null == kind) {
			return;
		}

		// check "body" overlap
		if (kind == ExecBlockKind.BODY) {
			// For a BODY kind block, looks up the sibling with the other special name, so "body"
			// is checked against "activity" and vice versa.
			final RfNamedElement namedElem = parentElement.findChild(null,
					Collections.singleton(RfExecBlock.class),
					BODY_NAME.equals(block.getName()) ? ACTIVITY_NAME
							: BODY_NAME, null);
			if (namedElem != null) {
				final List<RfDefElement> duplicateList = namedElem
						.getDefinitions();
				if (duplicateList != null) {
					for (final RfDefElement duplicate : duplicateList) {
						// Only definitions sharing the same parent definition count as
						// overlapping.
						if (duplicate.getParentDef() != defInContext
								.getParentDef()) {
							continue;
						}
						final int thisOffset = defInContext.getStartOffset();
						// This is the end offset, start plus name length, e.g. start 120 with
						// "body" gives 124, not a length.
						final int thisLen = thisOffset
								+ getName().length();
						final int thisLine = defInContext.getStartLine();
						final ParserPath thisPath = defInContext.getParserPath();

						final int duplicateLine = duplicate.getStartLine();
						// Stops once the other definition starts after this one, so only the later
						// of the two gets the error.
						if (duplicateLine > thisLine) {
							break;
						}
						final ParserPath duplicatePath = duplicate.getParserPath();

						rfProjectDef.addSemanticError(
								1,
								getDuplicateMessage(), null, thisOffset,
								thisLen, null, thisLine, thisPath,
								getName(), duplicateLine, duplicatePath);

						// One error OK
						return;
					}
				}
			}
		}

		// check for multiple activity blocks
		if ((kind == ExecBlockKind.BODY)
				&& ACTIVITY_NAME.equals(block.getName())) {
			final List<RfDefElement> duplicateList = this
					.getDefinitions();
			// A single definition cannot be a duplicate.
			if (duplicateList.size() <= 1) {
				return;
			}
			for (final RfDefElement duplicate : duplicateList) {
				if (duplicate == defInContext) {
					// only definitions declared before the current one are reported
					break;
				}
				if (duplicate.getParentDef() != defInContext
						.getParentDef()) {
					continue;
				}
				final int thisOffset = defInContext.getStartOffset();
				final int thisLen = thisOffset
						+ getName().length();
				final int thisLine = defInContext.getStartLine();
				final ParserPath thisPath = defInContext.getParserPath();

				final int duplicateLine = duplicate.getStartLine();
				final ParserPath duplicatePath = duplicate.getParserPath();

				rfProjectDef.addSemanticError(
						1,
						getDuplicateMessage(), null, thisOffset,
						thisLen, null, thisLine, thisPath,
						getName(), duplicateLine, duplicatePath);
			}
		}
	}

	@Override
	public String getDuplicateMessage() {
		// The activity message omits {0} since the name is fixed.
		if (isActivityBlock()) {
			return "DUPLICATE_ACTIVITY_BLOCK: Duplicate activity block already declared\n    at line {1,number,#######} in {2}";
		} else {
			return "DUPLICATE_EXEC_BLOCK: Duplicate exec block ''{0}'' already declared\n    at line {1,number,#######} in {2}";
		}
	}

	public void setKind(final ExecBlockKind kind) {
		this.kind = kind;
	}

	public ExecBlockKind getKind() {
		return kind;
	}

	@Override
	public Image getImage() {
		// Only a BODY block named "activity" gets the activity icon; all others share the exec
		// block icon.
		switch (this.kind) {
		case BODY:
			if (this.isActivityBlock()) {
				return DVTImages.imageCache.get(DVTImages.PSS_ACTIVITY);
			}
			break;
		default:
		}
		return DVTImages.imageCache.get(DVTImages.PSS_EXEC_BLOCK);
	}

	@Override
	public String getSignature() {
		switch (this.kind) {
		default:
			return "exec block " + this.getName();
		}
	}

	@Override
	public String getContextType() {
		return null;
	}
}
