<#list root.ports as port>
signal ${port.name} : ${vhdl.subtype(port)};
</#list>
