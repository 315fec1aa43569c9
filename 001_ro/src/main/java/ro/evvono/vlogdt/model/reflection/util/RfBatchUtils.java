/*
 * Static helpers that query a project's reflection model from names and editor text: resolving
 * qualified names against libraries, building the shortest "::" prefix for naming one element from
 * another, finding the element, macro or macro call at a cursor offset, and walking class
 * hierarchies for overridden or base functions. The call-region and macro-name scans consult the
 * document partition at each position, so only default-content and escaped-identifier text is
 * analysed. resolveElementAtPath shares one static single-entry cache keyed by document and word
 * region, which resetCache replaces. Several methods catch exceptions, log them and return null,
 * "" or -1 instead of throwing.
 */
package ro.evvono.vlogdt.model.reflection.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.indexer.IIdentifierIndexerExtension;
import ro.evvono.dvt.model.indexer.IdentifierIndexerManager;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTCharacterScanner;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringBuilder;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.vlogdt.model.indexer.IdentifierIndexer;
import ro.evvono.vlogdt.model.reflection.IRfScope;
import ro.evvono.vlogdt.model.reflection.RfClass;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFieldDef;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfFunction;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfLibrary;
import ro.evvono.vlogdt.model.reflection.RfListType;
import ro.evvono.vlogdt.model.reflection.RfManager;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfSpecializedClass;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedClass;
import ro.evvono.vlogdt.parser.VlogMacroInfo;
import ro.evvono.vlogdt.r2lparser.R2LTooltipManager;
import ro.evvono.vlogdt.ui.editor.VlogWordFinder;

/**
 * Contains various functions used to batch analize the reflection model.
 * 
 * 
 */
public class RfBatchUtils {
	
	/**
	 * Joins path segments in buildQualifiedPath and is one of the separators that
	 * findNamedElementInLibraries turns into spaces.
	 */
	static final public String DEFAULT_PATH_SEPARATOR = "::";
	
	/**
	 * Prepended to a space-separated path before RfElementPath.fromString; its trailing space
	 * separates it from the first segment.
	 */
	private static final String VLOG_NATURE_PREFIX = "ro.evvono.vlogdt.VlogNature ";
	
	/**
	 * Uses nameOnly false, so each library's name is prepended during the fallback search over
	 * libraries.
	 */
	public static  RfNamedElement findNamedElement(IProject eclipseProject, String qname){
		return RfBatchUtils.findNamedElementInLibraries(eclipseProject, qname, false);
	}
	
	
	/**
	 * Tries three strategies in order. A leading backtick means a macro name, looked up by prefix
	 * with at most one result. Otherwise the name is normalised; if its first segment matches a
	 * library, the rest is resolved as a path. Failing that, each library's name is tried as a
	 * prefix (skipped when nameOnly is true) and the first resolvable path wins. Returns null when
	 * the project has no reflection project or nothing matches.
	 */
	public static  RfNamedElement findNamedElementInLibraries(IProject eclipseProject, String qname, boolean nameOnly){
		RfProject rfProject = RfManager.getInstance().getVlogProject(eclipseProject);
		
		if(rfProject==null)
			return null;
		
		if(qname.startsWith("`")){
			List<RfNamedElement> macroList = rfProject.getMacrosWithPrefix(qname.substring(1, qname.length()), 1);
			if(macroList!=null && !macroList.isEmpty())
				return macroList.iterator().next();
			else
				return null;
		}
		// Both "." and "::" become spaces, e.g. "lib.pkg::cls" becomes "lib pkg cls", so the split
		// below sees only one separator style.
		qname = qname.replace(".", " ").replace(DEFAULT_PATH_SEPARATOR, " ");
		
		// The limit of 2 keeps the first segment apart from the whole remainder, e.g. ["lib", "pkg
		// cls"].
		String[] splitted = RfElementPath.SPLIT_PATTERN.split(qname, 2);
		
		//try to find a library matching the first path segment
		RfLibrary lib = rfProject.getLibraryWithPrefix(splitted[0], 1);
		if(lib!=null ){
			if(splitted.length==1 || splitted[1].isEmpty()){
				return (RfNamedElement)lib;
			}
			// The remainder is resolved without the library segment; only the nature prefix is
			// added.
			IRfNamedElement elem = RfElementPath.fromString(VLOG_NATURE_PREFIX+splitted[1]).toNamedElement(eclipseProject);
			return (RfNamedElement)elem;
		}
		
		
		// No library matched the first segment, so the full normalised name is tried under each
		// library in turn.
		for(RfLibrary libraryChecked : rfProject.getLibraries()){
			String libraryFixName =  "";
			if(!nameOnly)
				libraryFixName =  libraryChecked.getName()+" ";
			IRfNamedElement elem = RfElementPath.fromString(VLOG_NATURE_PREFIX+libraryFixName+qname).toNamedElement(eclipseProject);
			if(elem!=null){
				return (RfNamedElement)elem;
			}
		}
		return null;
	}

