<#-- VHDL smart-copy helpers. -->
<#-- The subtype of a port or generic: its type, then its range as a constraint ("range 0 to 7")
     or as an index range ("(7 downto 0)"). -->
<#function subtype element><#if element.hasRangeConstraint()><#return element.type + " " + element.range><#elseif element.hasRange()><#return element.type + "(" + element.range + ")"><#else><#return element.type></#if></#function>
<#-- The default value of a port or generic, as it follows its subtype. -->
<#function default element><#if element.hasInitialValue()><#return " := " + element.initialValue><#else><#return ""></#if></#function>
<#-- The generic and port clauses of an entity or component declaration. -->
<#macro interface entity indent>
<#if entity.hasGenerics()>
${indent}generic (
<#list entity.generics as generic>
${indent}  ${generic.name} : ${subtype(generic)}${default(generic)}<#sep>;</#sep>
</#list>
${indent});
</#if>
<#if entity.hasPorts()>
${indent}port (
<#list entity.ports as port>
${indent}  ${port.name} : ${port.direction?lower_case} ${subtype(port)}${default(port)}<#sep>;</#sep>
</#list>
${indent});
</#if>
</#macro>
<#-- The generic and port maps of an instance, each name connected to the same name. -->
<#macro maps entity indent>
<#if entity.hasGenerics()>
${indent}generic map (
<#list entity.generics as generic>
${indent}  ${generic.name} => ${generic.name}<#sep>,</#sep>
</#list>
${indent})
</#if>
<#if entity.hasPorts()>
${indent}port map (
<#list entity.ports as port>
${indent}  ${port.name} => ${port.name}<#sep>,</#sep>
</#list>
${indent})
</#if>
</#macro>
