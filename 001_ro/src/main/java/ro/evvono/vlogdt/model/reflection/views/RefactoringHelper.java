/*
 * Static helpers for text searches that accept only hits lying in the document's default content
 * partition, plus bracket matching, blank skipping, and gathering or deduplicating reflection
 * elements. Each search runs on a string taken from the IDocument at userOffset, so a hit at index
 * i is checked at document position i + userOffset. Returned indexes are relative to that string.
 */
package ro.evvono.vlogdt.model.reflection.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.IDocument;

import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfInstance;
import ro.evvono.vlogdt.model.reflection.RfModule;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfPort;
import ro.evvono.vlogdt.model.reflection.RfPortDef;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.util.RfBatchUtils;

public class RefactoringHelper {

	/**
	 * Scans forward with indexOf. A hit in any other partition moves the start on by one. A
	 * negative start returns 0. Once the next start reaches patLen, that start is returned instead
	 * of -1.
	 */
	public static int indexOfContent(String what, String from, int offset, int patLen, IDocument doc, int userOffset) {
		if(offset < 0)return 0;

		while((offset = from.indexOf(what, offset)) != -1){
			String type = RfBatchUtils.getPartitionAt(doc, offset + userOffset).getType();
			if("__dftl_partition_content_type".equals(type))return offset;

			offset+=1; 

			if(offset >= patLen)return offset;   
		}
		return -1;
	}

	public static int indexOfContent(String what, String from, int offset, int patLen, IDocument doc, int userOffset, boolean matchWord) {
		if(offset < 0)return 0;

		Pattern p;
		// The search text is compiled as a regular expression, so its metacharacters count.
		// Wrapping it in \b makes it match whole words only.
		if(matchWord)p = Pattern.compile("\\b"+what+"\\b");
		else p = Pattern.compile(what);

		Matcher m = p.matcher(from);
		// find(offset) resets the matcher and searches again from the given index.
		while(m.find(offset)){
			offset = m.start();
			String type = RfBatchUtils.getPartitionAt(doc, offset + userOffset).getType();
			if("__dftl_partition_content_type".equals(type))return offset;

			offset+=1; 

			if(offset >= patLen)return offset;   
		}
		return -1;
	}

	public static int indexOfContentWithSLComment(String what, String from, int offset, int patLen, IDocument doc, int userOffset) {
		if(offset < 0)return 0;

		while((offset = from.indexOf(what, offset)) != -1){
			String type = RfBatchUtils.getPartitionAt(doc, offset + userOffset).getType();
			if("__dftl_partition_content_type".equals(type))return offset;
			else if("__vlog_sl_comment".equals(type))return offset;

			offset+=1; 

			if(offset >= patLen)return offset;   
		}
		return -1;
	}

	public static int lastIndexOfContent(String what, String from, int offset, int patLen, IDocument doc, int userOffset) {
		if(offset < 0)return 0;

		// Searches backward, stepping to one before each rejected hit. It gives -1 once that step
		// drops below zero.
		while((offset = from.lastIndexOf(what, offset)) != -1){
			String type = RfBatchUtils.getPartitionAt(doc, offset + userOffset).getType();
			if("__dftl_partition_content_type".equals(type))return offset;

			offset-=1; 

			if(offset < 0 )return -1;   
		}
		return -1;
	}

	/**
	 * Counts only the parentheses that lie in the default partition, and returns the index in str
	 * of the one closing the first counted '('. For "f(a(b))" from 0, the depth goes 1, 2, 1, 0,
	 * giving 6.
	 */
	public static int closingBracket(String str, int offset, IDocument doc, int docOffset) { //returns relative position to given string, or -1
		int openedPars=0, parCount=0;
		boolean firstParenthesisFound = false;
		while(true){
			if(parCount + offset < str.length()){
				if(str.charAt(parCount+offset) == '('){
					String type = RfBatchUtils.getPartitionAt(doc, docOffset + offset + parCount).getType();
					if("__dftl_partition_content_type".equals(type)){
						openedPars++;
						firstParenthesisFound = true;
					}
				}                        
				else if(str.charAt(parCount+offset) == ')'){
					String type = RfBatchUtils.getPartitionAt(doc, docOffset + offset + parCount).getType();
					if("__dftl_partition_content_type".equals(type)){
						openedPars--;
					}
				}       

				// The check comes before the increment, so the index of the closing parenthesis
				// itself is returned.
				if(firstParenthesisFound && (openedPars == 0 )) break;
				parCount++;
			}
			else return -1; //string is unbalanced
		}
		return parCount + offset;
	}

	/**
	 * Steps left over spaces and tabs and returns the index just after the preceding non-blank.
	 * For "ab  c" at 4, it stops on 'b' at 1 and returns 2. It returns 0 when offset is 0 or less,
	 * and it never looks at index 0.
	 */
	public static int goBackwardOverWandT(String str, int offset)
	{
		char currentChar;
		do{
			if(--offset<0)return 0;
			currentChar=str.charAt(offset);
		}while((currentChar==' ' || currentChar=='\t')&& offset>0);

		return offset+1;
	}

	/**
	 * Steps right over spaces, tabs and newlines and returns the first other index, or the last
	 * index if the string ends while blank. offset must be below str.length().
	 */
	public static int goForwardOverWandTandN(String str, int offset)
	{
		char currentChar;
		do{
			currentChar=str.charAt(offset++);
		}while(offset < str.length() && (currentChar==' ' || currentChar=='\t' || currentChar=='\n'));
		return offset-1;
	}

	/**
	 * Keeps the first element of each group that equalRfNamedElement treats as equal, preserving
	 * input order. It compares against every element already kept.
	 */
	public static ArrayList<RfInstance> filterDuplicates(List<RfInstance> rfInsts){
		ArrayList<RfInstance> ret=new ArrayList<RfInstance>();
		boolean found, foundLn;

		for(RfInstance rfI : rfInsts){
			found = false;
			for(RfInstance rfParseU: ret){
				foundLn = equalRfNamedElement(rfI, rfParseU);
				if(foundLn){
					found=true;
					break;
				}
			}
			if(!found){
				ret.add(rfI);
			}
		}
		return ret;
	}

	public static List<RfInstance> getAllInstances(RfProject proj){
		List<RfInstance> ret=new ArrayList<RfInstance>();
		for(RfModule rfModule: proj.getAllModules()){
			// Modules with null or empty local instance collections are skipped.
			Collection<RfInstance> insts=rfModule.getLocalMembers(RfInstance.class);
			if(insts!=null && !insts.isEmpty())
			    ret.addAll(insts);
		}
		
		return ret;
	}	
	
	public static List<RfPortDef> getModulePortDefs(RfNamedElement module){
		List<RfPortDef> ret = new ArrayList<RfPortDef>();
		for(RfPort port: module.getPortsWithPrefix("", 2)){
			for(RfDefElement d: port.getDeclarations()){
				// Only RfPortDef declarations that are in the list of ports are collected.
				if(d instanceof RfPortDef && ((RfPortDef)d).isInListOfPorts()){
					ret.add((RfPortDef)d);
				}
			}
		}

		return ret;
	}

	public static boolean equalRfNamedElement(RfNamedElement rfI, RfNamedElement rfParseU){
		// Distinct objects are equal when both name and line match, even if they come from
		// different files.
		if(rfI == rfParseU) return true; 
		else if(rfI.getName().equals(rfParseU.getName()) && rfI.getLine() == rfParseU.getLine()) return true;

		return false;
	}

}
