/*
 * Holds the parameter values and hierarchy paths under which widths are evaluated when connections
 * are checked, and builds hid evaluators from those values. Instances come only from the static
 * factories, because the constructor is private. ofPortConnection pairs the values and path of one
 * design with those of the other side of the connection, while ofCommon and ofManager keep a
 * single container and a collection of paths. Accessors that take a lastScope flag or a scope pick
 * one side of that pair, or the sole container for the common kind. copy gives a shallow duplicate
 * that shares the same containers and paths.
 */
package ro.evvono.dvt.elaboration.model;

import java.util.Collection;
import java.util.Collections;
import java.util.StringJoiner;

import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;

/**
 * This context associated with a port/pin when checking the width equality between connections 
 * 
 */
public abstract class ELWidthCheckContext {

	/**
	 * Two-sided context: paramValues and path belong to the design element, and otherValues and
	 * otherPath belong to the other end of the connection.
	 */
	private static class ELPortConnectionWidthCheckContext extends ELWidthCheckContext {
		private IRfDesignElement design;
		private ElementPath path;
		private ElementPath otherPath;
		private ELParamValues otherValues;
		
		private ELPortConnectionWidthCheckContext(ELParamValues paramValues, ElementPath path, IRfDesignElement design, ELParamValues opv, ElementPath opath, ELManager manager) {
			super(manager);
			this.design = design;
			this.paramValues = paramValues;
			this.path = path;
			otherValues = opv;
			otherPath   = opath;
		}

		/**
		 * Leaves every field null; only duplicate uses it, and it fills the fields in directly.
		 */
		public ELPortConnectionWidthCheckContext(ELManager manager) {
			super(manager);
		}

		@Override
		public IHidEvaluator getEvaluator(IRfNamedElement contextElement, boolean lastScope) {
			// lastScope true selects the design side and false selects the other side, the same
			// choice getPath(boolean) and getValueContainer make.
			if (lastScope)
				return paramValues.createHidEvaluator(contextElement, path, manager);
			return otherValues.createHidEvaluator(contextElement, otherPath, manager);
		}
		
		@Override
		public IHidEvaluator getEvaluator(IRfNamedElement contextElement) {
			IRfDesignElement designElement = getDesignElement();
			
			// Any context element other than the design, including null, gets the other side's
			// values and path.
			if (designElement.equals(contextElement))
				return paramValues.createHidEvaluator(contextElement, path, manager);
			return otherValues.createHidEvaluator(contextElement, otherPath, manager);	
		}
		
		@Override
		public ELParamValues getParamValues(IRfScopeElement scope) {
			IRfDesignElement designElement = getDesignElement();
			
			if (designElement.equals(scope))
				return paramValues;
			
			return otherValues;
		}
		
		
		/**
		 * Shallow: the copy refers to the same value containers and paths as this context rather
		 * than to copies of them.
		 */
		public ELWidthCheckContext.ELPortConnectionWidthCheckContext duplicate() {
			ELWidthCheckContext.ELPortConnectionWidthCheckContext context = new ELWidthCheckContext.ELPortConnectionWidthCheckContext(manager);
			context.design = design;
			context.path = path;
			context.paramValues = paramValues;
			context.otherPath = otherPath;
			context.otherValues = otherValues;
			return context;
		}
		
		@Override
		public ELWidthCheckContext copy() {
			return duplicate();
		}
		
		@Override
		public String describePaths() {
			// Only the other side's path is described, and an empty string is returned when it is
			// missing, since the result is declared not null.
			return otherPath != null ? otherPath.toString() : "";
		}
		
		@Override
		public ElementPath getPath(IRfScopeElement scope) {
			IRfDesignElement designElement = getDesignElement();
			
			if (designElement.equals(scope))
				return path;
			
			return otherPath;
		}
		
		@Override
		public ElementPath getPath(boolean lastScope) {
			if (lastScope)
				return path;
			
			return otherPath;
		}

		@Override
		public ELParamValues getValueContainer(boolean lastScope) {
			return lastScope ? paramValues : otherValues;
		}


		@Override
		public IRfDesignElement getDesignElement() {
			return design;
		}
	}
	
	private static class ELCommonWidthCheckContext extends ELWidthCheckContext {
		private Collection<ElementPath> paths;
		private ElementPath firstPath;
		
