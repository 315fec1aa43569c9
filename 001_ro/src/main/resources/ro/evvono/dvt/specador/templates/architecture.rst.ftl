<#import "_specador_common.ftl" as c>
<@c.label id/>

<@c.title "Architecture " + name + " of " + entityName/>

<@c.comment comment/>
<@c.diagram hasFlowDiagram "diagrams/flow_" + unformatedname + ".svg" "Flow diagram of " + unformatedname/>
<@c.diagram hasSubInstancesDiagram "diagrams/subinstances_" + unformatedname + ".svg" "Sub-instances diagram of " + unformatedname/>
<@c.diagram hasSchematicDiagram "diagrams/schematic_" + unformatedname + ".svg" "Schematic diagram of " + unformatedname/>
<@c.members "Types" types/>
<@c.members "Records" records![]/>
<@c.members "Functions" functions/>
<@c.members "Procedures" procedures/>
<@c.members "Processes" processes![]/>
<@c.members "Components" components![]/>
<#if hasCode>
`Source code <code/${declaration}.html>`__
</#if>
