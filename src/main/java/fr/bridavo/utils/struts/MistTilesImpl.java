package fr.bridavo.utils.struts;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.PageContext;

import org.apache.log4j.Logger;
import org.apache.struts.tiles.TilesUtilStrutsImpl;

/**
 * Implementation of Tile Utility - Struts edition
 * MIST Implementation - handle exceptions during Tile process
 * 
 */
public class MistTilesImpl extends TilesUtilStrutsImpl {
	
	/** Serial Version UID of this class */
	private static final long serialVersionUID = 2452494626581857189L;
	
	/** Log4J logger */
	private static final Logger LOG = Logger.getLogger( MistTilesImpl.class );
	
	
	/**
     * This method do the include using struts (request) dispatcher. MIST handling exceptions.
     * 
     * @param uri Uri to include.
     * @param request Current page request.
     * @param response Current page response.
     * @param servletContext Current servlet context.
     *
     * @exception IOException Thrown by underlining call to <code>RequestDispatcher.include()</code>.
     * @exception ServletException Thrown by underlining call to <code>RequestDispatcher.include()</code>.
     */
    public void doInclude(String uri, HttpServletRequest request, HttpServletResponse response, ServletContext servletContext) 
    		throws IOException, ServletException {
		// perform default behavior
		request.getRequestDispatcher( uri ).include( request, response );
		
		// log if exception occurred
		Exception e = (Exception)request.getAttribute( "org.apache.struts.action.EXCEPTION" );
		// The include runs first, so an exception raised while rendering the tile is already in
		// the request. It is only logged, never rethrown. The attribute is not cleared, so a later
		// include in the same request logs it again.
		if ( e != null ) {
			LOG.error( "Tile error", e );
		}
	}
	
	
	 /**
     * This method do the include using jsp pageContext. MIST handling exceptions.
     * 
     * @param uri Uri to include.
     * @param pageContext Current page context.
     *
     * @exception IOException Thrown by underlining call to <code>pageContext.include()</code>.
     * @exception ServletException Thrown by underlining call to <code>pageContext.include()</code>.
     */
    public void doInclude(String uri, PageContext pageContext) throws IOException, ServletException {
    	// perform default behavior
        pageContext.include( uri );
        
        // log if exception occurred
        HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
        // The page request is cast to HttpServletRequest to read the same attribute.
        Exception e = (Exception)request.getAttribute( "org.apache.struts.action.EXCEPTION" );
		// Same rule as the dispatcher variant: log only, the output of the include stands.
		if ( e != null ) {
			LOG.error( "Tile error", e );
		}
    }
}