	/**
	 * Returns the scope prefix needed to name destElement from inside srcElement, outermost first
	 * and joined with "::". It returns "" when an input is null or no prefix is needed. With
	 * qualifiedName true, the first shared enclosing scope is kept and the early visibility exit
	 * is skipped. Example: dest is inside class C in package P and src is outside P, so destPath
	 * is [C, P]. If src sees P by name, the loop stops there and the reversed result is "P::C".
	 */
	public static String buildQualifiedPath(IRfNamedElement srcElement, IRfNamedElement destElement, boolean qualifiedName){
		if(srcElement==null || destElement==null){
			return "";
		}
		// For a list type, the path is built to its associated element type.
		if(destElement instanceof RfListType){
			RfListType listType = (RfListType)destElement;
			destElement = listType.getAssociatedType();
		}
		if(destElement==null){//can happen for built in types
			return "";
		}
		List<String> compatibleBranch = new ArrayList<String>();
		
		List<IRfNamedElement> destPath = new ArrayList<IRfNamedElement>();
		List<IRfNamedElement> srcPath  = getEnclosingScopeList(srcElement, false);
		
		// Collects dest's scopes innermost first and stops at the first one that also encloses
		// src; that common scope is dropped unless a qualified name is wanted.
		for(IRfNamedElement elem : getEnclosingScopeList(destElement, false)){
			destPath.add(elem);
			if(srcPath.contains(elem)){
				if(!qualifiedName)
					destPath.remove(destPath.size()-1);
				break;
			}
		}
		
		if(destPath.isEmpty())
			return "";
		
		
		// If looking up dest's bare name from src already finds dest, no prefix is needed.
		IRfNamedElement elem = srcElement.getMember(destElement.getName(), null, null, true, true, true, true, false);
		if(elem!=null && elem.equals(destElement) && !qualifiedName){
			return "";
		}
		
		// Walks outward and stops at the first scope src can reach by name, since the names
		// collected up to it are enough to qualify from there.
		for(IRfNamedElement scopeElem : destPath){
			IRfNamedElement found = srcElement.getMember(scopeElem.getName(), null, null, true, true, true, true, false);
			
			compatibleBranch.add(scopeElem.getName());
			if(found!=null && found.equals(scopeElem)){
				break;
			}		
		}
		// Names were gathered innermost first; reversing gives outer-to-inner order for joining.
		Collections.reverse(compatibleBranch);
		return DVTStringUtil.join(compatibleBranch, DEFAULT_PATH_SEPARATOR);
	}
	
	
	/**
	 * Walks getEnclosingScope upward from elem, innermost first, excluding elem itself and
	 * stopping before any library. Def scopes are replaced by their named element, so the list
	 * holds named elements only.
	 */
	private static List<IRfNamedElement> getEnclosingScopeList(IRfNamedElement elem, boolean returnInReversedOrder) {
		List<IRfNamedElement> ret = new ArrayList<IRfNamedElement>();
		IRfScopeElement curScope = elem;
		while( (curScope = curScope.getEnclosingScope()) != null ){
			if(curScope instanceof IRfLibraryElement){
				break; //skip library
			}
			if(curScope instanceof IRfNamedElement){
				ret.add((IRfNamedElement)curScope);
			} else {
				ret.add(((IRfDefElement)curScope).getNamedElement());
			}
		}
		if(returnInReversedOrder)
			Collections.reverse(ret);
		return ret;
	}

	/**
	 * Like getEnclosingScopeList but unordered; the library that ends the walk is added when
	 * includeLibraries is true.
	 */
	private static Set<IRfNamedElement> getEnclosingScopeSet(IRfNamedElement elem, boolean includeLibraries) {
		Set<IRfNamedElement> ret = new HashSet<IRfNamedElement>();
		IRfScopeElement curScope = elem;
		while( (curScope = curScope.getEnclosingScope()) != null ){
			if(curScope instanceof IRfLibraryElement){
				if(includeLibraries)
					ret.add((IRfNamedElement)curScope);
				break;
			}else
				if(curScope instanceof IRfNamedElement){
					ret.add((IRfNamedElement)curScope);
				} else {
				ret.add(((IRfDefElement)curScope).getNamedElement());
				}
			} 
		return ret;
	}
	
