<@vlog.instance module=root indent=""/>
