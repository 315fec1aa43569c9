/*
 * Reuses the class variable declaration patterns for declarations inside a function or task, or
 * inside a struct whose parent scope is a function or task. Only the scope test and the match
 * filter differ from the parent. acceptMatch drops lines whose leading identifier is function or
 * task, so header lines are not aligned as variables.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import java.util.Map;

import ro.evvono.dvt.ui.editor.formatter.scanner.CFScope;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.NamedMatcher;

public class VlogCFVRegExDefinitionFunctionVariableDeclarations extends VlogCFVRegExDefinitionClassVariableDeclarations {

	public VlogCFVRegExDefinitionFunctionVariableDeclarations(boolean splitDimensions) {
		super(splitDimensions ? "VlogFunctionVariableDeclarations" : "VlogFunctionVariableDeclarationsGroupDimensions",
				splitDimensions ? "Function Variable Declarations (split dimensions)" : "Function Variable Declarations",
				splitDimensions);
	}

	@Override
	public boolean acceptScanner(CFVRegExScanner scanner) {
		if (scanner == null)
			return false;
		CFScope scope = scanner.currentScope();
		if (scope == null)
			return false;

		String scopeName = scope.getName();
		// Outside a direct function or task scope, the line is accepted only when the current
		// scope is a struct and the next scope out is a function or task.
		if (!("function".equals(scopeName) || "task".equals(scopeName))) {
			boolean scopeIsStruct = scanner.isStructScope(scope.getToken());
			
			scope = scanner.peekSecondScope();
			if (scope == null)
				return false;
			
			scopeName = scope.getName();
			if (scopeName == null)
				return false;
			
			if (scopeIsStruct && ("function".equals(scopeName) || "task".equals(scopeName)))
				return true;
			
			return false;
		}

		return true;
	}
	
	@Override
	public boolean acceptMatch(NamedMatcher matcher) {
		// The named groups are searched for id1 and its value is compared; with no group map the
		// line is rejected.
		Map<String, String> map = matcher.getNamedGroups();
		if (map == null)
			return false;
		for (Map.Entry<String, String> entry : map.entrySet()) {
			if ("id1".equals(entry.getKey())) {
				String id = entry.getValue();
				if ("function".equals(id) || "task".equals(id))
					return false;
			}
		}
		return true;
	}
	
}
