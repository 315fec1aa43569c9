/*
 * Carries one batch of diagnostics: problems in a two-level map keyed by strings, compliance-check
 * hits, a set of URIs and a full-update flag. The constructor keeps the given references, and each
 * getter hands the same reference back.
 */
package ro.evvono.dvt.ls.build;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.vlogdt.linter.OVMComplianceCheckHit;

public class DiagnosticsUpdateInfo {
	private Map<String, Map<String, Collection<DVTProblem>>> diagnostics;
	private Collection<OVMComplianceCheckHit> ovmHits;
	private Set<String> uris;
	private boolean fullUpdate;
	
	/**
	 * No argument is checked or copied, so nulls reach the getters unchanged.
	 */
	public DiagnosticsUpdateInfo(Map<String, Map<String, Collection<DVTProblem>>> diagnostics,
			Collection<OVMComplianceCheckHit> ovmHits, Set<String> uris, boolean fullUpdate) {
		this.diagnostics = diagnostics;
		this.ovmHits = ovmHits;
		this.uris = uris;
		this.fullUpdate = fullUpdate;
	}
	
	public Map<String, Map<String, Collection<DVTProblem>>> getDiagnostics() {
		return diagnostics;
	}
	
	public Collection<OVMComplianceCheckHit> getOvmHits() {
		return ovmHits;
	}
	
	public Set<String> getUris() {
		return uris;
	}
	
	public boolean isFullUpdate() {
		return fullUpdate;
	}
}
