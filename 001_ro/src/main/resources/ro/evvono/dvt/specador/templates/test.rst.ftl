<#import "_specador_common.ftl" as c>
<@c.label id/>

<@c.title "Test " + name/>

<@c.comment comment/>
<@c.members "Subtypes" subtypes![]/>
<@c.members "Structures" structures![]/>
<@c.members "Units" units![]/>
<@c.members "Sequences" sequences![]/>
<@c.members "Scalars" scalars![]/>
<#if hasCode>
`Source code <code/${declaration}.html>`__
</#if>
