/*
 * Records why an autofix could not handle one hit: the hit and an error type are fixed at
 * construction, while message and detail text are set later and start as null. The three-argument
 * constructor also stores a rename delegate, whose refactor info getRenameRefactorInfo passes
 * through.
 */
package ro.evvono.vlogdt.linter.autofixes;

import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;
import ro.evvono.vlogdt.ui.refactor.rename.VlogRenameDelegate;

public class VerissimoAutofixError {
	
	private OVMComplianceCheckHit hit;
	private String message;
	private String detail;
	private VerissimoAutofixErrorType errorType;
	// Delegate for rename refactorer
	private VlogRenameDelegate renameDelegate;
	
	public VerissimoAutofixError(OVMComplianceCheckHit hit, VerissimoAutofixErrorType errorType) {
		this.hit = hit;
		this.errorType = errorType;
	}
	
	/**
	 * This is the only constructor that sets renameDelegate; errors built with the two-argument
	 * one keep it null.
	 */
	public VerissimoAutofixError(OVMComplianceCheckHit hit, VerissimoAutofixErrorType errorType, VlogRenameDelegate renameDelegate) {
		this.hit = hit;
		this.errorType = errorType;
		this.renameDelegate = renameDelegate;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	public String getMessage() {
		return message;
	}

	public OVMComplianceCheckHit getHit() {
		return hit;
	}
	
	public VerissimoAutofixErrorType getErrorType(){
		return errorType;
	}
	
	public VlogRenameDelegate getRenameDelegate(){
		return renameDelegate;
	}
	
	public DVTRenameRefactorInfo getRenameRefactorInfo(){
		return renameDelegate.getRefactorInfo();
	}

	public String getDetail() {
		return detail;
	}
	
	public void setDetail(String detail) {
		this.detail = detail;
	}
}
