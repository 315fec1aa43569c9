<#import "_specador_common.ftl" as c>
<@c.label id/>

<@c.title "Class " + name/>

<@c.comment comment/>
<#if classHierarchy?has_content>
<@c.title "Hierarchy" "-"/>

<#list classHierarchy as k>
* ${k}
</#list>

</#if>
<@c.diagram hasUMLDiagram "diagrams/uml_" + unformatedname + ".svg" "UML diagram of " + unformatedname id + "-uml"/>
<@c.diagram hasUMLCollaborationDiagram "diagrams/collaboration_" + unformatedname + ".svg" "UML collaboration diagram of " + unformatedname id + "-collaboration"/>
<@c.diagram hasComponentDiagram "diagrams/component_" + unformatedname + ".svg" "Components of " + unformatedname id + "-components"/>
<@c.diagram hasBitfieldDiagram "diagrams/bitfield_" + unformatedname + ".svg" "Bit fields of " + unformatedname id + "-bitfield"/>
<@c.members "Parameters" parameters/>
<@c.members "Local parameters" localparams/>
<@c.members "Types" typedefs/>
<@c.members "Enumerations" enums/>
<@c.structs structs![] structsIndexes![]/>
<@c.members "Variables" variables/>
<@c.members "Inherited variables" inheritedVariables![]/>
<@c.members "Constraints" constraints/>
<@c.members "Constructors" constructors/>
<@c.members "Functions" functions/>
<@c.members "Tasks" tasks/>
<@c.members "Inherited functions" inheritedFunctions![]/>
<@c.members "Inherited tasks" inheritedTasks![]/>
<@c.members "Events" events/>
<@c.members "Covergroups" coverGroups![]/>
<@c.members "Assertions" assertions![] "label" "assertionName"/>
<@c.members "Inner classes" innerClasses![] isPreview?then("label", "ref")/>
<#if !isPreview && (innerClasses![])?has_content>
.. toctree::
   :hidden:

<#list innerClasses as k>
   ${unformatedname}/${k.name}
</#list>

</#if>
<#if hasCode>
`Source code <code/${declaration}.html>`__
</#if>
