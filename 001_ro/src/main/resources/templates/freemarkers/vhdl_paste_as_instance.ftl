${root.name}_inst : entity work.${root.name}
<@vhdl.maps entity=root indent="  "/>
;
