/*
 * Reports calls to value-returning functions whose result is dropped, while assignments and void
 * casts pass. runCheck walks the whole reflection project once with a Visitor. For each resolved
 * identifier, the visitor filters out non-functions, waived paths, skipped names and, optionally,
 * system functions. It adds a hit when the occurrence carries the statement qualifier and the
 * return type is not void. rand_mode and constraint_mode follow their own rule based on their
 * arguments. When analyzeTypeParameterAccess is set, unresolved identifiers are re-resolved on a
 * copy via a type parameter's default specialization and, if fully resolved, fed back through the
 * same visitor.
 */
package ro.evvono.vlogdt.linter.svtb;

import it.unimi.dsi.fastutil.objects.Object2ObjectMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.BuildCancelException;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidQualifierCache;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameter;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterRequired;
import ro.evvono.vlogdt.linter.base.annotations.CheckParameterType;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.ConfigInfo;
import ro.evvono.vlogdt.model.reflection.DataType;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfTypesResolver;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedFunction;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

/**
 * Function call return values cannot be disregarded without cast to void.
 */
@CheckVersion("3.1")
@CheckID("SVTB.12.2.7")
@CheckName("SVTB.12.2.7")
@CheckLabel(labels = { RuleLabel.METHOD, RuleLabel.RETURN, RuleLabel.CAST })
@CheckTitle("Function calls that return values cannot be disregarded without cast to void")
@CheckDescription("A call to a function that returns a value must assign the value."
		+ "\n" + "If the value is not needed by the user then said user must cast the return value to void."
		+ "\n" + "Example:"
		+ "\n" + "function bit myfunc;"
		+ "\n" + "   return(1'b1);"
		+ "\n" + "endfunction: myfunc"
		+ "\n" + "..."
		+ "\n" + "myfunc(); // illegal - doesn't use the return value"
		+ "\n" + "void'(myfunc()); // legal - casts away the return value"
		+ "\n" + "mybit = myfunc(); // legal - assigns the return value"
		+ "\n"
		+ "\n" + "Check supports pre-waiving." )
public class Check_SVTB_12_2_7 extends OVMComplianceCheck {

	// When false, identifiers whose element is null are ignored outright; when true they go
	// through the type-parameter re-resolution in checkHid.
	@CheckParameter(name="analyzeTypeParameterAccess", description="When true, functions with type param accesses "
			+ "are also analyzed.", defaultValue="false",
			required=CheckParameterRequired.OPTIONAL, type=CheckParameterType.BOOLEAN)
	private boolean analyzeTypeParameterAccess;
	
	// Compared with each function's getFullName() result, so an entry only skips a function when
	// it equals that full name exactly.
	@CheckParameter(name="skipMethodNames",description="Specified methods will be skipped from checking.", defaultValue="",
			required=CheckParameterRequired.OPTIONAL, type=CheckParameterType.CSL_STRING)
	private Set<String> skipMethodNames;

	// Covers both predefined functions and those for which isUserDefinedSystemFunction() returns
	// true.
	@CheckParameter(name="skipSystemFunctions",description="When true, system functions and methods declared under +dvt_define will be skipped"
			+ " from checking.", defaultValue="false",
			required=CheckParameterRequired.OPTIONAL, type=CheckParameterType.BOOLEAN)
	private boolean skipSystemFunctions;
	
	private class Visitor extends RfHidVisitor{
		
		/**
		 * Kept so the cancellation handler can report against this check; inside Visitor, this
		 * refers to the visitor, not the check.
		 */
		private OVMComplianceCheck check;
		
		public Visitor(OVMComplianceCheck check){
			this.check=check;
		}
		
		@Override
		public boolean visit(IHidObject object) {
			// Assumes every visited object is an RfHid; any other object would make the cast
			// throw.
			return checkHid((RfHid) object);
		}

