package fr.bridavo.utils.struts;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.validator.DynaValidatorForm;

/**
 * Implementation of ActionForm with automatic Commons Validator framework
 * callings.
 * In addition, a Submission test is done with two parameters (param value)
 * @see SubmitValidatorForm
 * 
 *
 */
public class SubmitDynaValidatorForm extends DynaValidatorForm
{
    /** Log4J logger */
    private static final Logger LOG = Logger.getLogger( SubmitDynaValidatorForm.class );

    
    /**
     * Perform Commons Validator validations
     */
    @Override
    public ActionErrors validate( ActionMapping mapping, HttpServletRequest req )
    {
        // Test submission
        if ( SubmitValidatorForm.hasToBeValidated( req ) == true )
        {
            // Normal validations
            return super.validate( mapping, req );
        }
        else // Do not do any validation
        {
            // Returns an empty, non-null ActionErrors, so Struts sees no errors and goes on to the
            // action.
            return new ActionErrors();
        }
    }

}
