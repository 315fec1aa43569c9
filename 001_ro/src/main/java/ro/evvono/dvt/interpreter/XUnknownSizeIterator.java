package ro.evvono.dvt.interpreter;

import java.util.List;

import ro.evvono.dvt.elaboration.ELUtils;
import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.utils.BitVectorContext;

/**
 * Calculate an unknown sized number of values that are
 * added to a specific hierarchy {@link Hid}s.
 */
public abstract class XUnknownSizeIterator implements IXIterator {
	/** The objects. */
	private final List<IHidObject> objects;
	
	/** The evaluator. */
	private final IHidEvaluator evaluator;
	
	/** The guardian. */
	private final IHidEvaluationGuardian guardian;
	
	/** The context. */
	private final BitVectorContext context;
	
	/** The done. */
	private boolean done;
	
	/**
	 * Construct a new iterator.
	 *
	 * @param objects
	 * 			the objects that will be added to a hierarchy {@link Hid}.
	 * @param evaluator
	 * 			the evaluator.
	 * @param guardian
	 * 			the guardian.
	 * @param context
	 * 			the context.
	 */
	protected XUnknownSizeIterator(final List<IHidObject> objects, final IHidEvaluator evaluator, final IHidEvaluationGuardian guardian,
			final BitVectorContext context) {
		this.objects = objects;
		this.evaluator = evaluator;
		this.guardian = guardian;
		this.context = context;
	}
	
	/**
	 * Value of.
	 *
	 * @param object
	 * 			the object.
	 * @return the retrieved value.
	 */
	protected abstract IELParamValue valueOf(IHidObject object);
	
	/**
	 * Performs a batch of copies at the end of the first iteration.
	 * 
	 * @return true if the iterator is finished.
	 * 			false otherwise.
	 */
	@Override
	public final boolean advance() {
		// All copies run on the first call only; every later call just reports done.
		if (!done) {
			for (int i = 0; i < objects.size(); i++) {
				final IHidObject object = objects.get(i);
				
				// The object is evaluated to its target value, then that target is assigned the
				// value the subclass supplies for the same object.
				XUtils.getScopeValue(ELUtils.evaluateHidObject(object, evaluator, context, guardian))
						.applyValue(valueOf(object), guardian);
			}
			done = true;
		}
		return done;
	}
}
