/*
 * Frame evaluation scope for an always block that returns the same block object each time it is
 * asked for its next object. The block is therefore evaluated again and again until the inherited
 * ended flag is set.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.utils.BitVectorContext;

public class XAlwaysBlockEvalScope extends XFrameBlockEvalScope {
	private IHidObject alwaysBlock;

	public XAlwaysBlockEvalScope(IHidOperator parent, IHidEvaluator eval, BitVectorContext bvCtx, IHidEvaluationGuardian guardian, IHidObject alwaysBlock, 
			ParserPath pp, String frame, boolean active) {
		super(parent, eval, bvCtx, guardian, alwaysBlock, pp, frame, active);
		
		// Kept so nextObject can hand back the block without advancing; a null block ends
		// iteration at once.
		this.alwaysBlock = alwaysBlock;
	}

	@Override
	protected IHidObject nextObject() {

		if (ended)
			return null;

		return alwaysBlock;
	}

}