		/**
		 * Null arguments are replaced by the empty case-sensitive container and an empty list.
		 * With no paths, firstPath stays null, so a context from ofManager builds evaluators with
		 * a null hierarchy path.
		 */
		private ELCommonWidthCheckContext(ELParamValues pv, Collection<ElementPath> paths, ELManager manager) {
			super(manager);
			paramValues = pv != null ? pv : ELParamValues.EMPTY_CASE_SENSITIVE;
			this.paths = paths != null ? paths : Collections.emptyList();
			firstPath  = this.paths.isEmpty() ? null : this.paths.iterator().next();
		}

		public ELCommonWidthCheckContext(ELManager manager) {
			super(manager);
		}
		
		@Override
		public IHidEvaluator getEvaluator(IRfNamedElement contextElement, boolean lastScope) {
			// lastScope is ignored: one container and the first path serve every request.
			return paramValues.createHidEvaluator(contextElement, firstPath, manager);
		}
		
		@Override
		public IHidEvaluator getEvaluator(IRfNamedElement contextElement) {
			return paramValues.createHidEvaluator(contextElement, firstPath, manager);
		}
		
		public ELWidthCheckContext.ELCommonWidthCheckContext duplicate() {
			ELWidthCheckContext.ELCommonWidthCheckContext context = new ELWidthCheckContext.ELCommonWidthCheckContext(manager);
			context.paramValues = paramValues;
			context.paths       = paths;
			context.firstPath   = firstPath;
			return context;
		}
		
		@Override
		public ELWidthCheckContext copy() {
			return duplicate();
		}
		
		@Override
		public String describePaths() {
			// Joins all paths with commas, so two paths give "p1,p2" and no paths give an empty
			// string.
			StringJoiner sj = new StringJoiner(",");
			for (ElementPath path : paths)
				sj.add(path.toString());
			return sj.toString();
		}
		
		
		@Override
		public ElementPath getPath(IRfScopeElement scope) {
			return firstPath;
		}
		
		@Override
		public ElementPath getPath(boolean lastScope) {
			return firstPath;
		}
	}
	
	/**
	 * Set only through swapFlag. duplicate does not copy it, so every copy starts with the flag
	 * false.
	 */
	private boolean flag;
	protected ELParamValues paramValues;
	protected ELManager manager;
	
	private ELWidthCheckContext(ELManager manager) {
		this.manager = manager;
	}
	
	public ELManager getManager() {
		return manager;
	}
	
	@NotNull
	public abstract String describePaths();
	
	public abstract ElementPath getPath(boolean lastScope);
	public abstract ElementPath getPath(IRfScopeElement scope);
	public abstract IHidEvaluator      getEvaluator (IRfNamedElement contextElement, boolean lastScope);
	public abstract IHidEvaluator      getEvaluator (IRfNamedElement contextElement);
	
	
	public abstract ELWidthCheckContext copy();
	
	public static ELWidthCheckContext ofPortConnection(
			ELParamValues pv, ElementPath path, IRfDesignElement design, ELParamValues ovalues, ElementPath opath, 
			ELManager elManager) {
		return new ELPortConnectionWidthCheckContext(pv, path, design, ovalues, opath, elManager);
	}
	
	public static ELWidthCheckContext ofCommon(ELParamValues pvs, Collection<ElementPath> paths, ELManager elManager) {
		return new ELCommonWidthCheckContext(pvs, paths, elManager);
	}
	
	public static ELWidthCheckContext ofManager(ELManager elManager) {
		return ofCommon(ELParamValues.EMPTY_CASE_SENSITIVE, null, elManager);
	}
	
	/**
	 * Only the port connection kind names a design; the common kind returns null here.
	 */
	public IRfDesignElement getDesignElement() {
		return null;
	}
	
	public ELParamValues getParamValues(IRfScopeElement scope) {
		return paramValues;
	}

	/**
	 * The values of the last scope, or of the other side when lastScope is false (as getPath);
	 * contexts with one container return it for both.
	 */
	public ELParamValues getValueContainer(boolean lastScope) {
		return paramValues;
	}
	
	/**
	 * Returns the previous value, so a caller can set the flag for a nested step and restore it
	 * afterwards.
	 */
	public boolean swapFlag(boolean value) {
		boolean oldValue = flag;
		flag = value;
		return oldValue;
	}
	
	public boolean isFlag() {
		return flag;
	}
}
