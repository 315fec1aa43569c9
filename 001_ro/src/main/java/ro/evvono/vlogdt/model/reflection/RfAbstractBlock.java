package ro.evvono.vlogdt.model.reflection;

import java.util.Iterator;
import java.util.List;

import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement.BlockQualifier;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.IHid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.vlogdt.model.reflection.semantic.extension.IRfHidOperatorLayer;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

/**
 * Abstracts over blocks which may contain a list of statements, but also contains a list of members also. For
 * instance: 'if' block, 'for' block and foreach block may contain members also.
 */
public abstract class RfAbstractBlock extends RfMembersHolder {
	/**
	 * Bit mask of BlockQualifier values
	 */
	protected long blockQualifiers;

	/**
	 * Contains if, foreach, for, while and case statement expressions
	 */
	protected String expression;

	/**
	 * Cached genvar hid of a 'for' block
	 */
	private transient IHid genvarHidCache;

	private static final long serialVersionUID = 2L;

	protected RfAbstractBlock(String a_name, boolean p_anonymous, long a_qualifier, String a_expression) {
		super(a_name, p_anonymous);
		this.blockQualifiers = a_qualifier;
		this.expression = a_expression;
	}

	@Override
	public void removeDef(IncrementalDeltaContainer delta, RfDefElement def) {
		super.removeDef(delta, def);
		// A cached genvar hid may come from a declaration that was just removed, so it is dropped
		// and rebuilt on the next getGenvarHid call.
		this.genvarHidCache = null;
	}

	@Override
	public String getContextType() {
		return "ro.evvono.vlogdt.templates.contextType.action";
	}

	/***
	 * 
	 * @param a_qualifier - a BlockQualifier
	 * @return yes/no
	 */
	public boolean hasBlockQualifier(BlockQualifier a_qualifier) {
		// A null qualifier asks whether the block has no qualifier at all, not whether some bit is
		// set.
		if (a_qualifier == null) {
			return (blockQualifiers == 0) ? true : false;
		} else {
			// True if any bit of the qualifier is set, so a combined mask matches when any one of
			// its members is present.
			return ((blockQualifiers & a_qualifier.value()) != 0) ? true : false;
		}
	}

	public boolean hasBlockQualifier(long a_qualifier) {
		// Zero plays the role of null in the other overload: it asks whether the block has no
		// qualifiers.
		if (a_qualifier == 0) {
			return (blockQualifiers == 0) ? true : false;
		} else {
			return (((blockQualifiers & a_qualifier) != 0) ? true : false);
		}
	}

	public void addBlockQualifier(long a_qualifier) {
		// Qualifiers only accumulate; no method here clears a bit once it is set.
		blockQualifiers |= a_qualifier;
	}

	/***
	 * 
	 * @return the block qualifier
	 */
	public long getBlockQualifiers() {
		return blockQualifiers;
	}

	/**
	 * Sets the expression.
	 * 
	 * @param expr
	 */
	public void setExpression(String expr) {
		this.expression = expr;
	}

	/**
	 * Return the case/if/ expression
	 */
	public String getExpression() {
		return expression;
	}