		public boolean checkHid(final RfHid id) {
			IRfNamedElement e=id.getElement();
			/*
			 * Semantic model error.
			 */
			if(e==null){
				// With the parameter off, an unresolved identifier ends here and is never
				// reported.
				if(!analyzeTypeParameterAccess)
					return true;
				/*
				 * Check for a tick that appeared on top of a type parameter access like:
				 * {@code E::some_static_method'(...);
				 */
				HidAccess idAccess=id.getParentAccess();
				if(idAccess==null)
					return true;
				// The identifier left of this access is the candidate type parameter, e.g. E in
				// E::some_static_method.
				RfHid parentHid=(RfHid) idAccess.getParentHid();
				if(parentHid==null)
					return true;
				IRfNamedElement parentElem=parentHid.getElement();
				if(parentElem==null)
					return true;
				// see if the previous element is a type parameter field
				IRfNamedElement typeParamField=null;
				if(parentElem instanceof RfField && ((RfField)parentElem).isTypeParameter()){
					typeParamField=parentElem;
				}
				// or an associated type with the last accesor being previously identified as a type parameter 
				else if(parentElem instanceof RfAssociatedType){
					// For an associated type, the element tested is what
					// getAssociatedTypeNoLastLevelParams returns; it must itself be a
					// type-parameter field to go on.
					typeParamField=((RfAssociatedType)parentElem).getAssociatedTypeNoLastLevelParams();
				}
				if(typeParamField instanceof RfField && ((RfField)typeParamField).isTypeParameter()){
					// holder is cast to RfHidHolder; its scope is where the copy is resolved.
					IRfNamedElement scope=((RfHidHolder)holder).getScope();
					// try to get the default specialized type
					IRfNamedElement resolutionType=scope;
					// Inside a class, resolution uses the class's default specialization; outside
					// any class the scope itself is used.
					RfClass cl=scope.getEnclosingScope(RfClass.class);
					if(cl!=null)
						resolutionType=cl.getDefaultSpecialization(null);
					// try to resolve the new accessing trailer (the task call)
					RfHid temp=(RfHid)id.getAncestorHid().deepCopy();
					ConfigInfo cfg = new ConfigInfo(false, project.getRfProject(), null, true, null);
					try{
						temp.resolve(
								cfg,
								(Object2ObjectMap) new Object2ObjectOpenHashMap(), 
								scope, scope,
								parserPath, RfTypesResolver.forProject(resolutionType,project.getRfProject(),6), null, (byte) 3, true, false);
					}catch(BuildCancelException buildCancel){
				    	project.notifyCheckException(this.check,buildCancel);
				    	DVTLogger.INSTANCE.logError(buildCancel);
				    }
					// One-element array so the anonymous visitor can clear the flag; locals
					// captured by an inner class must be effectively final.
					final boolean[] allResolved={true};
					temp.visitHidObject(project.getRfProject(), new RfHidVisitor(){
						@Override
						public boolean visit(IHidObject object) {
							return checkResolved((RfHid)object);
						}
						private boolean checkResolved(RfHid id){
							// Any unresolved identifier in the copy clears the flag, which blocks
							// the revisit below.
							if(!HidUtils.isResolved(id)){
								allResolved[0]=false;
								return false;
							}
							return true;
						}
						
					});
					// recall myself with the newly resolved elements
					if(allResolved[0])
						temp.visitHidObject(project.getRfProject(), this);
				}
				return true;
			}
			if(!(e instanceof RfFunction))
				return true;
			checkTimeout();
			if(isPrewaivedPath(parserPath)){
				return true;
			}
			// Name filtering runs only after the element is known to be a function and its path is
			// not waived.
			if(skipMethodNames.contains(((RfFunction)e).getFullName())){
				return true;
			}
			// Predefined and user-defined system functions are skipped only when
			// skipSystemFunctions is true.
			if(skipSystemFunctions && (e.isPredefined() || ((RfFunction)e).isUserDefinedSystemFunction())){				
				return true;
			}
			/*
			 * Fallback to specific processing
			 */
			// Handle <code>rand_mode()</code> and <code>constraint_mode()</code>
			if(e instanceof RfPredefinedFunction && ("rand_mode".equals(e.getName())||"constraint_mode".equals(e.getName())))
			{
				List<MethodCall> allCalls = MethodCallUtils.getMethodCalls(id);
				for(MethodCall call:allCalls){
					if(call.occurrence.hasQualifier(HidQualifierCache.STATEMENT_QUALIFIER)
							&& (call.argumentValuesMapRaw==null
							|| call.argumentValuesMapRaw.isEmpty())){
						addHit(parserPath,call.occurrence,
								"Function call '"+((RfNamedElement)e).getName()+"()' return value is not assigned or casted to void!");
					}
				}
				
				// The generic return-type test below is never reached for these two names,
				// whatever the outcome above.
				return true;
			}
			RfFunction f=(RfFunction)e;
			// Tasks and constructors are skipped before the return type is read.
			if(f.isTask()||f.isConstructor())
				return true;
			DataType returnType=f.getDataType();
			// A missing return type, or one whose type text is "void", ends the test without a
			// hit.
			if(returnType==null || "void".equals(returnType.getType()))
				return true;
			HidOccurrence occ=id.getOccurrence();
			if(occ==null)
				return true;
			// Only an occurrence marked with STATEMENT_QUALIFIER is reported; a call without it
			// passes whatever its return type.
			if(!occ.hasQualifier(HidQualifierCache.STATEMENT_QUALIFIER))
				return true;
			addHit(parserPath,occ,
					"Function call '"+((RfNamedElement)f).getName()+"()' return value is not assigned or casted to void!");
			return true;
		}		
	}
	
	public Check_SVTB_12_2_7(final OVMProject project, final OVMComplianceCategory category) {
		super(project, category);
	}

	@Override
	public void runCheck() {
		// The visit starts at the project root and passes the RfProject as context, so one walk
		// covers every identifier in the project.
		project.getRfProject().visitHidObject(project.getRfProject(), new Visitor(this));
	}

	// Waivers are looked up per parser path for this check, so a waived path suppresses every hit
	// that checkHid would add for it.
	private boolean isPrewaivedPath(final ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
