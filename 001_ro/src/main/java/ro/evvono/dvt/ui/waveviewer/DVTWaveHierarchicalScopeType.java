package ro.evvono.dvt.ui.waveviewer;

/**
 * Type of hierarchical scopes possible to retrieve from the VCD file:
 * <ul>
 * <li>begin: <br>
 * $scope[ ]begin[ ]B_000[ ]$end</li>
 * <li>fork: <br>
 * $scope[ ]fork[ ]F_000[ ]$end</li>
 * <li>module: <br>
 * $scope[ ]module[ ]miniSoC[ ]$end</li>
 * <li>task: <br>
 * $scope[ ]task[ ]Z_000[ ]$end</li>
 * <li>interface: <br>
 * $scope[ ]interface[ ]dynMemIntf[ ]$end</li>
 * <li>function: <br>
 * $scope[ ]function[ ]Z_000[ ]$end</li>
 * </ul>
 * Other scopes, such as generate statements:
 * $scope[ ]generate[ ]genblk1[ ]$end
 * have no dedicated type.
 */
public enum DVTWaveHierarchicalScopeType {
	/** module type */
	MODULE,
	/** task type */
	TASK,
	/** function type */
	FUNCTION,
	/** begin type */
	BEGIN,
	/** fork type */
	FORK,
	/** interface type */
	INTERFACE,
	/** scopes without a dedicated type, for example generate scopes */
	NONE
} //end of class