	/**
	 * Returns null when the file has no parser path; otherwise resolves with recursiveCall set to
	 * false.
	 */
	public static RfWNamedElementAndScope resolveElementInFile(RfProject rfProject, IFile file,
			IDocument doc, int offset, IRfScope[] initialScope, boolean searchOnlyExtendsOf, DVTEditor editor) {
		ParserPath path = DVTFileUtils.getInstance().toParserPath(file);
		if(path==null)
			return null;
		return resolveElementAtPath(rfProject, path, doc, offset, initialScope, searchOnlyExtendsOf, false, editor);
	}
	
	/**
	 * Single-entry cache for resolveElementAtPath. An entry is valid only for one document and one
	 * non-empty word region, and only while successive accesses are at most 200 ms apart.
	 */
	private static class RfElementCache {

		private IDocument document = null;
		private RfWNamedElementAndScope cachedScope = null;
		private IRegion cachedRegion = null;
		private long lastAccessTime = 0;
		

		/**
		 * Compares by identity; switching to another document object drops the cached entry.
		 */
		public void setDocument(IDocument doc) {
			if(doc==this.document)
				return;
			this.document = doc;
			cachedRegion = null;
			cachedScope = null;
			lastAccessTime = 0L;
		}


		public RfWNamedElementAndScope getCachedScope(IRegion region) {
			try {
				if(region==null || cachedRegion==null || cachedScope==null)
					return null;
				
				if(region.getLength()==0)
					return null;  //protection to avoid caching when no word selected
					
				if( !region.equals(cachedRegion)  ) 
					return null;  //region must match !
				
				// The access time is updated before the expiry test, so each lookup restarts the
				// 200 ms window; e.g. lookups 150 and 300 ms after caching both hit.
				long lastTime = lastAccessTime;
				lastAccessTime = System.currentTimeMillis();
				
				if(lastAccessTime-lastTime > 200)  
					return null;  //cached entry expires after 200ms
				
				// A new wrapper is built from the cached one rather than handing out the cached
				// object itself.
				return new RfWNamedElementAndScope(cachedScope);
			} catch(Exception e) {
				return null;
			}
		}


		public void cacheScope(IRegion region, RfWNamedElementAndScope element) {
			cachedScope = new RfWNamedElementAndScope(element);
			cachedRegion = region;
			lastAccessTime = System.currentTimeMillis();			
		}
		
	}
	/**
	 * Shared by every caller of resolveElementAtPath.
	 */
	private static RfElementCache elementCache = new RfElementCache();

	/**
	 * Discards any cached entry by replacing the cache object.
	 */
	public static void resetCache() {
		elementCache = new RfElementCache();
	}
	
	/**
	 * Returns null when the project has no definition for the path; otherwise returns the file
	 * definition's scope at offset.
	 */
	public static IRfScopeElement getFileScope(RfProject rfProject,
			ParserPath path, int offset) {
		RfFileDef file = rfProject.getFile(path);
		if(file==null){
			return null;
		}
		return file.getScope(offset, true, true, null);
	}
	
