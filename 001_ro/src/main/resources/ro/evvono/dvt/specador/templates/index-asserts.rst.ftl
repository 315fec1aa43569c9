<#import "_specador_common.ftl" as c>
<@c.title "Assertions"/>

<@c.members "Immediate assertions" immediateAssertions "plain" "completeAssertionName"/>
<@c.members "Concurrent assertions" concurrentAssertions "plain" "completeAssertionName"/>
