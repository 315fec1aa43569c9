/*
 * Reports string replication such as {n {"boo"}}. onProjectLoaded enables tracking of issue kind
 * 39, and onElement reads those records and returns them per file, filtered. Pre-waived files,
 * files with no file definition and files with no issues are dropped. An issue is kept when its
 * info text is a quoted literal, or when that text resolves in its enclosing named scope to an
 * element of type string. messageFor gives the same text for every kept issue.
 */
package ro.evvono.vlogdt.linter.svtb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.vlogdt.linter.OVMComplianceCategory;
import ro.evvono.vlogdt.linter.OVMProject;
import ro.evvono.vlogdt.linter.base.annotations.CheckDate;
import ro.evvono.vlogdt.linter.base.annotations.CheckDescription;
import ro.evvono.vlogdt.linter.base.annotations.CheckID;
import ro.evvono.vlogdt.linter.base.annotations.CheckName;
import ro.evvono.vlogdt.linter.base.annotations.CheckTitle;
import ro.evvono.vlogdt.linter.utils.LintUtils;
import ro.evvono.vlogdt.model.reflection.RfAssociatedType;
import ro.evvono.vlogdt.model.reflection.RfDefElement;
import ro.evvono.vlogdt.model.reflection.RfFileDef;
import ro.evvono.vlogdt.model.reflection.RfNamedElement;
import ro.evvono.vlogdt.model.reflection.RfProject;
import ro.evvono.vlogdt.model.reflection.RfTypeAlias;
import ro.evvono.vlogdt.model.reflection.predefined.RfPredefinedScalarType;
import ro.evvono.vlogdt.parser.SVTBIssues;

@CheckDate( "2013-05-30" )
@CheckID( "SVTB.6.5.1.2" )
@CheckName( "SVTB.6.5.1.2" )
@CheckTitle( "Not Allowed: String Replication" )
@CheckDescription( "String replication is not allowed.\n"
		+ "Example:\n" + "string s;\n" + "int n = 3;\n"
		+ "// NOT ALLOWED // ALLOWED\n" + "s = {n {\"boo\"}'}; "
		+ "s = {\"boo\", \"boo\", \"boo\"}; //s = \"boobooboo\";\n\n"
		+ "Check supports pre-waiving." )
public class Check_SVTB_6_5_1_2 extends AbstractSVTBSimpleIssues
{
	public Check_SVTB_6_5_1_2( OVMProject oVMProject, OVMComplianceCategory category )
	{
		super( oVMProject, category );
	}

	@Override
	public void onProjectLoaded( RfProject aRfProject )
	{
		// The kind passed here must match the kind read in onElement, or no records are collected.
		aRfProject.lintTrackP2LInfo( 39 );
	}

	@Override
	protected String messageFor( SVTBIssues issue )
	{
		return "String replication found";
	}

	@Override
	protected Map<ParserPath, List<SVTBIssues>> onElement()
	{
                Map<ParserPath, List<SVTBIssues>> filteredMap = new HashMap<ParserPath, List<SVTBIssues>>();
                Map<ParserPath, List<SVTBIssues>> allIssues = project.getSVTBIssuesWithKind( 39 );
                Set<ParserPath> keySet = allIssues.keySet();
                
                for( ParserPath filename : keySet )
                {
                        // A file excluded by pre-waiving is skipped before any of its issues are
                        // looked at.
                        boolean prewave = isExcluded( filename );
                        if( prewave )
                        {
				continue;
                        }        
                        
                        RfFileDef filedef = project.getRfProject().getFileDefUsingParserPath( filename );
                        if( filedef == null )
                        {
                                        continue;
                        }
                        
                        List<SVTBIssues> issues = allIssues.get( filename );
                        
                        if( ( issues == null ) || issues.isEmpty() )
                        {
                                        continue;
                        }
                        
                        checkTimeout();
                        
                        List<SVTBIssues> filteredList = new ArrayList<SVTBIssues>();
                        
                        for( SVTBIssues issue : issues )
                        {

        			// Issues with no enclosing named scope or no info text are dropped, because
        			// the expression cannot be resolved without both.
        			RfDefElement defScope = filedef.getScope( issue.getOffset(), true );
        			RfNamedElement scope = defScope.getNamedElement_2();
				if( scope == null )
				{
					continue;
				}

				String value = issue.getInfo();
				if( value == null )
				{
					continue;
				}

				// check if it was a replication case like '{3 {"str"}}
				if( value.startsWith( "\"" ) )
				{
					filteredList.add( issue );
					continue;
				}

				// Otherwise the info text is resolved as an expression at the issue's offset, for
				// example s in {n {s}}, where s is declared as string.
				RfNamedElement element = LintUtils.resolveExprElement( project.getRfProject(), scope,
						issue.getOffset(), value );

				// check if the element have string type
				if( ( element != null ) && element instanceof RfAssociatedType )
				{

					IRfNamedElement elemType = ( (RfAssociatedType) element ).getAssociatedType();

					// get the translated associated type
					if( elemType instanceof RfTypeAlias )
					{
						elemType = ( (RfTypeAlias) elemType ).getTranslatedType();
					}

					if( ( elemType instanceof RfPredefinedScalarType ) && "string".equals( elemType.getName() ) )
					{
                                                filteredList.add( issue );
					}
				}
                        }
                        // Each file that passes the earlier filters gets an entry, even when none
                        // of its issues were kept and the list is empty.
                        filteredMap.put( filename, filteredList );
                }

		return filteredMap;
	}
}
