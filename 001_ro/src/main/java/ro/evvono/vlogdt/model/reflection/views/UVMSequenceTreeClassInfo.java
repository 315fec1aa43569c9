/*
 * Bundles a list of sequence classes and a list of sequence fields, set through the constructor or
 * setters, and hands each back so that an unset list reads as empty.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.Collections;
import java.util.List;

import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfField;

/**
 * Holds the sequence classes and sequence fields shown in the UVM Sequence Tree
 */
public class UVMSequenceTreeClassInfo {
	private List<RfClass> sequencesClass;
	
	private List<RfField> sequencesField;
	
	public UVMSequenceTreeClassInfo() {
		
	}
	
	public UVMSequenceTreeClassInfo(List<RfClass> sequencesClass, List<RfField> sequencesField) {
		this.sequencesClass = sequencesClass;
		this.sequencesField = sequencesField;
	}
	
	public List<RfClass> getSequencesClass(){
		// A null list comes back as the shared immutable empty list, so callers can iterate
		// without a null check but must not add to the result; a set list is returned as the same
		// object.
		return sequencesClass == null ? Collections.emptyList() : sequencesClass;
	}
	
	public List<RfField> getSequencesField(){
		return sequencesField == null ? Collections.emptyList() : sequencesField;
	}
	
	public void setSequencesClass(List<RfClass> sequencesClass) {
		this.sequencesClass = sequencesClass;
	}
	
	public void setSequencesField(List<RfField> sequencesField) {
		this.sequencesField = sequencesField;
	}
}
