/*
 * Scope for a named frame block of objects: it keeps the parser path, reports frameName as its
 * display name and exposes a flagged marker. At construction it takes its line number from the
 * first object, or from null when there is no object list, and passes it to the guardian.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;

public class XFrameBlockEvalScope extends XEvalScopeWithParserPath {

	private String frameName;
	private boolean flagged;

	public XFrameBlockEvalScope(IHidOperator operator, IHidEvaluator evaluator, BitVectorContext context,
			IHidEvaluationGuardian guardian, ListContainer<IHidObject> objects, ParserPath parserPath, String frameName,
			boolean flagged) {
		super(operator, evaluator, context, guardian, objects);
		this.parserPath = parserPath;
		this.frameName = frameName;
		this.flagged = flagged;

		this.lineNumber = XUtils.getObjectLine(objects == null ? null : objects.get(0));
		// The guardian's line number is updated as soon as the scope is created, before any object
		// is evaluated.
		guardian.setLineNumber(lineNumber);
	}

	@Override
	public String getDisplayName() {
		return frameName;
	}

	public boolean isFlagged() {
		return flagged;
	}

}
