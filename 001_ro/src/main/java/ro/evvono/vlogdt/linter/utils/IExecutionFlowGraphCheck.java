package ro.evvono.vlogdt.linter.utils;

import ro.evvono.vlogdt.linter.IOVMComplianceCheck;

/**
 * Interface that checks relying on the execution flow graphs of the project implement; the
 * graphs are cached by the project (cache type EXECUTION_FLOW_GRAPH).
 */
public interface IExecutionFlowGraphCheck extends IOVMComplianceCheck {

}
