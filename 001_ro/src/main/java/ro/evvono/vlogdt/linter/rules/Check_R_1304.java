/*
 * Checks that a register model uses explicit prediction, in two passes over the project. First, a
 * hid visitor flags each call to the library's versioned set_auto_predict method that passes the
 * implicit value '1', except calls outside a class or inside library classes. Then every subclass
 * of the project's env class is flagged if none of its fields has a class derived from the
 * versioned register predictor class. The call name is built into a field before the visitor runs,
 * because the visitor reads it. Waived file paths are skipped in both passes.
 */
package ro.evvono.vlogdt.linter.rules;

import ro.evvono.dvt.model.reflection.IRfFieldElement;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.MethodCall;
import ro.evvono.dvt.model.reflection.util.MethodCallUtils;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMComplianceCheck;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckLabel;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.base.annotations.CheckVersion;
import ro.evvono.vlogdt.linter.base.annotations.RuleLabel;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.linter.utils.OVMUtils;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHid;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidHolder;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidImplicit;
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidVisitor;

@CheckVersion("23.2.28")
@CheckID("R.1304")
@CheckName("R.1304")
@CheckLabel(labels = { RuleLabel.ARCHITECTURE, RuleLabel.REGISTER_MODEL, RuleLabel.VERIFICATION, RuleLabel.RAL})
@CheckTitle("Use explicit prediction in a register model")
@CheckDescription("It is recommended to use explicit prediction in a register model in order to keep mirror values synchronized with register values in the DUT.\n"
+	"This check flags using implicit prediction by calling 'set_auto_predict' with argument '1'.\n"
+	"Classes that extend from uvm_env and do not have a field of type uvm_reg_predictor or child of uvm_reg_predictor are also flagged.\n\n"
+	"Examples:\n"
+	"\n"
+	"class my_class extends uvm_env; // not allowed\n"
+	"  uvm_reg_block regmodel;\n"
+	"\n"
+	"  function void foo();\n"
+	"    regmodel.default_map.set_auto_predict(1); // not allowed\n"
+	"  endfunction\n"
+	"endclass\n"
+	"\n"
+	"class my_env extends uvm_env;\n"
+	"  uvm_reg_predictor predictor; // allowed\n"
+	"endclass\n\nCheck supports pre-waiving.")
public class Check_R_1304 extends OVMComplianceCheck {

	// Fully qualified set_auto_predict name for the project's library kind; it is set at the start
	// of runCheck and compared against each visited function name.
	private String autoPredictCallName;
	
	public Check_R_1304(OVMProject _project, OVMComplianceCategory _category) {
		super(_project, _category);
	}

	@Override
	public void runCheck() {
		RfProject rfProject = project.getRfProject();
		if (rfProject == null) return;

		// building the function name
		autoPredictCallName = OVMUtils.getVersionedName(project.getLibraryKind(), "_pkg::") +
				 OVMUtils.getVersionedName(project.getLibraryKind(), "_reg_map.set_auto_predict");
		
		// The visitor must run after autoPredictCallName is assigned, or every name comparison
		// would use a stale or null value.
		rfProject.visitHidObject(rfProject, new LocalRfHidVisitor(project) );

		String predictorClassName = OVMUtils.getVersionedName(project.getLibraryKind(), "_pkg::") +
				OVMUtils.getVersionedName(project.getLibraryKind(), "_reg_predictor");

		// Without the base predictor class there is no ancestor to test fields against, so the env
		// pass is skipped, though the call pass above has already run.
		RfClass predictor = project.getRfProject().getClass(predictorClassName, true);
		// nothing to check without the base register predictor class
		if (predictor == null) {
			return;
		}
		
		// A null or empty set means there are no env classes to inspect.
		HashSet<RfClass> envList = (HashSet<RfClass>) project.getAllXVMSubClasses(project.envClass);
		if( envList == null || envList.isEmpty() ) {
			return;
		}
		
		for( RfClass envClass : envList ) {
			checkTimeout();
			
			RfFileDef fileDef = envClass.getFile();
			// Classes with no file definition or with a waived file path are never flagged.
			if (fileDef != null && !isWaived(fileDef.getParserPath())) {
				boolean hasPredictor = false;
    			// Private fields are included through SHOW_PRIVATE, so a private predictor field
    			// also satisfies the rule.
    			ArrayList<RfField> fields = (ArrayList<RfField>) envClass.getFieldsWithPrefix("", 2, 2, IRfNamedElement.AccessModifier.SHOW_PRIVATE);
    			if (!fields.isEmpty()) {
    				Iterator<RfField> itr = fields.iterator();
    				while (itr.hasNext()) {
    					RfField field = itr.next();
    					RfClass fieldClass = LintUtils.getClassOfField(field);
    					if(fieldClass != null) {
    						// A field counts when its class has the predictor class as an
    						// ancestor, and the first such field ends the scan.
    						if ( LintUtils.hasAncestor(fieldClass, predictor) ) {
	    						hasPredictor = true;
	    						break;
	    					}
    					}
    				}
    			}
    		
    			// Each env class without a matching field gets exactly one hit, placed on the
    			// class itself.
    			if ( !hasPredictor ) {
    				String errDesc = "Class '" + envClass.getName() + "' does not have a '" + predictorClassName + "' field!";
    				addHit(envClass, errDesc );
    			}
			}
		}
		
	}

