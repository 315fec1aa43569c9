/*
 * Holds a parsed function definition: prototype, out-of-class and ANSI flags, a function kind
 * byte, a DPI kind byte, an argument list and a map from named elements to their DataType.
 * addDataType, updateDataType and putAllTypeInfos fill the map, getTypeInfo and
 * getTypeInfoOrImplicit read it, and removeNamedElement prunes it. The map is transient, so Java
 * deserialization leaves it null and default serialization never writes it. writeObject instead
 * hands it to the Persistence, filtered by library when a cache is written for one library.
 */
package ro.evvono.vlogdt.model.reflection;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ro.evvono.dvt.buildconfig.BuildConfigManagerCommon;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.persistence.PersistenceOutputStream;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.LineInfo;
import ro.evvono.dvt.utils.OptimizedHashMap;
import ro.evvono.vlogdt.model.persistence.Persistence;

public class RfFunctionDef extends RfDefElement {

	private static final long serialVersionUID = 1L;

	private boolean fPrototype;

	private boolean fOutOfClassScope;

	private boolean fOutOfClassDefinition;

	private boolean fANSIStyle;

	/**
	 * Taken from the WrapperInfo of the first addDataType call on an empty map, or set directly
	 * through setArgumentInfos.
	 */
	private List<ArgInfo> fArgumentInfos;
	
	private LineInfo defaultLineInfo;
	
	private byte fDPIKind;
	
	private byte fKind;

	// transient: the type infos are persisted separately through Persistence in writeObject
	private transient Map<IRfNamedElement, DataType> typeInfos = new OptimizedHashMap<IRfNamedElement, DataType>();

	public RfFunctionDef(RfFileDef fileDef, WrapperInfo wi, boolean fOutOfClassScope, byte kind, byte dpiKind) {
		super(fileDef, wi);
		this.fOutOfClassScope = fOutOfClassScope;
		fDPIKind = dpiKind;
		fKind = kind;
	}

	/**
	 * Stores wi's direction type for element, replacing any earlier entry for the same key. Only a
	 * call that finds the map empty also copies wi's argument list, so the arguments come from the
	 * first element added, or from the next one added after removals empty the map.
	 */
	public void addDataType(RfNamedElement element, WrapperInfo wi) {
		if (typeInfos == null) { // for older persistence
			typeInfos = new OptimizedHashMap<IRfNamedElement, DataType>();
		}
		
		if (typeInfos.isEmpty()) {
			fArgumentInfos = wi.getArgs();
		}
		typeInfos.put(element, wi.getDirectionType());
	}
	
	/**
	 * Swaps in a fresh map filled from dataTypes, so later changes to the caller's map do not
	 * reach this def; a null argument leaves an empty map, not null.
	 */
	public void updateDataType(Map<IRfNamedElement, DataType> dataTypes)
	{
		typeInfos = new OptimizedHashMap<IRfNamedElement, DataType>();
		if (dataTypes != null){
			typeInfos.putAll(dataTypes);
		}
	}
	
	/**
	 * Unlike updateDataType this merges: existing entries stay, and keys already present are
	 * overwritten by the argument's values.
	 */
	public void putAllTypeInfos(Map<IRfNamedElement, DataType> typeInfos) {
		// this.typeInfos may be null if this FunctionDef was loaded from a persistence
		if ( this.typeInfos == null ) {
			this.typeInfos = new OptimizedHashMap<IRfNamedElement, DataType>();
		}
		if (typeInfos != null){
			this.typeInfos.putAll(typeInfos);
		}
	}

	/**
	 * A RfListType is replaced by its occurrence before the lookup, so it resolves to whatever
	 * entry its occurrence has. Returns null when the map is null or has no entry.
	 */
	public DataType getTypeInfo(RfNamedElement el) {
		if ( typeInfos == null ) { // for older persistence
			return null;
		}
		if (el instanceof RfListType){
			el = ((RfListType)el).getOccurrence();
		}
		return typeInfos.get(el);
	}
	
	public Map<IRfNamedElement, DataType> getAllTypeInfos(){
		return typeInfos;
	}

	/**
	 * Return an empty DataType (with the given name) if the type info or its type is null.
	 * This is useful for implicit declaration of a variable.
	 */
	public DataType getTypeInfoOrImplicit(String implicitVar, RfNamedElement el) {
		DataType typeInfo = getTypeInfo(el);
		// Falls back both when there is no entry and when the entry's fType is null, returning a
		// new DataType(implicitVar) in either case.
		boolean defaultTypeInfo = (null == typeInfo || null == typeInfo.fType);
		return defaultTypeInfo ? new DataType(implicitVar) : typeInfo;
	}

