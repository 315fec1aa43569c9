package ro.evvono.vlogdt.linter.utils;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** The documented-API lookups Check_7_7 makes read the sets their init methods fill. */
class XVMDocumentedAPITest {

	@Test
	void classesByNameAndByPattern() {
		assertTrue(XVMDocumentedAPI.isDocumentedName("uvm_pkg::uvm_agent"));
		// This name is expected to pass through the pattern lookup rather than the set of exact
		// names.
		assertTrue(XVMDocumentedAPI.isDocumentedName("uvm_pkg::uvm_my_export"));
		assertFalse(XVMDocumentedAPI.isDocumentedName("uvm_pkg::not_a_class"));
	}

	@Test
	void macrosTypedefsFieldsAndMethods() {
		assertTrue(XVMDocumentedAPI.isDocumentedType("uvm_analysis_imp_decl"));
		assertTrue(XVMDocumentedAPI.isDocumentedTask("uvm_pkg::uvm_access_e"));
		assertTrue(XVMDocumentedAPI.isDocumentedFunction("uvm_pkg::uvm_reg_bus_op.addr"));
		assertTrue(XVMDocumentedAPI.isDocumentedTypeName("uvm_pkg::uvm_component.accept_tr"));
		// A constructor counts as a documented member of its class.
		assertTrue(XVMDocumentedAPI.isDocumentedTypeName("uvm_pkg::uvm_agent.new"));
		// An unknown member of a documented class is still rejected.
		assertFalse(XVMDocumentedAPI.isDocumentedTypeName("uvm_pkg::uvm_agent.no_such_method"));
	}
}
