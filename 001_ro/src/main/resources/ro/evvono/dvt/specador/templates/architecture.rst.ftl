<#import "_specador_common.ftl" as c>
<@c.label id/>

<@c.title "Architecture " + name + " of " + entityName/>

<@c.comment comment/>
<@c.diagram hasFlowDiagram "diagrams/flow_" + libraryName + "-" + unformatedname + ".svg" "Flow diagram of " + unformatedname id + "-flow"/>
<@c.diagram hasSubInstancesDiagram "diagrams/subinstances_" + unformatedname + ".svg" "Sub-instances diagram of " + unformatedname id + "-subinstances"/>
<@c.diagram hasSchematicDiagram "diagrams/schematic_" + libraryName + "-" + unformatedname + ".svg" "Schematic diagram of " + unformatedname id + "-schematic"/>
<@c.members "Signals" signals![]/>
<@c.members "Types" types/>
<@c.members "Records" records![] "label" "name" isPreview?then("diagrams/", "../diagrams/")/>
<@c.members "Functions" functions/>
<@c.members "Procedures" procedures/>
<#if (processes![])?has_content>
<@c.title "Processes" "-"/>

<#list processes as p>
<@c.label p.ID/>

``${p.name}``<#if p.sensitivityList?has_content> @ ``(${p.sensitivityList})``</#if>
<@c.comment p.comment "   "/>
<#if p.containsFSMDiagrams()>
<#list p.FSMDiagrams as fsm>
<@c.diagram true "diagrams/" + p.getFSMDiagramFileName(fsm) "FSM diagram of " + unformatedname + "." + fsm id + "-fsm-" + fsm/>
</#list>
</#if>
</#list>
</#if>
<@c.members "Components" components![] isPreview?then("label", "ref")/>
<#if !isPreview && (components![])?has_content>
.. toctree::
   :hidden:

<#list components as k>
   ${unformatedname}/${k.name}
</#list>

</#if>
<#if (submodules!{})?has_content>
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
