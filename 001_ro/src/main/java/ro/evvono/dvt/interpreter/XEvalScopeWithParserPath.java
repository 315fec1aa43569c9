package ro.evvono.dvt.interpreter;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluationGuardian;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.optimized.collections.ListContainer;
import ro.evvono.dvt.utils.BitVectorContext;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Adds an optional parser path used to describe the location of the scope.
 * <p>
 * Sequential block scope that carries a parser path used for location descriptions.
 */
public abstract class XEvalScopeWithParserPath extends XSeqBlockEvalScope {

	/**
	 * Optional parser path value of the scope
	 */
	protected ParserPath parserPath;

	protected XEvalScopeWithParserPath(IHidOperator operator, IHidEvaluator evaluator, BitVectorContext context, IHidEvaluationGuardian guardian, ListContainer<IHidObject> statements) {
		super(operator, evaluator, context, guardian, statements);
	}

	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	}

	public ParserPath getParserPath2() {
		return parserPath;
	}

	/**
	 * Describes a potential path name or label for the current context
	 * 
	 * @return the user friendly description of the current context's label
	 */
	public String getElementLabel() {
		if (evaluator == null)
			return "[unknown]";

		// Each missing piece falls back to a fixed placeholder label instead of failing.
		IRfNamedElement namedElement = evaluator.getNamedElement();
		if (namedElement == null) {
			return "[unknown]";
		}

		if (namedElement.isInsideEncrypted())
			return "<encrypted element>";

		if (namedElement.isAnonymous())
			return "[block]";

		// Value holders give a qualified name from their own element, checked again for
		// encryption.
		if (evaluator instanceof XValueHolder) {
			XNamedElement xElement = ((XValueHolder) evaluator).getXElement();
			if (xElement.isInsideEncrypted())
				return "<encrypted element>";
			return xElement.getQualifiedNameFlags(7);
		}
		return namedElement.getFullNameLabel();
	}

	/**
	 * Describes the location in DVT, which can also be used for navigation
	 * 
	 * @param line
	 *            optional parameter when the line number is explicitly specified
	 * @param tokenPath
	 *            the optional parser path which specifies the line number
	 * @return the user friendly description of the current context's evaluation
	 */
	@Override
	public String describeLocation(int line, ParserPath tokenPath) {
		// An explicit token path wins over the scope's own path; with neither, "[N/A]" is shown.
		String label = tokenPath != null ? tokenPath.toString() : parserPath != null ? parserPath.toString() : "[N/A]";
		// A negative line means none was given, so the scope's current line number is used.
		return DVTStringUtil.concat(getElementLabel(), " at line ", line > -1 ? line : lineNumber, " in ", label);
	}

    public ParserPath getParserPath()
    {
        return this.parserPath;
    }
}
