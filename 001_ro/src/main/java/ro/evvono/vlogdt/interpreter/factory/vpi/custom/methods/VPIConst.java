package ro.evvono.vlogdt.interpreter.factory.vpi.custom.methods;

/**
 * VPI value formats and put-value flags exchanged with the C side, with the numbers the IEEE 1800
 * vpi_user.h header gives them (the formats agree with the constants in XVPIBaseConverter).
 */
public interface VPIConst {

	// s_vpi_value formats
	int vpiBinStrVal = 1;
	int vpiOctStrVal = 2;
	int vpiDecStrVal = 3;
	int vpiHexStrVal = 4;
	int vpiScalarVal = 5;
	int vpiIntVal = 6;
	int vpiRealVal = 7;
	int vpiStringVal = 8;
	int vpiVectorVal = 9;

	// vpi_put_value flags
	int vpiNoDelay = 1;
	int vpiForceFlag = 5;
	int vpiReleaseFlag = 6;
}
