/*
 * Definition layer for a method argument. It builds its own RfArg and adds itself to that argument
 * as a layer. It also keeps the default value text from the parsed type, plus a separate value set
 * during Java generation.
 */
package ro.evvono.edt.base.model.reflection;

public class RfArgLayer extends RfDefElement {
	
	private IRfScope scope;
	private String defaultValue;
	private String javaDefault;
	
	public RfArgLayer(RfProject project, IRfLayersParent parent, String name, WrapperType type, RfModule module, RfMethod mtd, RfStruct struct) {		
		// 378 is passed as the kind code, and the position and comment come from the wrapped type.
		super(module, parent, 378, type.line, type.line, type.comment, null);
		RfArg arg = new RfArg(project, module, name, type, mtd, struct);
		arg.addLayer(this);
		
		// Empty defaults are stored as null, so hasDefault is false for both null and "".
		defaultValue= type.argDefault!=null && !type.argDefault.isEmpty()?type.argDefault:null;
		// The parent must also implement IRfScope, or this cast throws ClassCastException.
		scope=(IRfScope)parent;
	}
	
	@Override
	public void deepClean() {
		scope=null;
		super.deepClean();
	}
	
	@Override
	public String getInfo() {
		return "";
	}
	
	public RfArg getArgument() {
		return (RfArg) getNamedElement();
	}
	
	@Override
	public IRfScope getEnclosingScope() {
		return scope;
	}
	
	public boolean hasDefault(){
		if(defaultValue==null || defaultValue.isEmpty())
			return false;
		
		return true;
	}
	
	public String getDefaultValue() {
		return defaultValue;
	}
	
	/***************
	 * 
	 * Java generation methods
	 *  
	 **************/
	public void setJavaDefaultValue(String javaVal){
		// Stored apart from defaultValue; nothing here derives one from the other.
		javaDefault=javaVal;
		
	}
	
	public String javaDefaultValue(){
		return javaDefault;
	}
	
}
