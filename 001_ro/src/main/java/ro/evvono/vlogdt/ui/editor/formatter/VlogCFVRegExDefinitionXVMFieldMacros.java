/*
 * Aligns `ovm_field_* and `uvm_field_* macro calls into columns: the first argument with its "(",
 * an optional middle argument, the remaining text, and ")". setup builds a three-column and a
 * two-column pattern over the named groups in keys. Every scanner is accepted, and matches may
 * span lines.
 */
package ro.evvono.vlogdt.ui.editor.formatter;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExBaseDefinition;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExPattern;
import ro.evvono.dvt.ui.editor.formatter.scanner.vregex.CFVRegExScanner;

public class VlogCFVRegExDefinitionXVMFieldMacros extends CFVRegExBaseDefinition {

	public VlogCFVRegExDefinitionXVMFieldMacros() {
		super("VlogXVMFieldMacros", "`xvm_field macros", false); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Override
	public void setup(boolean splitGroups) {
		// Names the capture groups that form the alignment columns, in column order.
		keys = new ArrayList<String>();
		keys.add("col1"); //$NON-NLS-1$
		keys.add("col2"); //$NON-NLS-1$
		keys.add("col3"); //$NON-NLS-1$
		keys.add("rparen"); //$NON-NLS-1$

		patterns = new ArrayList<CFVRegExPattern>();

		LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
		// Matches, for example, "`uvm_field_int" or "`ovm_field_object".
		map.put("XVM_FIELD", "(?:`[ou]vm_field_\\w*)"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("WS_1", "[ ]*"); //$NON-NLS-1$ //$NON-NLS-2$
		// col1 keeps the "(" and the first comma. In "`uvm_field_int(data, UVM_ALL_ON)" it is
		// "(data,".
		map.put("col1", "(?<col1>\\([^,]+,)"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("WS_2", "[ ]*"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("col2", "(?<col2>[^,]+,)"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("WS_3", "[ ]*"); //$NON-NLS-1$ //$NON-NLS-2$
		// col3 takes everything up to ")", so it may hold further commas.
		map.put("col3", "(?<col3>[^\\)]*)"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("rparen", "(?<rparen>\\))"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("WS_4", "[ ]*"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("SEMI", "[;]?"); //$NON-NLS-1$ //$NON-NLS-2$
		patterns.add(new CFVRegExPattern(map, "")); //$NON-NLS-1$

		// This pattern has no col2 and covers two-argument calls. The first pattern fails on
		// "`uvm_field_int(data, UVM_ALL_ON)" because col2 needs a second comma; here col3 becomes
		// "UVM_ALL_ON" and rparen becomes ")".
		map = new LinkedHashMap<String, String>();
		map.put("XVM_FIELD", "(?:`[ou]vm_field_\\w*)"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("WS_1", "[ ]*"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("col1", "(?<col1>\\([^,]+,)"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("WS_2", "[ ]*"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("col3", "(?<col3>[^\\)]*)"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("rparen", "(?<rparen>\\))"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("WS_4", "[ ]*"); //$NON-NLS-1$ //$NON-NLS-2$
		map.put("SEMI", "[;]?"); //$NON-NLS-1$ //$NON-NLS-2$
		patterns.add(new CFVRegExPattern(map, "")); //$NON-NLS-1$

	}

	@Override
	protected void loadFullPatterns() {
	}

	@Override
	protected void loadBasicPatterns() {
	}

	@Override
	public boolean acceptScanner(CFVRegExScanner scanner) {
		// No scope restriction, so these macros are aligned wherever they appear.
		return true;
	}

	@Override
	public boolean isMultiline() {
		return true;
	}

	@Override
	public void prepare() {
	}

}
