/*
 * Serializable value holding generated class source text together with an optional field name and
 * type, the referenced types, a flag for new elements to translate, and a list of transient
 * fields. The two shorter constructors delegate to the full one, leaving the omitted values null.
 */
package ro.evvono.edt.base.model.reflection.ascomputed;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import ro.evvono.edt.base.model.reflection.RfType;

public class ClassEncap implements Serializable {

	private static final long serialVersionUID = 1L;
	private String fClassContent;
	private String fFieldName;
	private String fFieldType;
	private Collection<RfType> fClassReferences;
	private boolean fNewElementsToTranslate;
	private List<TransientField> fTransientFields;
	
	public ClassEncap(String classContent, Collection<RfType> classReferences, boolean newElementsToTranslate) {
		this(classContent, null, null, classReferences, newElementsToTranslate, null);
	}
	
	public ClassEncap(String classContent, String fieldName, String fieldType, Collection<RfType> classReferences, boolean newElementsToTranslate) {
		this(classContent, fieldName, fieldType, classReferences, newElementsToTranslate, null);
	}
	
	public ClassEncap(String classContent, String fieldName, String fieldType, Collection<RfType> classReferences, boolean newElementsToTranslate, List<TransientField> transientFields) {
		fClassContent = classContent;
		fFieldName = fieldName;
		fFieldType = fieldType;
		fClassReferences = classReferences;
		fNewElementsToTranslate = newElementsToTranslate;
		fTransientFields = transientFields;
	}
	
	public String getContent() {
		return fClassContent;
	}
	
	public Collection<RfType> getRefered() {
		return fClassReferences;
	}
	
	/**
	 * Null when built with the three-argument constructor, as is the field type.
	 */
	public String getFieldName() {
		return fFieldName;
	}
	
	public String getFieldType() {
		return fFieldType;
	}
	
	public boolean hasNewElementsToTranslate() {
		return fNewElementsToTranslate;
	}
	
	public List<TransientField> getTransientFields() {
		// A null list, as left by the shorter constructors, comes back as an immutable empty list,
		// so callers can always iterate; a supplied list is returned as is, not copied.
		return fTransientFields == null ? Collections.emptyList() : fTransientFields;
	}
}
