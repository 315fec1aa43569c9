/*
 * A Hid that evaluates to a fixed value captured at construction, keeps a reference to a
 * ForceValue, and is marked as Verilog.
 */
package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.elaboration.model.ELParamValueScope;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.utils.BitVectorContext;

class UReleaseHid extends Hid {
		private static final long serialVersionUID = 1L;
		private final IELParamValue releaseValue;
		final XValueHolderFactory.ForceValue forceValue;

		UReleaseHid(XValueHolderFactory.ForceValue forceValue, String name, IRfNamedElement element, int lineStart, int lineEnd, long id,
				IELParamValue releaseValue) {
			super(name, element, lineStart, lineEnd, id);
			this.forceValue = forceValue;
			this.releaseValue = releaseValue;
		}

		@Override
		public ELParamValueScope evaluate(IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian) {
			// Context, evaluator and guardian are ignored; every evaluation yields the same
			// releaseValue given to the constructor.
			return ELParamValueScope.of(releaseValue);
		}

		@Override
		public LanguageKind getLanguageKind() {
			 // Fixed to Verilog whatever the element's language.
			 return LanguageKind.VLOG;
		}
	}
