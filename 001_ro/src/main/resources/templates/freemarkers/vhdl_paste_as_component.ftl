component ${root.name} is
<@vhdl.interface entity=root indent="  "/>
end component;
