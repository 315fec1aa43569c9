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
<#-- A member's text as a literal: the rst escapes some wrappers add are dropped. -->
<#function lit text><#return "``" + text?replace("\\\\(.)", "$1", "r")?trim + "``"></#function>
<#function has m key><#return (m[key])?? && m[key]?is_string && m[key]?trim?has_content></#function>
<#-- What a member's wrapper answers beside its name: direction, qualifiers, type, arguments, result,
     literals, sensitivity and default. -->
<#function detail m>
<#local t = "">
<#if has(m, "direction")><#local t += " *" + m.direction?trim + "*"></#if>
<#-- VHDL subprograms answer "virtual" from the method default: VHDL has no qualifiers to show. -->
<#if has(m, "qualifiers") && (m.languageKind!"") != "VHDL"><#local t += " *" + m.qualifiers?trim + "*"></#if>
<#list ["associatedTypeName", "portType", "simpleTypeName", "typeName", "associatedTypeSignature"] as key>
<#if has(m, key)><#local t += " " + lit(m[key])><#break></#if>
</#list>
<#if (m.functionArgumentsList)??>
<#local args = []>
<#list m.functionArgumentsList as a>
<#local args += [(has(a, "associatedTypeName")?then(a.associatedTypeName?trim + " ", "")) + a.name + (has(a, "initialValue")?then(" = " + a.initialValue, ""))]>
</#list>
<#local t += " " + lit("(" + args?join(", ") + ")")>
</#if>
<#-- not " : ", which a definition list reads as a classifier -->
<#if has(m, "returnTypeName")><#local t += " *returns* " + lit(m.returnTypeName)></#if>
<#if (m.enumItems)?? && m.enumItems?has_content><#local t += " " + lit("{" + m.enumItems?map(i -> i.name)?join(", ") + "}")></#if>
<#if has(m, "assertionExpression")><#local t += " " + lit(m.assertionExpression)></#if>
<#if has(m, "sensitivityList")><#local t += " @ " + lit(m.sensitivityList)></#if>
<#if has(m, "value")><#local t += " = " + lit(m.value)><#elseif has(m, "initialValue")><#local t += " = " + lit(m.initialValue)></#if>
<#return t>
</#function>
<#-- A list of members (ports, parameters, functions, ...): name, what the wrapper answers and comment
     of each, named by nameKey. mode "label" gives each member its label; "plain" none, for index pages
     that repeat members labelled on their element's page; "ref": the members are pages of their own,
     each entry links to its page's label. -->
<#macro members heading list mode="label" nameKey="name" diagrams="diagrams/">
<#if list?? && list?has_content>
<@title heading "-"/>

<#list list as m>
<#if mode == "ref">
* :ref:`${m.name} <${m.ID}>`
<#if !m?has_next>

</#if>
<#else>
<#if mode == "label">
<@label (m.ID)!""/>

<#-- a structure's bit-field diagram, under the label the diagram index links to (put for each
     structure of a package) -->
<#if (m.hasBitField)??>
<@label m.ID + "-" + m.name/>

<@diagram m.hasBitField() diagrams + "bitfield_" + m.name + ".svg" "Bit fields of " + m.name/>
</#if>
</#if>
``${m[nameKey]!m.name}``${detail(m)}
<#local body><@comment (m.comment)![] "   "/></#local>
<#if body?trim?has_content>${body}<#else>   ..

</#if>
</#if>
</#list>
</#if>
</#macro>
<#-- Structures, or the pages they are split into when there are many. -->
<#macro structs list indexes>
<#if indexes?has_content>
<@title "Structures" "-"/>

.. toctree::
   :maxdepth: 1

<#list indexes as f>
   ${f?remove_ending(".rst")}
</#list>

<#else>
<@members "Structures" list/>
</#if>
</#macro>
<#macro diagram present path caption id="">
<#if present>
<@label id/>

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
