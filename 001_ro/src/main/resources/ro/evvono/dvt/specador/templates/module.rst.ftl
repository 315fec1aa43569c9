<#import "_specador_common.ftl" as c>
<@c.label id/>

<@c.title "Module " + name/>

<@c.comment comment/>
<@c.diagram hasBlockDiagram "diagrams/block_" + unformatedname + ".svg" "Block diagram of " + unformatedname/>
<@c.diagram hasFlowDiagram "diagrams/flow_" + unformatedname + ".svg" "Flow diagram of " + unformatedname/>
<@c.diagram hasSubInstancesDiagram "diagrams/subinstances_" + unformatedname + ".svg" "Sub-instances diagram of " + unformatedname/>
<@c.diagram hasSchematicDiagram "diagrams/schematic_" + unformatedname + ".svg" "Schematic diagram of " + unformatedname/>
<@c.members "Parameters" parameters/>
<@c.members "Local parameters" localparams/>
<@c.members "Ports" ports/>
<@c.members "Variables" variables/>
<@c.members "Types" typedefs/>
<@c.members "Structures" structs/>
<@c.members "Always blocks" alwaysBlocks/>
<@c.members "Functions" functions/>
<@c.members "Tasks" tasks/>
<@c.members "Clocking blocks" clockingBlocks/>
<@c.members "Events" events/>
<@c.members "Assertions" assertions![]/>
<@c.members "Classes" classes![]/>
<#if submodules?has_content>
<@c.title "Instances" "-"/>

<#list submodules as module, instances>
<#list instances as i>
* ``${i.name}`` (${module})
</#list>
</#list>

</#if>
<#if hasCode>
`Source code <code/${declaration}.html>`__
</#if>
