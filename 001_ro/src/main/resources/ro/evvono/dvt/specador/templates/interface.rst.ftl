<#import "_specador_common.ftl" as c>
<@c.label id/>

<@c.title "Interface " + name/>

<@c.comment comment/>
<@c.diagram hasBlockDiagram "diagrams/block_" + unformatedname + ".svg" "Block diagram of " + unformatedname id + "-block"/>
<@c.members "Parameters" parameters/>
<@c.members "Local parameters" localparams/>
<@c.members "Ports" ports/>
<@c.members "Variables" variables/>
<#if modports?has_content>
<@c.title "Modports" "-"/>

<#list modports as m>
<@c.label m.ID/>

``${m.name}``
<@c.comment m.comment "   "/>
<#list m.portsList as p>
   * ``${p.name}``${c.detail(p)}
</#list>

</#list>
</#if>
<@c.members "Functions" functions/>
<@c.members "Tasks" tasks/>
<@c.members "Clocking blocks" clockingBlocks/>
<@c.members "Events" events/>
<@c.members "Assertions" assertions![] "label" "assertionName"/>
<#if hasCode>
`Source code <code/${declaration}.html>`__
</#if>
