/*
 * Resolves dotted links written in PSS comments to model elements. Candidates for the first part
 * of a link are the named scopes that enclose the element, innermost first.
 * solveHyperlinkForAllCandidates tries each candidate with recursiveFindElement, which consumes
 * one path part per level by matching members by plain name or by template-struct signature, and
 * backtracks when a branch fails. Members of a package named "main" are lifted into their parent's
 * candidate list. Each recursive step checks a deadline; passing it aborts the whole search, which
 * is logged and gives null. The other overrides map elements to their declaring IFile, and map
 * path strings or package names to elements.
 */
package ro.evvono.pssdt.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.comment.formatter.CommentConstants;
import ro.evvono.dvt.comment.formatter.CommentLinkResolver;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.pssdt.model.reflection.RfDefElement;
import ro.evvono.pssdt.model.reflection.RfManager;
import ro.evvono.pssdt.model.reflection.RfNamedElement;
import ro.evvono.pssdt.model.reflection.RfPackage;
import ro.evvono.pssdt.model.reflection.RfProject;
import ro.evvono.pssdt.model.reflection.RfTemplateParam;
import ro.evvono.pssdt.model.reflection.RfTemplateStruct;

public class PSSLinkResolver extends CommentLinkResolver {

    @Override
    public LanguageKind getLanguageKind() {
        return LanguageKind.PSS;
    }

    @Override
    public Collection<IRfNamedElement> getInitialCandidates(IRfNamedElement element, ITextEditor textEditor) {
        // The element itself is never a candidate, only its enclosing scopes; with no enclosing
        // scope the result is null rather than empty.
        IRfScopeElement scope = element.getEnclosingScope();
        if (scope == null)
            return null;
        return getInitialCandidatesInScope(scope);
    }

    @Override
    public IRfNamedElement solveHyperlinkForAllCandidates(IRfNamedElement element,
            Collection<IRfNamedElement> candidates,
            String[] parsedLink,
            long timeoutTime) {
        try {
            // The first candidate that resolves wins, and candidates come innermost first, so
            // inner scopes shadow outer ones.
            for (IRfNamedElement candidate : candidates) {
                IRfNamedElement foundElement = recursiveFindElement(candidate, parsedLink, 0, timeoutTime);
                if (foundElement != null) {
                    return foundElement;
                }
            }
        } catch (Exception e) {
            // A timeout thrown anywhere in the recursion lands here, so the remaining candidates
            // are not tried and the result is null.
            DVTLogger.INSTANCE.logError(e);
        }
        return null;
    }

    /**
     * provides the candidates for the initial route of the element present in the
     * hyperlink for the comment
     *
     * @param scope     current element
     * @return          a list of candidates for the initial route of the hyperlink
     */

    public static Collection<IRfNamedElement> getInitialCandidatesInScope(IRfScopeElement scope) {
        List<IRfNamedElement> result = new ArrayList<IRfNamedElement>();

        // Walks outward to the root. For example, an element in struct S inside package P yields
        // [S, P]; scopes that are not RfNamedElement are skipped, but the walk continues past
        // them.
        while (scope != null) {
            if (scope instanceof RfNamedElement) {
                result.add((RfNamedElement) scope);
            }
            scope = scope.getEnclosingScope();
        }

        return result;
    }

    /**
     * Iterates through all possible candidates to determine whether the element
     * presented in the hyperlink for comment is valid
     * @param scope             element before check (initially the element from current scope of the title)
     * @param parsedElementPath list of names of elements from the hyperlink
     * @param pathIndex         current depth of parsedElementPath's iterator
     * @param timeoutTime       time after which the search is aborted
     * @return found IRfNamedElement or null
     * @throws Exception        when the timeout is exceeded
     */

