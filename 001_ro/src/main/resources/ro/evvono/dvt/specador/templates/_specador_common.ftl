<#-- Macros shared by the documentation page templates (imported as "c"). -->
<#function ind text prefix><#return prefix + text?replace("\n", "\n" + prefix)></#function>
<#macro title text ch="="><#local t = text?trim>
${t}
${""?left_pad(t?length, ch)}
</#macro>
<#macro label id><#if id?has_content>
.. _${id}:
</#if></#macro>
<#-- One element's comment, as the wrappers split it (SpecadorCommentWrapper types). -->
<#macro comment items indent="">
<#list items![] as item>
<#local content = (item.content)!"">
<#if content?trim?has_content>
<#switch item.type>
<#case "text">
<#if (format!"html") == "html">
${indent}.. raw:: html

${ind(content, indent + "   ")}

<#else>
${ind(content, indent)}

</#if>
<#break>
<#case "title">
${indent}.. rubric:: ${content?trim}

<#break>
<#case "rst">
${ind(content, indent)}

<#break>
<#case "wavedrom">
<#case "custom_diagram">
${indent}.. image:: ${content}

<#break>
<#case "code-block">
${indent}.. code-block:: none

${ind(content, indent + "   ")}

<#break>
<#default>
${indent}::

${ind(content, indent + "   ")}

</#switch>
</#if>
</#list>
</#macro>
<#-- A list of members (ports, parameters, functions, ...): name, type and comment of each. -->
<#macro members heading list>
<#if list?? && list?has_content>
<@title heading "-"/>

<#list list as m>
<@label (m.ID)!""/>

``${m.name}``<#if (m.direction)?? && m.direction?has_content> *${m.direction}*</#if><#if (m.type)?? && m.type?is_string && m.type?has_content> *${m.type}*<#elseif (m.portType)?? && m.portType?has_content> *${m.portType}*</#if>
<#local body><@comment (m.comment)![] "   "/></#local>
<#if body?trim?has_content>${body}<#else>   ..

</#if>
</#list>
</#if>
</#macro>
<#macro diagram present path caption>
<#if present>
.. figure:: ${path}

   ${caption}

</#if>
</#macro>
<#macro toctree entries caption="">
<#if entries?has_content>
.. toctree::
   :maxdepth: 2
<#if caption?has_content>
   :caption: ${caption}
</#if>

<#list entries as e>
   ${e}
</#list>

</#if>
</#macro>
