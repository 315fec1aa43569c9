<#-- SystemVerilog smart-copy helpers. -->
<#-- A port's sign and packed dimension, as they follow its data type ("signed [7:0]"). -->
<#function shape port><#local data = port.data><#local result = ""><#if data.hasSign()><#local result = result + " " + data.sign></#if><#if data.hasPackedDimension()><#local result = result + " " + data.packedDimension></#if><#return result></#function>
<#-- A port's unpacked dimension, as it follows its name. -->
<#function unpacked port><#if port.data.hasUnpackedDimension()><#return " " + port.data.unpackedDimension><#else><#return ""></#if></#function>
<#-- The declaration of a signal of a port's shape, with the given data type; an interface port
     gives an instance of its interface. -->
<#function signal port type><#if port.interfacePort><#if port.genericInterfacePort || !port.interface??><#return "// " + port.name + ": generic interface port"><#else><#return port.interface.name + " " + port.name + "();"></#if><#else><#return type + shape(port) + " " + port.name + unpacked(port) + ";"></#if></#function>
<#-- An instance of a module, each parameter and port connected to the same name. -->
<#macro instance module indent>
<#local parameters = module.parameters?filter(p -> !p.local)>
${indent}${module.name} <#if parameters?has_content>#(
<#list parameters as parameter>
${indent}  .${parameter.name}(${parameter.name})<#sep>,</#sep>
</#list>
${indent}) </#if>${module.name}_inst (
<#list module.ports as port>
${indent}  .${port.name}(${port.name})<#sep>,</#sep>
</#list>
${indent});
</#macro>
