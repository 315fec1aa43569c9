/*
 * Collects HidOperator objects during a holder traversal, keeping those whose qualifier mask or
 * operator type matches a filter fixed at construction. visit reads the scope and parser path last
 * stored by setHolder and setParserPath, so these must be set before the operators they apply to
 * are visited. Each match goes to visitHit, which subclasses can override to act on the hit or to
 * stop the run. getObjects returns the list gathered so far.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTIdentityArrayList;

public class HidOperatorVisitor implements IHidVisitor<HidOperator> {

	private List<IHidOperator> operators = new DVTIdentityArrayList<IHidOperator>();
	private int operatorType;
	private long qualifierBits;
	private boolean allowEncrypted;
	private Set<ParserPath> parserPaths;
	protected ParserPath parserPath;
	protected IRfNamedElement scope;

	public HidOperatorVisitor(int operatorType, boolean allowEncrypted) {
		// No qualifier filter is given, so qualifierBits stays 0 and only operatorType selects
		// matches; an operatorType of 0 makes visit match nothing.
		this(null, null, allowEncrypted);
		this.operatorType = operatorType;
	}

	public HidOperatorVisitor(HidOperatorQualifier[] qualifierFilter, boolean allowEncrypted) {
		this(qualifierFilter, null, allowEncrypted);
	}

	public HidOperatorVisitor(HidOperatorQualifier[] qualifierFilter, Set<ParserPath> parserPaths, boolean allowEncrypted) {
		this.parserPaths = parserPaths;
		this.allowEncrypted = allowEncrypted;
		if (qualifierFilter != null) {
			for (HidOperatorQualifier qualifier : qualifierFilter) {
				if(qualifier != null) {
					// OR-ing merges the qualifiers into one mask for hasOccurrence; e.g. values 1
					// and 4 give 5.
					qualifierBits |= qualifier.value(); 
				}
			}
		}
	}

	@Override
	public void setHolder(IHidHolder holder) {
		if(holder instanceof HidHolder)
			scope = ((HidHolder)holder).getScope();
	}

	@Override
	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	}

	@Override
	public boolean enterEncryptedHolder() {
		return allowEncrypted;
	}

	@Override
	public boolean visit(HidOperator object) {
		// Operators under a path outside the allowed set are skipped, but the run continues; a
		// null set allows every path.
		if (parserPaths != null && !parserPaths.contains(parserPath))
			return true;
		// The qualifier test and the type test are alternatives, and a zero mask or a zero type
		// turns that test off.
		if (qualifierBits != 0 && object.hasOccurrence(qualifierBits)
				|| (operatorType != 0 && operatorType == object.getOperatorType()))
			if (!visitHit(object, scope))
				return false;
		return true;
	}

	/**
	 * @return False to interrupt visitor run
	 */
	public boolean visitHit(HidOperator hidOperator, IRfNamedElement scope) {
		operators.add(hidOperator);
		return true;
	}

	@NotNull
	public List<IHidOperator> getObjects() {
		return operators;
	}

	@Override
	public Class<HidOperator> getType() {
		return HidOperator.class;
	}

}