	public void setArgumentInfos(List<ArgInfo> fArgumentInfos) {
		this.fArgumentInfos = fArgumentInfos;
	}

	public List<ArgInfo> getArgumentInfos() {
		return fArgumentInfos;
	}

	@Override
	public String getInfo() {
		return null;
	}

	@Override
	public String getContextType() {
		return "ro.evvono.vlogdt.templates.contextType.action";
	}

	public void setPrototype(boolean prototype) {
		fPrototype = prototype;
	}

	public boolean isPrototype() {
		return fPrototype;
	}
	
	public boolean isOutOfClassScope() {
		return fOutOfClassScope;
	}

	public void setOutOfClassDefinition(boolean b) {
		fOutOfClassDefinition = b;
	}
	
	@Override
	public boolean isOutOfClassDefinition() {
		return fOutOfClassDefinition;
	}

	public byte getFunctionKind() {
		return fKind;
	}
	
	public byte getDPIKind(){
		return fDPIKind;
	}
	
	/**
	 * Tests only the bit of value 8: fDPIKind 9 or 10 gives true, 1 or 2 gives false.
	 */
	public boolean isExportDPI(){
		if((fDPIKind & 8) == 8){
			return true;
		}
		return false;
	}

	/**
	 * Null unless bit 8 is set; then 1 is checked before 2. So 9 gives "DPI-C", 10 gives "DPI", 11
	 * gives "DPI-C", and 8 gives null.
	 */
	public String getExportDPIKind() {
		if((fDPIKind & 8) == 0){
			return null;
		}
		if((fDPIKind & 1) != 0){
			return "DPI-C";
		}
		if((fDPIKind & 2) != 0){
			return "DPI";
		}
		
		return null;
	}
	
	public void setANSIStyle(boolean ansiStyle) {
		fANSIStyle = ansiStyle;		
	}

	public boolean isANSIStyle() {
		return fANSIStyle;
	}

	/**
	 * Writes the non-transient fields first. The type map is then registered only for a
	 * PersistenceOutputStream whose persistence is a Persistence; a plain ObjectOutputStream or a
	 * null map adds nothing.
	 */
	private void writeObject(java.io.ObjectOutputStream out) throws IOException{
		out.defaultWriteObject();
		if ( out instanceof PersistenceOutputStream == false ) return;
		if ( null == typeInfos ) return; // old persistence
		PersistenceBase base = ((PersistenceOutputStream)out).getPersistence(); 
		if (base instanceof Persistence == false) return;
		// REGULAR mode, and cache mode with no library name, both pass the whole map.
		if (((PersistenceOutputStream)out).getModeWrapper().mode == BuildConfigManagerCommon.PersistenceMode.REGULAR){
			((Persistence)base).addFunctionDefEntry(this, typeInfos);
		}else{ //persistence for cache
			String libraryToSerialize = ((PersistenceOutputStream)out).getModeWrapper().libraryName;
			if (libraryToSerialize == null){
				((Persistence)base).addFunctionDefEntry(this, typeInfos);
			}else{
				// if computing the cache for a library, add only types from the same library
				Map<IRfNamedElement, DataType> typeInfosFiltered = new HashMap<IRfNamedElement, DataType>();
				// Keeps only entries whose key's enclosing library has exactly that name; keys
				// with no enclosing library are dropped.
				for (Map.Entry<IRfNamedElement, DataType> typeInfo : typeInfos.entrySet()){
					IRfLibraryElement typeInfoLibrary = typeInfo.getKey().getEnclosingLibrary();
					if (typeInfoLibrary != null && libraryToSerialize.equals(typeInfoLibrary.getName())){
						typeInfosFiltered.put(typeInfo.getKey(), typeInfo.getValue());
					}
				}
				
				((Persistence)base).addFunctionDefEntry(this, typeInfosFiltered);
			}
		}
	}
	
	@Override
	public void removeNamedElement(RfNamedElement rfe) {
		// The element's type entry goes with it, so getTypeInfo stops returning a type for it.
		super.removeNamedElement(rfe);
		// typeInfos may be null after loading an older persistence.
		if (typeInfos != null) {
			typeInfos.remove(rfe);
		}
	}

	public void setDefaultLineInfo(LineInfo defaultLiLineInfo) {
		this.defaultLineInfo = defaultLiLineInfo;
	}

	public LineInfo getDefaultLineInfo() { 
		return defaultLineInfo;
	}
}
