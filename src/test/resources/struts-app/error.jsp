error:<%= ((Exception) request.getAttribute("javax.servlet.error.exception")).getMessage() %>
