/*
 * Converts go-to locations to and from a compact "line@path" string, with an optional third text
 * field, and rewrites dotted hierarchical paths. formatGoToInfoOrNA and parseGoToInfo pair up on
 * the "N/A" marker for an absent location. Text is XML-escaped when written and unescaped when
 * read.
 */
package ro.evvono.vlogdt.interpreter.utils;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.interpreter.IXXVMComponent;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.NotNull;
import ro.evvono.dvt.utils.DVTStringUtil;

public interface IXSerializedModelUtils {
	
	// Serialized form is "line@filePath" optionally followed by "@text"
	public static GoToInfo parseGoToInfo (String def){
		// "N/A" is the marker that formatGoToInfoOrNA writes for a null location, so it reads back
		// as null.
		if("N/A".equals(def)){
			return null;
		}
		String parts []=DVTStringUtil.splitLiteral("@", def);
		if(parts==null){
			return null;
		}else{
			String text = null;
			if(parts.length==2){
				text = null;
			} else if (parts.length==3){
				text = DVTStringUtil.unescapeXml(parts[2], true);
			} else {
				return null;
			}
			return GoToInfo.of(parts[1], -1, -1, Integer.parseInt(parts[0]), text, LanguageKind.VLOG);
		}
	}
	
	@NotNull
	public static String formatGoToInfoWithText (GoToInfo gti, boolean includeText){
		StringBuilder sb=new StringBuilder().append(gti.line).append("@").append(gti.filePath);
		if(includeText&&gti.text!=null&&!gti.text.isEmpty()){
			// Each "@" becomes a space so the text cannot add more fields, which would make
			// parseGoToInfo return null.
			String t=DVTStringUtil.escapeXml(gti.text, true).replace("@", " ");
			sb.append("@").append(t);
			
		}
		return sb.toString();
	}
	
	public static @NotNull String formatGoToInfo (GoToInfo gti){
		return formatGoToInfoWithText(gti, false);
	}
	
	/**
	 * An empty string gives an empty array rather than one empty segment. Each segment is passed
	 * through stripMarker.
	 */
	public static String[] splitDottedPath (String value){
		if("".equals(value)){
			return new String[0];
		}else{
			String parts[]=DVTStringUtil.splitLiteral(".", value);
			String newParts[]=new String[parts.length];
			for(int i=0;i<parts.length;i++){
				newParts[i]=DVTStringUtil.stripMarker(parts[i], false);
			}
			return newParts;
		}
	}
	
	/**
	 * Swaps only the first dotted segment, and only when TEST_TOP_PATTERN accepts it. Otherwise
	 * the result is null. For example, "top.env.agent" with newRoot "t2" becomes "t2.env.agent".
	 */
	public static String replaceRootPackage (String path, String newRoot){
		String parts[]=DVTStringUtil.splitLiteral(".", path);
		if(parts==null||parts.length==0){
			return null;
		}else{
			if(!IXXVMComponent.TEST_TOP_PATTERN.matches(parts[0])){
				return null;
			}else{
				parts[0]=newRoot;
				return DVTStringUtil.join(parts, ".");
			}
		}
	}
	
	public static String formatGoToInfoOrNA (GoToInfo gti){
		if(gti==null){
			return "N/A";
		}else{
			return formatGoToInfo(gti);
		}
	}


}
