<#import "_specador_common.ftl" as c>
<@c.label id/>

<@c.title "Class " + name/>

<@c.comment comment/>
<@c.diagram hasUMLDiagram "uml_" + unformatedname + ".svg" "UML diagram of " + unformatedname/>
<@c.diagram hasUMLCollaborationDiagram "collaboration_" + unformatedname + ".svg" "UML collaboration diagram of " + unformatedname/>
<@c.diagram hasComponentDiagram "components_" + unformatedname + ".svg" "Components of " + unformatedname/>
<@c.diagram hasBitfieldDiagram "bitfield_" + unformatedname + ".svg" "Bit fields of " + unformatedname/>
<@c.members "Parameters" parameters/>
<@c.members "Local parameters" localparams/>
<@c.members "Types" typedefs/>
<@c.members "Enumerations" enums/>
<@c.members "Structures" structs![]/>
<@c.members "Variables" variables/>
<@c.members "Inherited variables" inheritedVariables![]/>
<@c.members "Constraints" constraints/>
<@c.members "Constructors" constructors/>
<@c.members "Functions" functions/>
<@c.members "Tasks" tasks/>
<@c.members "Events" events/>
<@c.members "Covergroups" coverGroups![]/>
<@c.members "Assertions" assertions![]/>
<@c.members "Inner classes" innerClasses![]/>
<#if hasCode>
`Source code <code/${declaration}.html>`__
</#if>
