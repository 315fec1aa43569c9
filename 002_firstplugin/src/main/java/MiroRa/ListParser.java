package MiroRa;

/**
 * This class is responsible for parsing verInfo (String). Because it is
 *  (String) having Tcl list(inside Tcl list) as an entity, it needs to be parsed whether
 * one is interested in finding a particular version information or at the whole structure!!
 **/
public class ListParser{
public ListParser(){
verInfo="5 {{SelectedVer 2} {Log main} {change_summary main} {CheckedInBy devuser} {CheckInTime {2010/11/23 14:34:25}} {State 5} {CheckedOutBy {}} {CheckOutTime {}} {CheckOutLog {}} {chkout_path {}} {TagList {}}} {{SelectedVer 1} {Log {}} {change_summary {Initial revision.}} {CheckedInBy devuser} {CheckInTime {2010/11/23 14:32:41}} {State 5} {CheckedOutBy {}} {CheckOutTime {}} {CheckOutLog {}} {chkout_path {}} {TagList {}}} {{SelectedVer der_1/2} {Log branch} {change_summary branch} {CheckedInBy devuser} {CheckInTime {2010/11/23 14:34:17}} {State 5} {CheckedOutBy {}} {CheckOutTime {}} {CheckOutLog {}} {chkout_path {}} {TagList {}}} {{SelectedVer der_1/1} {CurrentVer der_1/1} {Log branch} {change_summary branch} {CheckedInBy devuser} {CheckInTime {2010/11/23 14:34:01}} {State 5} {CheckedOutBy {}} {CheckOutTime {}} {CheckOutLog {}} {chkout_path {}} {TagList {}}}";
}


public void parse(){
String[] arrStr=null;
// Splitting on the key name makes arrStr[0] the text before the first "SelectedVer" (the leading
// count and opening braces, e.g. "5 {{"). Each later element holds one revision, starting with its
// version value.
arrStr=verInfo.trim().split("SelectedVer");
// Starts at 1 so that the leading count piece is never printed as a name/value pair.
for(int x=1;x<arrStr.length;x++){   //for  each entities except first one (having count value of them!!)
	String[] row=null;
	// Splitting on "}" leaves an opening "{" on each piece and does not respect nesting. For
	// example, "2} {Log main} {State 5}" gives "2", " {Log main", " {State 5". Empty braces such
	// as {CheckedOutBy {}} produce extra empty pieces.
	row=arrStr[x].trim().split("}");  // each revision's string-information is parsed!!
	for(int y=0;y<row.length;y++){
		// Empty pieces come from runs of closing braces and are skipped. The comparison with "{{"
		// is exact, so a piece with leading spaces is still printed.
		if(row[y].length()>0&&!row[y].equals("{{")){
			System.out.println("(NAME,VAL):"+row[y]);
		}
	}
	
}
}
	
	public static void main(String[] args) {
		
	ListParser listParser=new ListParser();
	listParser.parse();

}

/**
 * Holds one Tcl-style list: a count followed by one braced sub-list of {name value} pairs per
 * revision.
 */
public String verInfo=null;  /* verInfo is string in nature,but it is a compound list!! */

}
