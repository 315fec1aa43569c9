package ro.evvono.dvt.ls.contentAssist;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.eclipse.lsp4j.TextEdit;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ls.LClient;
import ro.evvono.dvt.ls.extendedDataTypes.SnippetBodyParams;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Singleton cache of snippet bodies fetched from the client, plus labels marked broken, both keyed
 * by language.
 */
public enum SnippetsManager {
	INSTANCE;
	
	/**
	 * EnumMap with plain HashMaps inside and no synchronization, so concurrent callers are not
	 * guarded.
	 */
	private Map<LanguageKind, Map<String, SnippetGetBodyResponse>> cachedSnippets;
	private Map<LanguageKind, Set<String>> brokenSnippets;
	
	private SnippetsManager() {
		cachedSnippets = new EnumMap<>(LanguageKind.class);
		brokenSnippets = new EnumMap<>(LanguageKind.class);
	}
	
	/**
	 * On a cache miss this blocks for up to 10 seconds waiting for the client; null means no body.
	 */
	public String getOrComputeSnippetBody(String label, LanguageKind lang) {		
		if (cachedSnippets.get(lang) != null && cachedSnippets.get(lang).containsKey(label)) {
			return cachedSnippets.get(lang).get(label).getBody();
		}
		SnippetGetBodyResponse toRet = fetchSnippet(label, lang);
		return toRet == null ? null : toRet.getBody();
	}
	
	public String getDefaultSnippetBody(String label, LanguageKind lang) {		
		if (cachedSnippets.get(lang) != null && cachedSnippets.get(lang).containsKey(label)) {
			return cachedSnippets.get(lang).get(label).getDefaultBody();
		}
		SnippetGetBodyResponse toRet = fetchSnippet(label, lang);
		return toRet == null ? null : toRet.getDefaultBody();
	}

	public boolean isBroken(String label, LanguageKind lang) {
		if (brokenSnippets.get(lang) != null && brokenSnippets.get(lang).contains(label)) {
			return true;
		}
		else {
			return false;
		}
	}
	
	public void addBroken(String label, LanguageKind lang) {
		brokenSnippets.putIfAbsent(lang, new HashSet<>());
		brokenSnippets.get(lang).add(label);
	}
	
	private SnippetGetBodyResponse fetchSnippet(String label, LanguageKind lang) {
		try {
			SnippetBodyParams params = new SnippetBodyParams(label, lang.name());
			
			CompletableFuture<SnippetGetBodyResponse> toRet = LClient.INSTANCE.runAndGet(client -> client.getSnippetBody(params));
			
			//Cache the response so the client is not asked again for the same snippet
			SnippetGetBodyResponse result = toRet.get(10, TimeUnit.SECONDS);
			if (result != null) {
				addSnippet(label, result, lang);
			}
			return result;
		} catch (InterruptedException | ExecutionException | TimeoutException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	public void addSnippet(String label, SnippetGetBodyResponse result, LanguageKind lang) {
		cachedSnippets.putIfAbsent(lang, new HashMap<>());
		cachedSnippets.get(lang).put(label, result);
	}

	/**
	 * Also drops the broken marks, so broken snippets will be tried again.
	 */
	public void clearCache() {
		cachedSnippets.clear();
		brokenSnippets.clear();
	}

	
	
	
	/**
	 * Counts only '\n' at the end; a trailing "\r\n" counts as 0.
	 */
	private int countTrailingNewlines(String str) {
		int toRet = 0;
	
		for(int iter = str.length() - 1; iter >= 0; iter --) {
			if (str.charAt(iter) == '\n') {
				toRet ++;
			}
			else {
				break;
			}
		}
	
		return toRet;
	}


	/**
	 * Remove the extra indentation from the lines following the first one in the text of the edit.
	 * 
	 * @param dvtEditor The editor in which the edit will be applied
	 * @param toInsert The edit that will eventually be inserted into the text editor
	 */
	public String removeExtraIndentation(DVTEditor dvtEditor, TextEdit toInsert) {
		
		int tabSize = dvtEditor.getTabSize();		
		int line = toInsert.getRange().getStart().getLine();
	
		String indentBefore = DVTDocumentCommon.getLineIndentation(dvtEditor.getDocument(), line, -1);

		String[] splits = DVTStringUtil.splitLiteral("\n", toInsert.getNewText());
		// The text is expected to end in at least one newline; with none, the repeat count below
		// is -1 and nothing is appended.
		int trailingNewlines = countTrailingNewlines(toInsert.getNewText());
		
		//The first line isn't indented: remove the indentation common to the following lines
		if (!splits[0].startsWith(" ") && !splits[0].startsWith("\t")) {
			//Remove the leading whitespace of the last line
			splits[splits.length - 1] = splits[splits.length - 1].stripLeading();
			
			//Smallest number of leading spaces among the non-empty following lines, with tabs expanded to spaces
			int indentationToRemove = Arrays.stream(splits, 1, splits.length)
					.filter(line1 -> !line1.isEmpty())
					.map(str -> DVTStringUtil.replaceAll2(DVTStringUtil.tabPattern, (CharSequence) str, StringUtils.repeat(" ", tabSize)))
					.mapToInt(line1 -> {
						int indCount = 0;
						while (indCount < line1.length() && line1.charAt(indCount) == ' ') {
							indCount ++;
						}
						return indCount;
					})
					.min()
					.orElse(0);

			// One trailing newline is given back by the join of the split remainder, hence
			// trailingNewlines - 1.
			return splits[0] + "\n" 
				+ Arrays.stream(splits)
						.skip(1)
						.map(line1 -> removeLineIndentation(line1, StringUtils.repeat(" ", indentationToRemove), tabSize))
						.collect(Collectors.joining("\n"))
				+ StringUtils.repeat("\n", trailingNewlines - 1);
		}

		//Otherwise remove the indentation of the line where the text is inserted
		return splits[0] + "\n" 
			+ Arrays.stream(splits)
					.skip(1)
					.map(line1 -> removeLineIndentation(line1, indentBefore, tabSize))
					.collect(Collectors.joining("\n"))
			+ StringUtils.repeat("\n", trailingNewlines - 1);
	}
	
	
	/**
	 * Remove leading spaces and tabs from the line, up to the width of indentationToRemove. A tab counts as tabSize spaces.
	 * 
	 * @param line The line from which to remove space indentation
	 * @param indentationToRemove The indentation to remove from the line 
	 * @param tabSize The number of spaces to count for a tab
	 * @return The line from which indentationToRemove was removed
	 */
	public String removeLineIndentation(String line, String indentationToRemove, int tabSize) {
		if (line == null || line.isEmpty()) {
			return line;
		}
			
		//Count of how much more "indentation" needs to be removed before we start keeping the contents of the line
		int indentationLeft = DVTStringUtil
				.replaceAll2(DVTStringUtil.tabPattern, (CharSequence) indentationToRemove, StringUtils.repeat(" ", tabSize))
				.length();
		
		StringBuilder newLineSB = new StringBuilder();
		for(char ch: line.toCharArray()) {
			if (indentationLeft <= 0) {
				newLineSB.append(ch);
				continue;
			}
			
			switch (ch) {
				case ' ':
					indentationLeft --;
					break;
				case '\t':
					indentationLeft -= tabSize;
					break;
				default:
					//First non-whitespace character: nothing more to remove
					newLineSB.append(ch);
					indentationLeft = -1;
					break;
			}
		}
		
		return newLineSB.toString();
	}
}
