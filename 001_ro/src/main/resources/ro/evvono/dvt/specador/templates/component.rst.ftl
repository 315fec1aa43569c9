<#import "_specador_common.ftl" as c>
<@c.label id/>

<@c.title "Component " + name/>

<@c.comment comment/>
<@c.diagram hasBlockDiagram "diagrams/block_" + unformatedname + ".svg" "Block diagram of " + unformatedname id + "-block"/>
<@c.members "Generics" generics/>
<@c.members "Ports" ports/>
<#if hasCode>
`Source code <code/${declaration}.html>`__
</#if>
