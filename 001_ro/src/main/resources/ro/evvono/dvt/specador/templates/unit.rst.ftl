<#import "_specador_common.ftl" as c>
<@c.label id/>

<@c.title type + " " + name/>

<@c.comment comment/>
<@c.diagram hasUMLDiagram!false "uml_" + unformatedname + ".svg" "UML diagram of " + unformatedname/>
<@c.diagram hasUMLCollaborationDiagram!false "collaboration_" + unformatedname + ".svg" "UML collaboration diagram of " + unformatedname/>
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