	/**
	 * Resolves the reflection element at the specified offset in the specified document.<br>
	 */
	public static RfWNamedElementAndScope resolveElementAtPath(RfProject rfProject, ParserPath path,
			IDocument doc , int offset, IRfScope[] initialScope, boolean searchOnlyExtendsOf, boolean recursiveCall, DVTEditor editor) {
		
		try {
			
			if (rfProject==null || path==null || doc==null) 
				return null;
	
			RfFileDef file = rfProject.getFile(path);
			if(file==null) 
				return null;
	
			// initialScope works as an in/out slot. A filled slot is used as is, and an empty one
			// is filled with the scope at offset so the caller can reuse it on a later call.
			if(initialScope==null){
				initialScope = new  IRfScope[1];
			}

			IRfScope defScope = null;
			
			if(initialScope[0]!=null)
				defScope = initialScope[0];
			else {
				defScope = (IRfScope)file.getScope(offset, true,true, null);
				initialScope[0] = defScope;
			}
			
			//if defScope declares an instance, resolve from the instance's enclosing scope
			RfInstance parent = null;
	
			// When the scope is a field definition whose element is an instance, the instance is
			// passed to the resolver as parent. Resolution then continues from the instance's
			// enclosing scope.
			if(defScope instanceof RfFieldDef && ((RfFieldDef)defScope).getNamedElement() instanceof RfInstance ){
				parent = (RfInstance) ((RfFieldDef)defScope).getNamedElement();
				defScope = (IRfScope) ((RfFieldDef)defScope).getNamedElement().getEnclosingScope();
			}
			
			//find the word where we have the cursor
			IRegion wordRegionAtOffset = VlogWordFinder.getInstance()
					.findWordRegion(doc, offset);
			
			boolean isBracketOpened = false;
			
			// With no word under the cursor, resolution proceeds only if the two characters before
			// offset are ".*", e.g. "inst.*" with the cursor right after the star. Otherwise only
			// the scope is returned, with a null element.
			if(wordRegionAtOffset==null || wordRegionAtOffset.getLength()==0){
				// Keeps both offset-2 and offset inside the document before reading.
				if(offset-2 >= 0 && offset <= doc.getLength()-1 ){
					String bracketOpened = doc.get(offset-2, 2);
					if(".*".equals(bracketOpened)){
						isBracketOpened = true;
					}
				}
				if(!isBracketOpened){
					return new RfWNamedElementAndScope(null, defScope);	
				}
			}
			
			// Must run before the cache lookup, so an entry made for another document is never
			// returned.
			elementCache.setDocument(doc);
			
			// A null or empty region never hits, so the ".*" case always resolves afresh.
			RfWNamedElementAndScope ret = elementCache.getCachedScope(wordRegionAtOffset);
			if(ret!=null){
				return ret;
			}
			
			//solve the element
			R2LTooltipManager tooltipManager = new R2LTooltipManager(
					editor, rfProject, defScope, parent,
					file.getParserPath(), doc, offset
					, offset, null, false,searchOnlyExtendsOf, recursiveCall);
			
			ret = tooltipManager.resolveTooltip();
			
			// Stores the result under the word region; a call on the same region within the 200 ms
			// window returns it without resolving again.
			elementCache.cacheScope(wordRegionAtOffset, ret);
			return ret;
			
		} catch(Exception e){
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
		
	}
	
	
	/**
	 * Uses no initial scope, no editor and no extends-only restriction.
	 */
	public static RfWNamedElementAndScope resolveElementAtOffset(RfProject rfProject, ParserPath path, IDocument doc , int offset){
		return resolveElementAtPath(rfProject, path, doc , offset, null, false, false, null);
	}




	/**
	 * Characters tolerated between a macro name and the cursor when call arguments are allowed:
	 * brackets, whitespace, commas and identifier characters.
	 */
	private static boolean isCallArgumentChar(char ch){
		return ch=='(' || ch==')' || Character.isWhitespace(ch) || ch==',' || Character.isJavaIdentifierPart(ch);
	}
	
	/**
	 * Keeps the macro check on and does not allow call arguments during the backward scan.
	 */
	public static IRegion getCallRegion(RfProject rfProject, ParserPath path, IDocument doc , int offset, int argIndex){
		return getCallRegionWithArgs(rfProject, path, doc , offset, argIndex, false, false);
	}
	
	
	/**
	 * Returns the region of a macro call around offset, from the start found by the backward scan
	 * to the end of its arguments. Returns null when the text is outside the default and
	 * escaped-identifier partitions, or names no macro defined before that line. With ignoreMacro
	 * true the macro lookup is skipped and arguments are always scanned.
	 */
	@SuppressWarnings("deprecation")
	public static IRegion getCallRegionWithArgs(RfProject rfProject,
			ParserPath path, IDocument doc, int offset,
			int selectedArgumentIndex, boolean ignoreMacro , boolean allowCallArguments) {
		
		try{
			
			if(offset<0 || offset>=doc.getLength()){
				return null;
			}

			ITypedRegion part = RfBatchUtils.getPartitionAt(doc, offset);
			if(part==null){
				return null;
			}
			String type = part.getType();
			// Any other partition type yields null.
			if(!type.equals("__dftl_partition_content_type") && !type.equals("__vlog_escaped_id")){
				return null;
			}
			
			int idStartOffset  = -1;
			int idEndOffset    = -1;
			int argsEndOffset  = -1;
			
			// Moves offset onto an identifier character. A backtick moves it forward one; anything
			// else moves it back one, which covers a cursor right after the name.
			char ch = doc.getChar(Math.max(0, offset)); //goto the last identifier char			
			if(!Character.isJavaIdentifierPart(ch)){
				if(ch=='`'){
					offset++;
					ch = doc.getChar(Math.max(0, offset));
				} else {
					offset--;
					ch = doc.getChar(Math.max(0, offset));					
				}
				if(!Character.isJavaIdentifierPart(ch)){
					return null;
				}
			}
			
			int MAX_ID_LENGTH = 20;
			//step 1 : go to the beginning
			DVTCharacterScanner scanner = new DVTCharacterScanner(MAX_ID_LENGTH, doc, Math.max(0, offset-1), false);
			
			// Scans back until a backtick or the document start. Without allowCallArguments, any
			// non-identifier character means the cursor is not on a macro name.
			while(scanner.getOffset()>0){
				ch = (char)scanner.read();
				if(ch=='`'){
					break;
				}
				if(allowCallArguments==false){
					if(!Character.isJavaIdentifierPart(ch)){
						return null;
					}
				} else if(!isCallArgumentChar(ch)){
					return null;
				}
			}
			idStartOffset = scanner.getOffset() ; 
			
			//step 2: go to the end of identifier;
			scanner = new DVTCharacterScanner(MAX_ID_LENGTH, doc, offset, true);
			while(ch!='\uffff'){
				ch = (char)scanner.read();
				if(!Character.isJavaIdentifierPart(ch)){	
					break;
				}
			}
			idEndOffset = scanner.getOffset()-1;
			
			// step 2.1 check if macro or function
			if(!ignoreMacro){
				// The character at idStartOffset is left out of the name. The line passed on is
				// 1-based, so only macros defined above that line count.
				String macroName = doc.get(idStartOffset+1, idEndOffset-idStartOffset-1); 
				int offsetForPath = doc.getLineOfOffset(idStartOffset+1)+1;
				VlogMacroInfo macro = rfProject.getMacroBeforeLineInFile(macroName, path, offsetForPath );
				if(macro==null)
					return null;
				// A macro without parameters ends at its name, so no argument scan is needed.
				if(!macro.hasParams()){
					return new Region(idStartOffset, idEndOffset-idStartOffset);
				}
			}
			
			//step 3: go to the end of args
			int bracketCount = 0;
			// Counts the characters read in step 3; this count is compared with
			// selectedArgumentIndex.
			int count = 0;
			while(ch!='\uffff' && idEndOffset < doc.getLength()){
				count++;
				idEndOffset = scanner.getOffset();	
				// Characters outside the default and escaped-identifier partitions are read past
				// without counting brackets, so brackets there do not affect nesting.
				part = RfBatchUtils.getPartitionAt(doc, idEndOffset-1);
				if(part==null){
					ch = (char)scanner.read();	
					continue;
				}
				type = part.getType();
				if(type.equals("__dftl_partition_content_type") || type.equals("__vlog_escaped_id")){
					// Skips whitespace between the name and the opening bracket. If the first
					// other character is not '(', the region ends before it, e.g. "`FOO;" stops at
					// the semicolon.
					if(bracketCount==0 && Character.isWhitespace(ch)){
						ch = (char)scanner.read();						
						continue;
					}
					if(bracketCount ==0 && ch !='('){
						idEndOffset--;
						break;
					}
					if(ch==')' && bracketCount < 1){
						idEndOffset--;
						break;
					}
					
					// A ')' that would close the outermost bracket ends the scan before the count
					// drops to zero.
					if(ch==')' && bracketCount == 1){
						// we have a fucntion call inside a macro used with params at the end so we first pick all arguments
						break;
					}
					
					if(ch=='('){
						bracketCount++;
					}else
						if(ch==')'){
							bracketCount--;
						}
					// The scan also ends once brackets are back in balance after enough
					// characters.
					if(bracketCount==0 && count>=selectedArgumentIndex){	
						break;						
					}
				}
				ch = (char)scanner.read();				
			}
			argsEndOffset = idEndOffset;
			return new Region(idStartOffset, argsEndOffset-idStartOffset);
		} catch (Exception e){
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

	/**
	 * Looks up the partition in the "__vlog_partitioning" partitioning. A negative offset gives
	 * null, and any failure, such as a document without IDocumentExtension3, is logged and gives
	 * null.
	 */
	public static ITypedRegion getPartitionAt(IDocument doc,
			int offset) {
		try {
			if(offset<0)
				return null;
			return ((IDocumentExtension3)doc).getPartition("__vlog_partitioning" ,  offset,  false);
		} catch(Exception e){
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	/**
	 * Returns the macro at the specified offset.
	 * 
	 * ....`C_CONSTANT.....
	 *   ^ offset
	 */
	public static VlogMacroInfo getMacroAt(RfProject rfProject,
			ParserPath path, IDocument doc, int offset) {
		try {
			if(doc==null){
				return null;
			}
			IRegion region =  VlogWordFinder.getInstance().findWordRegion(doc, offset);
			String s = doc.get(region.getOffset(), region.getLength());
			// A word starting with a backtick is a macro use, looked up among macros defined
			// before the 1-based line of offset.
			if(s.startsWith("`")){
				String t = s.substring(1);
				return rfProject.getMacroBeforeLineInFile( t, path, doc.getLineOfOffset(offset) + 1 );
			} else{
				// A bare word names a macro only right after `define or `undef, e.g. "`define
				// WIDTH 8" with the cursor on WIDTH. In that case the first macro found by prefix
				// is returned.
				List<RfNamedElement> macroList = rfProject.getMacrosWithPrefix(s, 1);
				if(macroList!=null && !macroList.isEmpty()){
					String previousWord = getWordBefore(doc, region.getOffset()); 
					if("`define".equals(previousWord) || "`undef".equals(previousWord)){
						return (VlogMacroInfo)macroList.iterator().next();
					} else {
						return null;
					}
				} else {
					return null;
				}
				
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
		
	}
	

	/**
	 * Returns the word before the specified offset, ignoring whitespace.
	 * 
	 * ..`define  MY_MACRO
	 * 		      ^offset
	 * 
	 */
	public static String getWordBefore(IDocument doc, int offset) {
		try {
			DVTStringBuilder buff = new DVTStringBuilder();
			char ch;
			int backMAX = 20;
			// There is no text before an offset below 1.
			if(offset <1){
				return "";
			}
			DVTCharacterScanner dvtCharacterScanner = new DVTCharacterScanner(backMAX, doc, Math.max(0, offset-1), false);
			int i;
			// Reads backward, skipping whitespace until the first word character. Identifier
			// characters and backticks are then prepended, and any other character, including
			// whitespace once the word has started, ends it. In the doc comment's example, two
			// spaces are skipped and "`define" is collected.
			for(i=offset-1;i>=0;i--){
				ch = (char) dvtCharacterScanner.read();
				if(Character.isWhitespace(ch) && buff.getCharCount()==0){
					// skip leading whitespace
				}else{
					if(Character.isJavaIdentifierPart(ch)){							
						buff.prepend(ch);
					} else 
						if(ch=='`'){
							buff.prepend(ch);
						} else{
							if(!Character.isJavaIdentifierPart(ch))
								return buff.toString();							
						}
				}
			}
			// Reaching the document start returns what was collected, e.g. for a word at the very
			// beginning of the text.
			if(i<0)
				return buff.toString();
			else
				return "";
			
		} catch(Exception e){
			DVTLogger.INSTANCE.logError(e);
			return "";
		}
	}

	/**
	 * Clears all reflection positions of the document and of every definition under rfFileDef.
	 * Does nothing without a "REFLECTION" category or when a cloned editor shares the document.
	 */
	public static void refreshReflectionPositions(IDocument document, RfFileDef rfFileDef) {
		try {
			if(document == null)
				return;
			if(!document.containsPositionCategory("REFLECTION"))
				return;
			if(DVTUtilsCommon.INSTANCE.isOpenClonedEditorSharingSameDocument(document))
				return;
			
			
			// Removing and re-adding a category drops every position registered in it while
			// keeping the category available.
			document.removePositionCategory("REFLECTION");
			document.addPositionCategory("REFLECTION");
			
			
			// Semantic highlighting positions are cleared the same way when that category exists.
			if(document.containsPositionCategory("SEMANTIC_HIGHLIGHT")){
				document.removePositionCategory("SEMANTIC_HIGHLIGHT");
				document.addPositionCategory("SEMANTIC_HIGHLIGHT");
			}
			rfFileDef.removePosition();
			removePositionsRecursive(rfFileDef);
		} catch(Exception e){
			DVTLogger.INSTANCE.logError(e);
		}
		
	}
	
	private static void removePositionsRecursive(RfDefElement elem){
		
		Collection<RfDefElement> members = elem.getChildren();
		
		if(members==null){
			return;
		}
		
		for(RfDefElement member : members){
			member.removePosition();
			// A child that returns its parent's own collection is not descended into, which avoids
			// endless recursion on that collection.
			if(member.getChildren()!=members){
				removePositionsRecursive(member);
			}
		}
	}

	/**
	 * Searches the chain of parent classes first for a local, non-private function of the same
	 * name. Then it checks the interfaces of the enclosing class and of each parent, so a match in
	 * any parent class wins over interfaces. Functions inside encrypted code count only when
	 * includeEncrypted is true. Constructors and functions not enclosed by a class give null.
	 */
	public static RfFunction findOverriddenFunction(RfFunction function, boolean includeEncrypted) {
		if(function.isConstructor())
			return null;
		RfNamedElement scope = function.getEnclosingScope();
		String funcName = function.getName();
			
		Iterator<RfNamedElement> it = null;
		RfNamedElement extendsOf = null;
		
		while(scope != null && scope instanceof RfClass){
			extendsOf = ((RfClass)scope).getParent();
			if(extendsOf!=null){
				RfFunction func = extendsOf.getLocalMember(RfFunction.class, funcName, true);
				if(func!=null && (includeEncrypted || !func.isInsideEncrypted()) && !func.isPrivate()){
					return func;
				}
			}
			// Moves to the parent, which ends the loop when it is null or not a class.
			scope = extendsOf ;
		}
		
		scope = function.getEnclosingScope();
		
		// The second pass restarts at the enclosing class so each class's interfaces are checked
		// while walking parents upward.
		while(scope != null && scope instanceof RfClass){
			Collection<? extends RfNamedElement> interfaces = ((RfClass)scope).getParentInterfaces();
			if(interfaces!=null){
				it = (Iterator<RfNamedElement>) interfaces.iterator();
				while(it.hasNext()){
					extendsOf = it.next();
					RfFunction func = ((RfClass)extendsOf).getLocalMember(RfFunction.class, funcName, true);
					if(func!=null && (includeEncrypted || !func.isInsideEncrypted()) && !func.isPrivate()){
						return func;
					}
				}
			}
			scope = ((RfClass)scope).getParent();
		}
		return null;
	}
	
	/**
	 * A limit of 0 searches all base classes.
	 */
	public static RfFunction findPredefinedBaseFunction(RfFunction func, boolean ignoreIfEmpty){
		return findBaseFunction(func, ignoreIfEmpty, 0);
	}
	/**
	 * Returns the base function for the specified function defined inside a class that already is derrived from a predefined class.<br>
	 * If ignoreIfEmpty is true and the base function is empty, the first non empty  base is searched.
	 * If stopAfterNrOfLevels is positive, the search stops after that many base classes.
	 */
	public static RfFunction findBaseFunction(RfFunction func, boolean ignoreIfEmpty , int stopAfterNrOfLevels){
		// Only predefined functions and constructors are handled; all others give null.
		if(!func.isPredefined() && !func.isConstructor())
			return null;
		
		// The enclosing scope may be any of these three class kinds.
		Set<Class> clList = new HashSet<Class>();
		clList.add(RfClass.class);
		clList.add(RfSpecializedClass.class);
		clList.add(RfPredefinedClass.class);
		RfClass classOfFunc = (RfClass)func.getEnclosingScope(clList);
		if(classOfFunc == null)
			return null;
		
		RfClass base = classOfFunc.getParent();
		String fName = func.getName();
		boolean considerStopAfterNrOfLevels = (stopAfterNrOfLevels>0);
		// Walks base classes upward, and reaching an interface class ends the search with null.
		// Example: with stopAfterNrOfLevels 2, the parent and grandparent are checked, then the
		// counter reaches 0 and null is returned.
		while(base !=null){
			if(base.isInterfaceClass())
				return null;
			RfFunction baseFunc = null;
			if(func.isConstructor()){
				baseFunc =base.getConstructorWithPrefix(fName, 2, 1, IRfNamedElement.AccessModifier.SHOW_PROTECTED);
			} else {
				baseFunc = base.getFunctionWithPrefix(fName, 2, 1, IRfNamedElement.AccessModifier.SHOW_PROTECTED);
			}
			
			// With ignoreIfEmpty, a match with no definitions is passed over and the search
			// continues in the next base.
			if(baseFunc!=null && (!ignoreIfEmpty || !baseFunc.hasNoDefs(false))){
				return baseFunc;
			}
			if(considerStopAfterNrOfLevels && --stopAfterNrOfLevels==0){
				return null;
			}
			base = base.getParent();
		}
		return null;
	}

	/**
	 * Adapts the editor input to an IFile; returns null when the editor, its input or the adapter
	 * is missing.
	 */
	public static IFile getEditorFile(ITextEditor editor) {
		if(editor==null)
			return null;
		
		IEditorInput sel0 = editor.getEditorInput();
		if(sel0==null){
			return null;
		}
		
		Object sel1 = sel0.getAdapter(IFile.class);
		if(!(sel1 instanceof IFile)){
			return null;
		}
		return (IFile)sel1;
	}

	/**
	 * Returns the shared global IIdentifierIndexerExtension instance for the specified project.
	 */
	public static IIdentifierIndexerExtension getIdentifierIndexer(IProject project) {
		// Delegates to the indexer manager, keyed by IdentifierIndexer.class and the project.
		return IdentifierIndexerManager.getInstance().getIndexer(IdentifierIndexer.class, project);
	}
	/**
	 * States of the backward scan in findMacroNameOffset. OB follows a '('; OB_WS follows a '('
	 * and then whitespace; OB_ID follows an identifier character after one of those. OB_NID marks
	 * the current bracket level as not a macro call.
	 */
	enum Level {
		INITIAL,
		OB,
		OB_WS,
		OB_ID,
		OB_NID
	}
	
	/**
	 * Scans backward from offset, for at most 1000 steps, for a backtick macro name directly
	 * before an unclosed '(' that encloses offset. Returns the backtick's scanner offset, or -1.
	 * Matches do not stop the scan, so an outer macro call overrides an inner one. Example: in
	 * "`A(`B(x" with the cursor after x, B is recorded and then A; in "`A(x) y" the ')' cancels
	 * the '(' and -1 results.
	 */
	public static int findMacroNameOffset(IDocument doc, int offset) {
		if(offset<0 || offset>=doc.getLength()){  
			return -1;
		}

		final String MACRO_PARTITION = "__vlog_escaped_id";
		final String DEFAULT_PARTITION = "__dftl_partition_content_type";
		
		final int MAX_SCAN_STEPS = 1000;
		ITypedRegion part = RfBatchUtils.getPartitionAt(doc, offset);
		if(part==null){
			return -1;
		}
		String type = part.getType();
		if(!type.equals(DEFAULT_PARTITION ) && !type.equals(MACRO_PARTITION)){  
			return -1;
		}
		
		// Reading starts at the character before offset and goes backward.
		DVTCharacterScanner scanner = new DVTCharacterScanner(20, doc, Math.max(0, offset-1), false);
		
		int outstandingBrackets = 0;
		int scanSteps = 0;
		int macroNameOffset = -1;
		Level prevLevelType = Level.INITIAL;
		Map<Integer,Integer> bracketMap = new HashMap<Integer, Integer>();
		StringBuilder buff = new StringBuilder();
		while(scanner.getOffset()>0 && scanSteps<MAX_SCAN_STEPS){
			char ch = (char)scanner.read();
			// Characters in other partitions still use up a step but change neither bracket count
			// nor state.
			part = RfBatchUtils.getPartitionAt(doc, scanner.getOffset());
			if(part==null){
				scanSteps++;
				continue;
			}
			
			type = part.getType();
			
			if(type==null || (!(type.equals(DEFAULT_PARTITION) || type.equals(MACRO_PARTITION)))){
				scanSteps++;
				continue;
			}
			
			// Reading backward, ')' opens a nested group and '(' closes one, so a positive count
			// means an unclosed '(' lies before offset.
			if(ch==')'){
				outstandingBrackets --;		
			} else if(ch=='('){
				outstandingBrackets++;
				prevLevelType = Level.OB;
			} else 
				if(Character.isWhitespace(ch)){
					buff.setLength(0);
					// Whitespace just left of a '(' is allowed. Whitespace just left of the
					// identifier before a '(' marks that level as not a macro call, e.g. "` A(".
					if(prevLevelType==Level.OB){
						prevLevelType = Level.OB_WS; //bracket followed by ws
					}
					if(prevLevelType==Level.OB_ID){
						bracketMap.put(outstandingBrackets, -1);
						prevLevelType = Level.OB_NID;
					}
				} else if(Character.isJavaIdentifierPart(ch)){
					// Identifier characters move the state to OB_ID only right after a '(', after
					// whitespace following it, or after more identifier characters.
					if(prevLevelType==Level.OB_ID || prevLevelType == Level.OB || prevLevelType == Level.OB_WS){
						prevLevelType = Level.OB_ID;
					}
					buff.append(ch);
				} else if(ch=='`'){
					// Only the first backtick seen at a bracket level counts, and only inside an
					// unclosed bracket. If an identifier was just read, that level records this
					// backtick's offset; otherwise the text is not a macro call and -1 is returned
					// at once.
					Integer bracketLevel = bracketMap.get(outstandingBrackets);
					if(bracketLevel==null && outstandingBrackets>0){
						if(prevLevelType==Level.OB_ID){
							bracketMap.put(outstandingBrackets, scanner.getOffset());  
							macroNameOffset = scanner.getOffset();
						} else {
							return -1;
						}
					} 
				} else {
					// Once a '(' has been read, any other character marks the current level as not
					// a macro call.
					if(prevLevelType!=Level.INITIAL){
						prevLevelType = Level.OB_NID;
						bracketMap.put(outstandingBrackets, -1);
					}
					
				}
			scanSteps++;
		}
		return macroNameOffset;
	}
}