    public IRfNamedElement recursiveFindElement(IRfNamedElement scope,
            String[] parsedElementPath,
            int pathIndex,
            long timeoutTime) throws Exception {
        // Checked first at every level, so a deep or wide search stops on the step after the
        // deadline passes.
        if (System.currentTimeMillis() > timeoutTime) {
            throw new Exception("Tooltip timeout in resolving link " + String.join(".", parsedElementPath));
        }
        if (!(scope instanceof RfNamedElement) || parsedElementPath == null) {
            return null;
        }
        if (scope.getRfProject() == null){
             return null;
        }

        RfNamedElement currentScope = (RfNamedElement) scope;

        // All parts consumed means this element is the target. For example, path ["P","S"] from
        // candidate C finds P among C's members at level 0, finds S in P at level 1, and returns S
        // at level 2.
        if (pathIndex >= parsedElementPath.length) {
            return scope;
        }
        // The project is non-null here, so members of "main" packages are flattened into this
        // list.
        Collection<RfNamedElement> members = getCandidatesInScope(currentScope, currentScope.getRfProject());
        IRfNamedElement result;
        if (members == null || members.isEmpty()) {
            return null;
        }

        // For a part like "S(int, bool)", name is "S" and args is the split "int, bool". For a
        // plain "S" both are null, so only exact name matching applies.
        String name = extractName(parsedElementPath[pathIndex]);
        String[] args = extractArgs(parsedElementPath[pathIndex]);
        result = null;
        for (RfNamedElement member : members) {
            // A member that matches but whose subtree fails does not end the loop; the next member
            // with a matching name is tried.
            if (parsedElementPath[pathIndex].equals(member.getName()) || isElementWithGenericParams(member, parsedElementPath[pathIndex], args, name)) {
                result = recursiveFindElement(member, parsedElementPath, pathIndex + 1, timeoutTime);
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Only template structs that have local members can match. They match first by full signature
     * without type, otherwise by name plus arguments: the counts must be equal, and each argument
     * must equal, position by position, the parameter's name exactly, or its associated type name
     * or type-parameter struct kind ignoring case.
     */
    public static boolean isElementWithGenericParams(RfNamedElement member, String originalElementPathName, String[] args, String name) {
            /********************* template struct with parameters ***********************/
            if(member instanceof RfTemplateStruct){
                if(!((RfTemplateStruct) member).hasLocalMembers()){
                    return false;
                }
            }
            else {
                return false;
            }
        if(originalElementPathName.equals(((RfTemplateStruct) member).getSignatureWithoutType())) {
            return true;
        }
        if(name != null && name.equals(member.getName())){
            List<RfTemplateParam> allArgsByName = ((RfTemplateStruct)member).getParameters();
            if(allArgsByName == null || args == null || args.length != allArgsByName.size())
                return false;
            int argsIndex = 0;
            for(RfTemplateParam argument : allArgsByName){
                String argumentKindName = argument instanceof RfTemplateParam.RfTemplateTypeParam ? ((RfTemplateParam.RfTemplateTypeParam)argument).getStructKind().name() : "";
                if (!args[argsIndex].equals(argument.getName())
                        && !args[argsIndex].equalsIgnoreCase(argument.getAssociatedTypeName())
                        && !args[argsIndex].equalsIgnoreCase(argumentKindName))
                {
                    return false;
                }
                argsIndex++;
            }
            return true;
        }
        return false;
    }

    public static String extractName(String nameWithParams){

        // Without a "(" this returns null, which makes callers rely on plain name matching.
        if ( nameWithParams == null || nameWithParams.isEmpty() || !nameWithParams.contains("(")) {
            return null;
        }

        int indexEnd=nameWithParams.indexOf("(");
        // in case no whitespace is added by default when creating the text from front title comment
        String name= nameWithParams.substring(0,indexEnd);
        if (name==null) {
            return null;
        }
        // Trims spaces before the parenthesis, so "S (int)" gives "S".
        name=name.trim();
        return name;
    }

    public static String[] extractArgs(String name) {
        if(name == null || name.isEmpty() || !name.contains("(")){
            return null;
        }
        // Starts one character past the first "(" and ends at the first ")". For example, "S(int,
        // bool)" gives "int, bool" before splitting; a missing ")" or a ")" before "(" gives null.
        int indexStart = name.indexOf("(") + "(".length();
        if (indexStart<0 || indexStart>name.length()){
            return null;
        }
        int indexEnd = name.indexOf(")");
        if (indexEnd <0 || indexEnd>name.length() || indexStart>indexEnd){
            return null;
        }
        String declaredTypes = name.substring(indexStart, indexEnd);
        return DVTStringUtil.split(CommentConstants.SEPARATOR_PATTERN, declaredTypes);
    }

    /**
     * collects the members of the given element that are candidates for the next part of the title content;
     * members of a "main" package are added directly
     * @param element   the element whose members are collected
     * @param rfProject the project of the element
     * @return the list of candidates
     */
    public static List<RfNamedElement> getCandidatesInScope(RfNamedElement element, RfProject rfProject){
        List<RfNamedElement> result = new ArrayList<RfNamedElement>();

        if(element == null) {
            return result;
        }

        // Without a project, local members are returned as they are, including "main" packages.
        if(rfProject == null) {
            Collection<RfNamedElement> localMembers = element.getLocalMembers();
            if( localMembers != null ){
                result.addAll(localMembers);
            }
            return result;
        } else {
            Collection<? extends RfNamedElement> children = element.getLocalMembers();

            if(children == null || children.isEmpty()){
                return result;
            }

            for(RfNamedElement child: children) {
                // the members of package main are candidates themselves
                if (child instanceof RfPackage && ((RfPackage) child).getName().equals("main")){
                    result.addAll(((RfPackage) child).getLocalMembers());
                    continue;
                }
                result.add(child);
            }
            return result;
        }
    }

    /**
     * get the IFile corresponding to the given element
     * @param element is the named element from model
     * @return the IFile
     */
    @Override
    public IFile getIFileFromElement(IRfNamedElement element) {
        // Stays null for null or non-RfNamedElement input, a missing declaration or definition
        // file, or an adapter result that is not an IFile.
        IFile file = null;

        if(element != null && element instanceof RfNamedElement) {
            RfDefElement defElem = ((RfNamedElement) element).getDeclaration();
            if (defElem==null)
                return null;
            IRfFileDef defFile = defElem.getDefFile();
            if (defFile==null)
                return null;
            Object fileObj = defFile.getAdapter(IResource.class);
            if(!(fileObj instanceof IFile))
                return null;
            file = (IFile)fileObj;
        }

        return file;
    }

    @Override
    public IRfNamedElement getNamedElementFromPath(String path, IProject project) {
        // The path string is parsed with this resolver's class, and text that cannot be parsed
        // gives null.
        RfElementPath elementPath = RfElementPath.fromString(path, PSSLinkResolver.class);
        if(elementPath == null)
            return null;

        return elementPath.toNamedElement(project);
    }

    public List<IRfNamedElement> getPackageCandidates(String packageName, IProject project) {
        RfProject rfProject = RfManager.getInstance().getRfProject(project);
        return getPackageCandidatesFromProject(packageName, rfProject);
    }

    public static List<IRfNamedElement> getPackageCandidatesFromProject(String packageName, RfProject rfProject) {

        // A missing project model or package collection gives null, while no matches give an empty
        // list.
        if (rfProject == null){
            return null;
        }

        Collection<RfNamedElement> packages = rfProject.getAllPackages();

        if(packages == null)
            return null;

        Iterator<RfNamedElement> it = packages.iterator();
        RfNamedElement currPackage;

        List<IRfNamedElement> packageCandidates = new ArrayList<IRfNamedElement>();

        while(it.hasNext()) {
            currPackage = it.next();
            // Case-insensitive; packageName must be non-null, or this call throws.
            if(packageName.equalsIgnoreCase(currPackage.getName()))
                packageCandidates.add(currPackage);
        }

        return packageCandidates;
    }

    @Override
    public IFile getFile(IRfNamedElement element, IProject project) {
        return getIFileFromElement(element);
    }
}
