<#import "_specador_common.ftl" as c>
<@c.label id/>

<@c.title "Test " + name/>

<@c.comment comment/>
<@c.members "Subtypes" subtypes![]/>
<@c.members "Structures" structures![] "ref"/>
<@c.members "Units" units![] "ref"/>
<@c.members "Sequences" sequences![] "ref"/>
<#assign pages = (structures![]) + (units![]) + (sequences![])>
<#if pages?has_content>
.. toctree::
   :hidden:

<#list pages as k>
   ${k.name}
</#list>

</#if>
<@c.members "Scalars" scalars![]/>
<#if hasCode>
`Source code <code/${declaration}.html>`__
</#if>
