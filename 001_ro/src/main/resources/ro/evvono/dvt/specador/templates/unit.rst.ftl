<#import "_specador_common.ftl" as c>
<@c.label id/>

<@c.title type + " " + name/>

<@c.comment comment/>
<#if (structHierarchy![])?has_content>
<@c.title "Hierarchy" "-"/>

<#list structHierarchy as k>
* ${k}
</#list>

</#if>
<@c.diagram hasUMLDiagram!false "diagrams/uml_" + unformatedname + ".svg" "UML diagram of " + unformatedname id + "-uml"/>
<@c.diagram hasUMLCollaborationDiagram!false "diagrams/collaboration_" + unformatedname + ".svg" "UML collaboration diagram of " + unformatedname id + "-collaboration"/>
<@c.members "Subtypes" subtypes/>
<@c.members "Fields" fields/>
<@c.members "Ports" ports/>
<@c.members "Checks" checks/>
<@c.members "Methods" methods![]/>
<@c.members "Extended methods" extendedMethods![]/>
<@c.members "TCMs" TCMs![]/>
<@c.members "Extended TCMs" extendedTCMs![]/>
<@c.members "Events" events![]/>
<@c.members "Extended events" extendedEvents![]/>
<#if hasCode>
`Source code <code/${declaration}.html>`__
</#if>
