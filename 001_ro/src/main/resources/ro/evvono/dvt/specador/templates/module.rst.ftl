<#import "_specador_common.ftl" as c>
<@c.label id/>

<@c.title "Module " + name/>

<@c.comment comment/>
<@c.diagram hasBlockDiagram "diagrams/block_" + unformatedname + ".svg" "Block diagram of " + unformatedname id + "-block"/>
<@c.diagram hasFlowDiagram "diagrams/flow_" + unformatedname + ".svg" "Flow diagram of " + unformatedname id + "-flow"/>
<@c.diagram hasSubInstancesDiagram "diagrams/subinstances_" + unformatedname + ".svg" "Sub-instances diagram of " + unformatedname id + "-subinstances"/>
<@c.diagram hasSchematicDiagram "diagrams/schematic_" + unformatedname + ".svg" "Schematic diagram of " + unformatedname id + "-schematic"/>
<@c.members "Parameters" parameters/>
<@c.members "Local parameters" localparams/>
<@c.members "Ports" ports/>
<@c.members "Variables" variables/>
<@c.members "Types" typedefs/>
<@c.members "Structures" structs/>
<#if alwaysBlocks?has_content>
<@c.title "Always blocks" "-"/>

<#list alwaysBlocks as b>
<@c.label b.ID/>

``${b.name}${b.type}``<#if b.sensitivityList?has_content> @ ``(${b.sensitivityList})``</#if>
<@c.comment b.comment "   "/>
<#if b.containsFSMDiagrams()>
<#list b.FSMDiagrams as fsm>
<@c.diagram true "diagrams/" + b.getFSMDiagramFileName(fsm) "FSM diagram of " + unformatedname + "." + fsm id + "-fsm-" + fsm/>
</#list>
</#if>
</#list>
</#if>
<@c.members "Functions" functions/>
<@c.members "Tasks" tasks/>
<@c.members "Clocking blocks" clockingBlocks/>
<@c.members "Events" events/>
<@c.members "Assertions" assertions![] "label" "assertionName"/>
<@c.members "Classes" classes![] isPreview?then("label", "ref")/>
<#if !isPreview && (classes![])?has_content>
.. toctree::
   :hidden:

<#list classes as k>
   ${unformatedname}/${k.name}
</#list>

</#if>
<#if submodules?has_content>
<@c.title "Instances" "-"/>

<#list submodules as module, instances>
<#list instances as i>
* ``${i.instanceName}`` (``${i.name}``)
</#list>
</#list>

</#if>
<#if hasCode>
`Source code <code/${declaration}.html>`__
</#if>