	public boolean isFor() {
		if ((blockQualifiers & BlockQualifier.FOR.value()) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/***
	 * 
	 * @return yes/no
	 */
	public boolean isCase() {
		// The four values are summed into one mask, which works only while each qualifier is a
		// distinct single bit.
		if ((blockQualifiers & (BlockQualifier.CASE.value() +
				BlockQualifier.CASEX.value() +
				BlockQualifier.CASEZ.value() +
				BlockQualifier.RANDCASE.value())) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @return yes/no
	 */
	public boolean isRandCase() {
		if ((blockQualifiers & BlockQualifier.RANDCASE.value()) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/***
	 * 
	 * @return yes/no
	 */
	public boolean isCaseItem() {
		if ((blockQualifiers & (BlockQualifier.CASE_ITEM.value() +
				BlockQualifier.RANDCASE_ITEM.value())) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/***
	 * 
	 * @return yes/no
	 */
	public boolean isIf() {
		if ((blockQualifiers & BlockQualifier.IF.value()) != 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isElse() {
		if ((blockQualifiers & BlockQualifier.ELSE.value()) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/***
	 * 
	 * @return yes/no
	 */
	public boolean isElsIf() {
		if ((blockQualifiers & BlockQualifier.ELSIF.value()) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/***
	 * 
	 * @return yes/no
	 */
	public boolean isConditional() {
		if ((blockQualifiers & (BlockQualifier.IF.value() + BlockQualifier.ELSE.value() + BlockQualifier.ELSIF.value()))
				!= 0) {
			return true;
		} else {
			return false;
		}
	}

	/***
	 * 
	 * @return yes/no
	 */
	public boolean isConditionalWithExpression() {
		// Else is left out because an else branch carries no condition expression.
		if ((blockQualifiers & (BlockQualifier.IF.value() + BlockQualifier.ELSIF.value())) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/***
	 * 
	 * @return yes/no
	 */
	public boolean hasBeginEnd() {
		if ((blockQualifiers & BlockQualifier.BEGIN_END.value()) != 0) {
			return true;
		} else {
			return false;
		}
	}

	/***
	 * 
	 * @return yes/no
	 */
	public boolean isSimpleBeginEnd() {
		// True only when BEGIN_END is the sole qualifier; any other bit alongside it makes the
		// difference nonzero.
		if ((blockQualifiers - BlockQualifier.BEGIN_END.value()) == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * @return yes/no
	 */
	public boolean isAnalog() {
		if ((blockQualifiers & BlockQualifier.IS_ANALOG.value()) != 0) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Overrides the behavior of the superior class, in order to eliminate the members which have no declaration or
	 * are declared after the offset, then adds the matching variables of the enclosing scope.
	 *
	 * @param a_offset - offset
	 * @param a_prefix - prefix
	 * @param a_featuresBitMask - a bit mask to filter elements.
	 */
	@Override
	public List<RfField> getVarsWithPrefix(int a_offset, String a_prefix, int a_featuresBitMask) {
		// The members come from the superclass; those without a declaration or declared after the
		// offset are then removed.
		List<RfField> mL = super.getVarsWithPrefix(a_offset, a_prefix, a_featuresBitMask);
		Iterator<RfField> mIt = mL.iterator();

		while (mIt.hasNext()) {
			RfField f = mIt.next();
			RfDefElement def = f.getDeclaration();
			// A variable declared later in the block is not visible at the offset, so it is
			// dropped.
			if ((def == null) || (def.getStartOffset() > a_offset)) {
				mIt.remove();
			}
		}

		// search the outer scope also
		RfNamedElement parent = getEnclosingScope(); // may be null, it can happen
		if (parent != null) {
			mL.addAll(parent.getVarsWithPrefix(a_offset, a_prefix, a_featuresBitMask));
		}
		return mL;
	}

	@Override
	public RfField getVarWithPrefix(int a_offset, String a_prefix, int a_featuresBitMask) {
		RfField mItem = super.getVarWithPrefix(a_offset, a_prefix, a_featuresBitMask);
		if (mItem != null) {
			RfDefElement def = mItem.getDeclaration();
			// A match declared after the offset is ignored and the search continues in the
			// enclosing scope.
			if ((def != null) && (def.getStartOffset() <= a_offset)) {
				return mItem;
			}
		}
		RfNamedElement parent = getEnclosingScope(); // may be null, it can happen
		if (parent == null) {
			return null;
		}
		return parent.getVarWithPrefix(a_offset, a_prefix, a_featuresBitMask);
	}

	/**
	 * Returns the variable assigned in the declaration of a 'for' loop header, or null for other
	 * blocks or when none is found.
	 */
	public IHid getGenvarHid() {
		if (!isFor()) {
			return null;
		}

		// Double-checked lazy init: the unsynchronized read skips the lock once the value is
		// cached, and the second check inside the lock stops two threads from both computing it.
		if (genvarHidCache != null) {
			return genvarHidCache;
		}
		synchronized (this) {
			if (genvarHidCache != null) {
				return genvarHidCache;
			}

			// Holder object lets the anonymous visitor hand its result back, since locals captured
			// by it must be final.
			final ELConstants.LoopGenerateIdentity holder = new ELConstants.LoopGenerateIdentity();

			RfHidHolder hidHolder = getHidHolder();
			if (hidHolder != null && !hidHolder.isHidObjectsEmpty()) {
				// stop at the first declaration assignment operator
				hidHolder.visitHidObject(null, new IHidVisitor() {
					@Override
					public boolean visit(IHidObject hidObject) {
						IRfHidOperatorLayer a_operator = (IRfHidOperatorLayer) hidObject;

						if (a_operator.hasOccurrence(HidQualifierCache.IS_DECLARATION_ASSIGN_QUALIFIER)) {
							holder.genvarOperator = a_operator;
							// Returning false stops the visit, so only the first declaration
							// assignment is used.
							return false;
						}

						return true;
					}

					@Override
					public Class<IRfHidOperatorLayer> getType() {
						return IRfHidOperatorLayer.class;
					}
				});
			}

			if (holder.genvarOperator instanceof RfHidOperator) {
				IHidObject lhValue = ((RfHidOperator) holder.genvarOperator).getLHValue();
				if (lhValue instanceof IHid) {
					// Only a hid left-hand value is cached; when nothing is found, null is
					// returned uncached and the lookup repeats on every call.
					genvarHidCache = ((IHid) lhValue);
					return genvarHidCache;
				}
			}

			return null;
		}
	}
}
