<%@ taglib uri="http://struts.apache.org/tags-tiles" prefix="tiles" %>layout:<tiles:insert attribute="body" flush="true"/>
