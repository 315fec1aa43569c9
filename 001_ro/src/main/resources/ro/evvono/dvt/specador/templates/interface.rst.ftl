<#import "_specador_common.ftl" as c>
<@c.label id/>

<@c.title "Interface " + name/>

<@c.comment comment/>
<@c.diagram hasBlockDiagram "diagrams/block_" + unformatedname + ".svg" "Block diagram of " + unformatedname/>
<@c.members "Parameters" parameters/>
<@c.members "Local parameters" localparams/>
<@c.members "Ports" ports/>
<@c.members "Variables" variables/>
<@c.members "Modports" modports/>
<@c.members "Functions" functions/>
<@c.members "Tasks" tasks/>
<@c.members "Clocking blocks" clockingBlocks/>
<@c.members "Events" events/>
<@c.members "Assertions" assertions![]/>
<#if hasCode>
`Source code <code/${declaration}.html>`__
</#if>
