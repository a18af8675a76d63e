package fr.bridavo.utils.struts;

import fr.bridavo.utils.MISStringUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

/**
 * Helper class for creating the needed Action(Error/Message) with key, param, ...
 * It is usualy placed in the Action's class
 *
 *
 */
public final class MessageFactory
{
    /** Log4J logger */
    private static final Logger LOG = Logger.getLogger( MessageFactory.class );

    /**
     * Create ActionMessages object from an HashMap. Keys of the HashMap are
     * name of proterties, values are keys of properties or messages.
     * <br>
     * WARNING: the ordering of the no-key messages added in the resulting messages
     *          is random.
     * @param keyMap Map which key are names of properties and values are resource keys
     * @param resource Put true if the rightside HashMap values are keys of resources
     *                 (false if they are text messages)
     * @return Messages corresponding to map
     */
    public static final ActionMessages createFromMap ( HashMap keyMap, boolean resource )
    {
        // Same as the full version, with no parameters for any message.
        return createFromMap( keyMap, null, resource );
    }

    
    /**
     * Create ActionMessages object from an HashMap. Keys of the HashMap are
     * name of proterties, values are keys of properties or messages.
     * <br>
     * WARNING: the ordering of the no-key messages added in the resulting messages
     *          is random.
     * @param keyMap Map where key/value are origin of action messages
     * @param paramMap Map where key/value are parameters linked with keyMap
     * @param resource Put true if the right-side HashMap values are keys of resources
     *                 (false if they are text messages)
     * @return Messages corresponding to map
     */
    public static final ActionMessages createFromMap ( HashMap keyMap, HashMap paramMap, boolean resource )
    {
        ActionMessages result = new ActionMessages();

        // A null or empty map gives an empty ActionMessages, never null.
        if ( keyMap != null && keyMap.size() != 0 ) {
            Iterator it = keyMap.entrySet().iterator();

            // HashMap iteration order is undefined, which is why message order is random.
            while ( it.hasNext() ) {
                Map.Entry element = (Map.Entry) it.next();

                // Does it have params ?
                String [] msgParams = null;

                if ( paramMap != null ) {
                    // Parameters are looked up under the same property key. A value stored there
                    // must be a String[]. A missing key means the message has no parameters.
                    msgParams = (String[]) paramMap.get( element.getKey() );
                }

                // Add a message to the result
                internalAddActionMessage( result, (String)element.getKey(),
                                         (String)element.getValue(), msgParams, resource );
            }

            return result;
        }
        else // Return empty result if source map is not valid
        {
            return result;
        }
    }

    
    /**
     * msgProp is taken as literal text.
     */
    public static final ActionMessages createErrorMsg ( String propName, String msgProp )
    {
        return createErrorMsg( propName, msgProp, false );
    }


    /**
     * msgKey is taken as a resource key.
     */
    public static final ActionMessages createErrorMsgKey ( String propName, String msgKey )
    {
        return createErrorMsg( propName, msgKey, true );
    }

    /**
     * Create a new ActionMessages object with only one msgProp
     * linked to one propName
     * @param propName Name of the property (key for one element of the list)
     * @param msgProp Text message or resource key linked to propName
     * @param resource Put true if the right side value are resource keys
     *                 (put false if they are text messages)
     *
     * @return Actions Messages object
     */
    public static final ActionMessages createErrorMsg ( String propName, String msgProp, boolean resource )
    {
        return createErrorMsg( propName, msgProp, null, resource );
    }

    
    public static final ActionMessages createErrorMsg ( String propName, String msgProp, String[] msgParams, boolean resource )
    {
        // Always a new object holding exactly one message.
        ActionMessages errors = new ActionMessages();

        internalAddActionMessage( errors, propName, msgProp, msgParams, resource );

        return errors;
    }

    /**
     * Add an ActionMessage to an ActionMessages object
     */
    private static final void internalAddActionMessage ( ActionMessages errors, String propName,
                                                         String msgKeyOrText, String[] msgParams,
                                                         boolean resource )
    {
        // Messages added for the same property are kept together in insertion order.
        errors.add( propName, internalCreateActionMessage( msgKeyOrText, msgParams, resource ) );
    }


    /**
     * Create one ActionMessage object
     */
    private static final ActionMessage internalCreateActionMessage ( String msgKeyOrText,
                                                                     String[] msgParams,
                                                                     boolean resource )
    {
        if ( resource ) {
            // An empty parameter array is treated like no parameters.
            if ( msgParams == null || msgParams.length <= 0 ) {
                return new ActionMessage( msgKeyOrText );
            }
            else {
                return new ActionMessage( msgKeyOrText, msgParams );
            }
        }
        else {
            // Literal text, formatted with the params if there are any
            if ( msgParams == null || msgParams.length <= 0 ) {
                // The false flag makes Struts show the text as it is instead of looking it up as a
                // key.
                return new ActionMessage( msgKeyOrText, false );
            }
            else {
                return new ActionMessage( MISStringUtils.format( msgKeyOrText, msgParams ), false );
            }
        }
    }


    /**
     * Filter out the messages of the given properties
     * @param ignoreProperties Names of the properties whose messages are dropped
     * @param source Origin messages
     * @return New ActionMessages without the ignored property messages,
     *         or source itself if there is nothing to filter
     *
     */
    public static final ActionMessages filterErrorMsgs ( String[] ignoreProperties, ActionMessages source )
    {
        // Nothing to do
        if ( ignoreProperties == null || ignoreProperties.length == 0 ||
             source == null || source.size() == 0 ) {
            // Returns the same source instance, not a copy. A null source gives null.
            return source;
        }

        if ( LOG.isDebugEnabled() ) {
            LOG.debug( "filterErrorMsgs: ignoreProperties=" + MISStringUtils.arrayToString( ignoreProperties ) + ", source=" + source.toString() );
        }
        
        // First convert the array into a Set to avoid O(n) search in array for each msg of each property
        Set ignore = new HashSet( Arrays.asList( ignoreProperties ) );

        // Get all available properties to examine
        Iterator allProps = source.properties();

        // New result
        ActionMessages result = new ActionMessages();

        // Loop on all properties msgs
        while ( allProps.hasNext() ) {
            // Property to examine
            String prop = (String) allProps.next();

            if ( LOG.isDebugEnabled() ) {
                LOG.debug( "filterErrorMsgs: examining prop=" + prop );
            }
            
            // Is this property to keep?
            if ( !ignore.contains( prop ) ) {
                // Get the corresponding msgs
                Iterator msgs = source.get( prop );

                // Add msgs in the result
                while ( msgs.hasNext() ) {
                    // Kept messages stay in their original property order. The source is not
                    // modified.
                    ActionMessage msg = (ActionMessage) msgs.next();
                    if ( LOG.isDebugEnabled() ) {
                        LOG.debug( "filterErrorMsgs: adding msg=" + msg.toString() + " for prop=" + prop );
                    }
                    result.add( prop, msg );
                }
            }
        }

        if ( LOG.isDebugEnabled() ) {
            LOG.debug( "filterErrorMsgs: result=" + result.toString() );
        }
        
        // Always a new instance once filtering has run.
        return result;
    }


    /**
     * Convert an ActionMessages into ActionErrors (useful for calling super-classes when
     * filtering an ActionErrors)
     */
    public static final ActionErrors convertMsgs ( ActionMessages msgs )
    {
        if ( msgs == null ) {
            // null passes through as null.
            return null;
        }

        ActionErrors errors = new ActionErrors();

        // Copies every message of every property into the new errors.
        errors.add( msgs );

        return errors;
    }
}