	// Visitor for the implicit-prediction pass; scope is filled by setHolder for each holder and
	// is used to find the enclosing class of the hids it visits.
	private final class LocalRfHidVisitor extends RfHidVisitor {
		private RfNamedElement scope;
		private OVMProject project;
	
		public LocalRfHidVisitor(OVMProject project) {
	    	this.project = project;
	    }
	    
	    /**
	     * Always returns true so the traversal continues, and reports hits as a side effect.
	     * Filters run in order: non-call, waived path, no enclosing class or a library class,
	     * element not a function, name other than autoPredictCallName, no resolved calls. For
	     * example, regmodel.default_map.set_auto_predict(1) inside a user class gets through every
	     * filter, and its argument, an implicit named "1", gives one hit; the same call with 0
	     * gives none.
	     */
	    public boolean checkImplicitPrediction(RfHid hid) {
			if(hid.isMethodCall(false) == false) {
				return true;
			}
			// early termination
			if (isWaived(parserPath)) {
				return true;
			}
			checkTimeout();
			
			RfClass enclosingClass = scope.getEnclosingScope(RfClass.class);
			// Calls made inside the library's own classes are not reported.
			if ((enclosingClass == null ) || project.isOVMElement(enclosingClass)) {
				return true;
			}
			
			Object elem = hid.getElement();
			if( !(elem instanceof RfFunction) ) {
	    		return true;
	    	} 
			
			RfFunction target = (RfFunction) elem;
			String targetName = target.getName();
	    	if( !autoPredictCallName.equals(targetName) ) {
	    		return true;
	    	}
	    	
	    	List<MethodCall> calls = MethodCallUtils.getMethodCalls(hid);
			if (calls == null || calls.isEmpty() ) {
				return true;
			}
			
			for( MethodCall call : calls ) {
				if( (call.argumentValuesMapRaw == null) || call.argumentValuesMapRaw.isEmpty() ) {
					continue;
				}
				// flag every argument whose value is '1'
				for( Map.Entry<IRfFieldElement, IHidObject> entry : call.argumentValuesMapRaw.entrySet() ) {
					IHidObject val = entry.getValue();
					// The match is on exact text, so only an implicit whose name is exactly "1"
					// counts, and each such argument of each call gets its own hit.
					if( (val instanceof RfHidImplicit) && "1".equals(((RfHidImplicit) val).getName()) ) {
			    		addHit(parserPath, call.getOccurrence(), "Implicit prediction used by calling method '" + targetName +
			    				"' with argument '1' in class: '" + enclosingClass.getName() + "'!");
			    	}
				}
			}
	
			return true;
	    }
	
		@Override
		public void setHolder(IHidHolder holder) {
		    // The holder's scope is cast to a named element; checkImplicitPrediction reads it to
		    // locate the enclosing class.
		    scope = (RfNamedElement) ((RfHidHolder) holder).getScope();
		}
		
		@Override
	    public boolean visit(IHidObject item) {
	        RfHid hid = (RfHid) item;
	        return checkImplicitPrediction(hid);
		}
	}
	
	// Waivers are looked up per path for this check, so a waiver for another check has no effect
	// here.
	protected boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}
}
