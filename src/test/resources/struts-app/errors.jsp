<%@ taglib uri="http://struts.apache.org/tags-html" prefix="html" %>errors:<html:errors/>|flag=<%= request.getAttribute("hasErrors") %>
