<#import "_specador_common.ftl" as c>
<@c.title title/>

.. toctree::
   :maxdepth: 1

<#if hasDisplayNames!false>
<#list elements as e>
<#if e?index % 2 == 0>
<#assign path = e>
<#else>
<#if e?has_content>
   ${e} <${path}>
<#else>
   ${path}
</#if>
</#if>
</#list>
<#else>
<#list elements as e>
   ${e}
</#list>
</#if>
