/*
 * Wraps a parsed covergroup declaration, either inline or instance, with its id node and source
 * position. apply evaluates the covergroup expression in the given instance scope. toString
 * renders the kind, the id text and the expression.
 */
package ro.evvono.pssdt.model.reflection.elaboration;

import antlr.collections.AST;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.pssdt.model.reflection.elaboration.CoverageExpression.InlineCovergroup;
import ro.evvono.pssdt.model.reflection.elaboration.CoverageExpression.InstanceCovergroup;
import ro.evvono.pssdt.model.reflection.elaboration.util.Utils;

public abstract class CoverageDescriptor {

	public static class InlineCoverageDescriptor extends CoverageDescriptor {
		
		private AST id;
		private InlineCovergroup expr;
		
		public InlineCoverageDescriptor(AST id, InlineCovergroup expr, int line, ParserPath parserPath) {
			super(line, parserPath);
			
			this.id = id;
			this.expr = expr;
		}

		@Override
		public String toString() {
			// For an id with text "cg" this gives "inline covergroup cg " followed by the
			// expression rendered with toString(false).
			return Utils.append("inline covergroup ", id.getText(), " ", expr.toString(false));
		}
		
		@Override
		public void apply(Scenario scenario, InstancesContainer currentInstanceScope) {
			// Evaluation is delegated to the covergroup expression, with this descriptor adding no
			// state of its own.
			expr.evaluate(scenario, currentInstanceScope);
		}
	}

	public static class InstanceCoverageDescriptor extends CoverageDescriptor {
		
		private AST id;
		private InstanceCovergroup expr;
		
		public InstanceCoverageDescriptor(AST id, InstanceCovergroup expr, int line, ParserPath parserPath) {
			super(line, parserPath);
			
			this.id = id;
			this.expr = expr;
		}

		@Override
		public String toString() {
			return Utils.append("instance covergroup ", id.getText(), " ", expr.toString(false));
		}
		
		@Override
		public void apply(Scenario scenario, InstancesContainer currentInstanceScope) {
			expr.evaluate(scenario, currentInstanceScope);
		}
	}
	
	/**
	 * Source line and parser path of the declaration, set once by the constructor.
	 */
	private int line;
	private ParserPath parserPath;
	
	protected CoverageDescriptor(int line, ParserPath parserPath) {
		this.line = line;
		this.parserPath = parserPath;
	}

	public int getLine() {
		return line;
	}

	public ParserPath getParserPath() {
		return parserPath;
	}

	public abstract void apply(Scenario scenario, InstancesContainer currentInstanceScope);
}
