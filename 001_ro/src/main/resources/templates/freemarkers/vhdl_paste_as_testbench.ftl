entity ${root.name}_tb is
end entity;

architecture sim of ${root.name}_tb is
<#list root.generics as generic>
  constant ${generic.name} : ${vhdl.subtype(generic)}${vhdl.default(generic)};
</#list>
<#list root.ports as port>
  signal ${port.name} : ${vhdl.subtype(port)};
</#list>
begin
  ${root.name}_inst : entity work.${root.name}
<@vhdl.maps entity=root indent="    "/>
  ;
end architecture;
