/*
 * Finds the type to give the implicit named implicitName by looking at operators that enclose the
 * range from rangeStart to rangeEnd. visit checks each such operator's left-hand value and then
 * its right-hand values. The first implicit with the matching name has its type resolved through
 * VlogQuickFixUtil, and the visit returns false. setHolder and setParserPath must run first,
 * because resolution reads the holder's scope and the path; getResolvedType then reports the
 * outcome.
 */
package ro.evvono.vlogdt.ui.editor.quickassist.util;

import java.util.Iterator;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.HidImplicit;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;
import ro.evvono.vlogdt.ui.editor.quickfix.quickfixes.TypeName;
import ro.evvono.vlogdt.ui.editor.quickfix.util.VlogQuickFixUtil;

public final class QuickAssistHidImplicitTypeVisitor implements
		IHidVisitor<IHidObject> {

	private int rangeStart;
	private int rangeEnd;
	private IHidHolder holder;
	private ParserPath parserPath;
	private RfProject project;
	private String typeName;
	private String typeDetail;
	private boolean useIntegerDefault;
	private String implicitName;

	public QuickAssistHidImplicitTypeVisitor(int rangeStart, int rangeEnd,
			RfProject project, String implicitName, boolean useIntegerDefault) {
		this.rangeStart = rangeStart;
		this.rangeEnd = rangeEnd;
		this.project = project;
		this.useIntegerDefault = useIntegerDefault;
		this.implicitName = implicitName;
	}

	@Override
	public boolean visit(IHidObject hidObject) {
		if (!(hidObject instanceof RfHidOperator)) {
			return true;
		}

		RfHidOperator operator = (RfHidOperator) hidObject;

		// Only operators whose boundaries contain the whole range are inspected, with both ends
		// inclusive; for example, boundaries 5 to 20 contain the range 8 to 12.
		if (operator.getOpenBoundary() <= rangeStart
				&& operator.getCloseBoundary() >= rangeEnd) {

			// A false from matchImplicit means the name was found, so that result is passed back
			// at once.
			if (!matchImplicit(operator.getLHValue())) {
				return false;
			}

			ListContainer rhValues = operator.getRHValues();
			// With no right-hand values, only the left-hand side can match.
			if (rhValues == null) {
				return true;
			}

			Iterator iterator = rhValues.iterator();
			while (iterator.hasNext()) {
				if (!matchImplicit((IHidObject) iterator.next())) {
					return false;
				}
			}
		}

		return true;
	}

	private boolean matchImplicit(IHidObject hidObject) {
		if (!(hidObject instanceof HidImplicit)) {
			return true;
		}

		// The caller's name is trimmed before comparison; the implicit's own name is not.
		if (implicitName.trim().equals(((RfHidImplicit) hidObject).getName())) {

			// The holder's scope is used only when the holder is a HidHolder; otherwise null is
			// passed in both places.
			TypeName tipName = VlogQuickFixUtil
					.getInstance().findImplicitType(RfTypesResolver.resolveTypes(
							holder instanceof HidHolder ? ((HidHolder) holder)
									.getScope() : null, project, 14), hidObject,
							holder instanceof HidHolder ? ((HidHolder) holder)
									.getScope() : null, parserPath, project);

			if (tipName == null) {
				// When no type is found, typeName becomes integer only if useIntegerDefault is
				// set, and typeDetail keeps its earlier value.
				if (useIntegerDefault)
					typeName = "integer"; //$NON-NLS-1$
			} else {
				typeName = tipName.getName();
				typeDetail = tipName.getRange();
			}

			return false;
		}

		return true;
	}

	@Override
	public Class<IHidObject> getType() {
		return IHidObject.class;
	}

	@Override
	public void setHolder(IHidHolder holder) {
		this.holder = holder;
	}

	@Override
	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	}

	/**
	 * Builds a new TypeName on each call; both fields are null if no match was found and no
	 * integer default applied.
	 */
	public TypeName getResolvedType() {
		return new TypeName(typeName, typeDetail);
	}
}
