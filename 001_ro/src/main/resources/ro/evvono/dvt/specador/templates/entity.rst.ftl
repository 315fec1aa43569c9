<#import "_specador_common.ftl" as c>
<@c.label id/>

<@c.title "Entity " + name/>

<@c.comment comment/>
<@c.diagram hasBlockDiagram "diagrams/block_" + unformatedname + ".svg" "Block diagram of " + unformatedname id + "-block"/>
<@c.members "Generics" generics/>
<@c.members "Ports" ports/>
<@c.members "Types" types/>
<@c.members "Functions" functions/>
<@c.members "Procedures" procedures/>
<@c.members "Configurations" configurations![]/>
<#if architectures?has_content>
<@c.title "Architectures" "-"/>

<#list architectures as a>
<#if isPreview>
* ${a.name}
<#else>
* :ref:`${a.name} <${a.ID}>`
</#if>
</#list>

<#if !isPreview>
.. toctree::
   :hidden:

<#list architectures as a>
   ${unformatedname}/${a.name}
</#list>
</#if>

</#if>
<#if hasCode>
`Source code <code/${declaration}.html>`__
</#if>
