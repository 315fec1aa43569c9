/*
 * Describes a reflected type through accessors for its package, name, key, value, fields, methods,
 * events, supertype and subtypes. Apart from getPackageName and getName, every method has a
 * default that returns null, false or a newly built empty list, so an implementing type overrides
 * only the accessors that apply to it.
 */
package ro.evvono.edt.base.model.reflection.ascomputed.base;

import ro.evvono.edt.base.model.reflection.RfEvent;
import ro.evvono.edt.base.model.reflection.RfField;
import ro.evvono.edt.base.model.reflection.RfMethod;
import ro.evvono.edt.base.model.reflection.RfStruct;
import ro.evvono.edt.base.model.reflection.ascomputed.RfWhenSubtype;

public interface IRfType {
	
	default public IRfType get_package() {return null;}
	
	default public __etools_string get_name() {return null;}
	
	/**
	 * The default ignores what_to_clone and reports no key.
	 */
	default public Object get_key(String what_to_clone) {return null;}
	
	default public __etools_string get_value() {return null;}
	
	String getPackageName();
	
	String getName();
	
	default public RfField get_field(__etools_string name) {return null;}
	/**
	 * Each default list accessor builds a new empty list per call, so a caller that adds to the
	 * result does not affect later calls.
	 */
	default public EList<RfField> get_fields() {return new EList<RfField>();}
	default public EList<RfField> get_declared_fields() {return new EList<RfField>();}
	
	default public RfMethod get_method( __etools_string name) {return null;}
	default public EList<RfMethod> get_methods() {return  new EList<RfMethod>();}
	default public EList<RfMethod> get_declared_methods() {return  new EList<RfMethod>();}
	
	default public RfEvent get_event( __etools_string name) {return null;}
	default public EList<RfEvent> get_events() {return new EList<RfEvent>();}
	default public EList<RfEvent> get_declared_events() {return new EList<RfEvent>();}
	
	default public boolean is_unit() {return false;}
	
	/**
	 * A null supertype from the default means the type reports no supertype.
	 */
	default public RfStruct get_supertype() {return null;}

	default public RfStruct get_sequence_type() {return null;}
	
	default public EList<RfWhenSubtype> get_when_subtypes() {return new EList<RfWhenSubtype>();}
	
	default public EList<RfStruct> get_all_like_subtypes() {return new EList<RfStruct>();}
	
}
