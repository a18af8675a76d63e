package fr.bridavo.utils.struts;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.MessageResources;
import org.apache.struts.validator.ValidatorForm;

/**
 * Implementation of ActionForm with automatic Commons Validator framework
 * callings. It's possible to enhance the created object with non automatic
 * validations.
 * <B>
 * This one is extending ValidatorForm unlike SubmitDynaValidatorForm and is
 * managed manually if you're using DynaActionForm or xml only.
 * <MORE> To be able to helping a debug user screen, the validations are
 * dependant of the submission test with an action parameter and value</MORE>
 * <MORE> Remember these properties must be found in your struts resource file :
 *   validator.submit.param = ??
 *   validator.submit.value =  ??
 *   
 *   OR for debug screen, one more property has also to be
 *   set in those files :
 *   
 *   validator.submit.errorFlagParam = ??  
 * <MORE> The errorFlagParam is only used on debug screen
 *        (Value to get the name of an action parameter
 *         to let a dedicated struts page get it during its loading)
 * 
 *
 */
public class SubmitValidatorForm extends ValidatorForm
{
    /** Log4J logger */
    private static final Logger LOG = Logger.getLogger( SubmitValidatorForm.class );

    
    /**
     * Perform Commons Validator validations and manual validations
     */
    @Override
    public final ActionErrors validate( ActionMapping mapping, HttpServletRequest req )
    {
        // Start from an empty result so null never reaches Struts.
        ActionErrors result = new ActionErrors();

        // Test submission
        if ( hasToBeValidated( req ) == false ) {
            // When the submit test fails, framework validation, manual checks and filtering are
            // all skipped.
            return result;
        }

        // Normal validations
        ActionErrors errors = super.validate( mapping, req );
        if ( errors != null && errors.size() > 0 ) {
            // super.validate may give null or an empty object, and either adds nothing.
            result.add( errors );
        }

        // Manually validations
        errors = validateManually( mapping, req );
        if ( errors != null && errors.size() > 0 ) {
            // Manual errors come after the framework ones. Filtering runs on the merged set before
            // the flag is set, so ignored properties never raise the debug flag.
            result.add( errors );
        }

        // Take properties ignore informations
        result = filterProperties( result, req );

        // To debug the resulting errors on a specific page if needed
        setErrorFlagParam( result, req );
        
        return result;
    }

    /**
     * Method to perform manual validations which can't be
     * performed by the Common Validator framework.
     * Here you can emulate the automatic validation,
     * just return an ActionErrors object.
     * <MORE> this automatic call avoid you to call it directly in your
     * Action class. </MORE>
     */
    public ActionErrors validateManually( ActionMapping mapping, HttpServletRequest req )
    {
        // null means no manual errors.
        return null;
    }
    
    /**
     * Determines the names of the properties whose errors
     * are filtered out and ignored in the result errors.
     * This can be useful if you can have only some displayable errors, for example :
     *  - Using modalpage/no javascript pages (need all errors have to be shown)
     * @return An array of ignored properties names, or null if all properties are kept.
     */
    public String[] ignoreProperties( HttpServletRequest req )
    {
        // null keeps every property, and filterErrorMsgs then returns its input unchanged.
        return null;
    }
    
    
    /**
     * Filter if needed errors properties
     */
    private ActionErrors filterProperties ( ActionErrors errors, HttpServletRequest req )
    {
        // Do the filtering
        ActionMessages result = MessageFactory.filterErrorMsgs( ignoreProperties( req ), errors );

        // Convert into ActionErrors before returning
        return MessageFactory.convertMsgs( result );
    }

        
    /**
     * method used to test if the error warnings can be displayed.
     */
    static boolean hasToBeValidated( HttpServletRequest req )
    {
        // Get resources
        MessageResources msg = (MessageResources) req.getAttribute( "org.apache.struts.action.MESSAGE" );

        // Get some properties
        String param = msg.getMessage( "validator.submit.param" );
        // Both keys come from the Struts message resources stored in the request.
        String value = msg.getMessage( "validator.submit.value" );

        // If not configured return false
        if ( param == null || value == null ) {
            // This is logged on every validation call while the keys are missing.
            LOG.warn( "hasToBeValidated: SubmitDynaValidatorForm not configured in properties file validator.submit.param=" + param + ", validator.submit.value=" + value );
            return false;
        }

        // Get request value
        String reqValue = req.getParameter( param );

        // This is a prefix match. With value "Save", both "Save" and "Save and close" trigger
        // validation.
        if ( reqValue != null && reqValue.startsWith( value ) == true ) {
            if ( LOG.isDebugEnabled() ) {
                LOG.debug( "hasToBeValidated: validator has to be called since action parameter " + param + " starts with " + value );
            }
            return true;
        }
        else {
            if ( LOG.isDebugEnabled() ) {
                LOG.debug( "hasToBeValidated: validator has NOT to be called since action parameter " + param + " does not start with " + value );
            }
            return false;
        }
    }

    /**
     * method used to put a flag request parameter to let debug screen know
     * if there are any errors
     * !!! Usefull only for debug screen
     */
    static void setErrorFlagParam( ActionErrors errors, HttpServletRequest req )
    {
        // Without errors the flag is never set.
        if ( errors == null || errors.size() == 0 ) {
            return ;
        }

        // Get resources
        MessageResources msg = (MessageResources) req.getAttribute( "org.apache.struts.action.MESSAGE" );

        // Get param
        String param = msg.getMessage( "validator.submit.errorFlagParam" );

        // A blank key switches the flag off.
        if ( param == null || param.trim().length() == 0 ) {
            if ( LOG.isDebugEnabled() ) {
                LOG.debug( "setErrorFlagParam: SubmitDynaValidatorForm error flag param not configured in properties file as validator.submit.errorFlagParam" );
            }
            return ;
        }

        // The flag is a request attribute, not a parameter, named by the configured key and set to
        // "true".
        if ( LOG.isDebugEnabled() ) {
            LOG.debug( "setErrorFlagParam: SubmitDynaValidatorForm flag param validator.submit.errorFlagParam=" + param + " will be set to true" );
        }

        // Put the flag in the request
        req.setAttribute( param, "true" );
    }

}
