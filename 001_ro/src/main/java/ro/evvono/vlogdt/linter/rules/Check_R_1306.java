/*
 * Flags event controls that contain an 'edge' event. A single operator visitor walks the project:
 * for each operator that is an event control and not in a waived path, it flattens the operator's
 * sub-operators and reports one hit at the event control's occurrence as soon as one of them is an
 * edge event.
 */
package ro.evvono.vlogdt.linter.rules;

import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOperator;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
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
import ro.evvono.vlogdt.model.reflection.semantic.extension.RfHidOperator;

@CheckVersion("24.1.1") 
@CheckID("R.1306")
@CheckName("R.1306")
@CheckLabel(labels = { RuleLabel.OPERATOR, RuleLabel.EVENT_CONTROL, RuleLabel.EDGE})
@CheckTitle("Do not use edge event control")
@CheckDescription("Do not use edge event control.\n" +
			"Do not use the 'edge' event control since some simulators might not support it.\n\n" +
			"Examples:\n" + 
			"module test(input in, output reg previous_in);\n" +
			"  always @(edge in) begin // not allowed\n" + 
	        "  end\n" +
	        "endmodule\n\n" +
			"Check supports pre-waiving."
			)
public class Check_R_1306 extends OVMComplianceCheck {

	public Check_R_1306 (OVMProject _project, OVMComplianceCategory _category) {
		super(_project, _category);
	}

	@Override
	public void runCheck() {
		project.getRfProject().visitHidObject(null, new EdgeEventVisitor());
	}

	// path is set through setParserPath and is used for the waiver lookup and the reported
	// location.
	class EdgeEventVisitor implements IHidVisitor {
		
		private ParserPath path;

		/**
		 * Always returns true so traversal goes on; a null operator, a waived path or a
		 * non-event-control operator ends the check early.
		 */
		public boolean checkEdgeEvent(RfHidOperator edgeOper) {
			if (edgeOper == null) {
				return true;
			}
			// early termination
			if (isWaived(path)) {
				return true;
			}
			checkTimeout();

			// Only event-control operators go further; the edge operator itself is found among the
			// flattened operators below.
			if(!edgeOper.isVlogEventControl()) {
				return true;
			}
			
			// Flattening reaches operators nested in the event expression, so an edge event is
			// found even inside a compound event list.
			Set<IHidOperator> flattenedHids = HidUtils.flattenToOperators(edgeOper);
			if ((flattenedHids == null) || flattenedHids.isEmpty()) {
				return true;
			}
			for (IHidOperator flattenedHid : flattenedHids) {
				// For @(edge in) the flattened set holds an edge event, so one hit is added at the
				// event control's occurrence and the loop stops, keeping it to one hit per event
				// control.
				if((flattenedHid instanceof RfHidOperator) && ((RfHidOperator)flattenedHid).isEdgeEvent()) {
					addHit(path, edgeOper.getOccurrence(), "Do not use the 'edge' event control!");
					break;
				}
			}
			
			return true;
		}

		@Override
		public void setParserPath(ParserPath path) {
			this.path = path;
		}

		@Override
		public Class<RfHidOperator> getType() {
			return RfHidOperator.class;
		}

		@Override
		public boolean visit(IHidObject item) {
			return checkEdgeEvent((RfHidOperator)item);
		}
		
	}
	
	// The waiver check is made per parser path and per check, before any flattening work is done.
	public boolean isWaived(ParserPath path) {
		return project.getProjectWaivers().isPathWaived(path, this);
	}

	
}
