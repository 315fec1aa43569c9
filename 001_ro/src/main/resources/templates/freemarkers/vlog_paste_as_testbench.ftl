module ${root.name}_tb;
<#list root.parameters?filter(p -> !p.local) as parameter>
  localparam ${parameter.name}<#if parameter.hasInitialValue()> = ${parameter.initialValue}</#if>;
</#list>
<#list root.ports as port>
  ${vlog.signal(port, "logic")}
</#list>

<@vlog.instance module=root indent="  "/>
endmodule
