/*
 * Decides whether a rule fires from comparison results grouped by class name, using the configured
 * value exactly as given with no conversion. testTrigger fetches the list of ComparatorResult
 * objects stored under the trigger's class name. It returns true as soon as the inherited match
 * method accepts one, and the rest of the list is not examined.
 */
package fr.bridavo.doalerter.addons.triggers;

import fr.bridavo.doalerter.core.ComparatorResult;
import fr.bridavo.doalerter.core.DataObjectRule;
import fr.bridavo.doalerter.core.DataObjectTrigger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A trigger that performs the test with Object instances
 *
 */
public class ObjectTrigger extends DataObjectTrigger {
    
    private static Logger LOG = Logger.getLogger(DataObjectRule.class);
    
    
    /**
     * see super
     */
    @Override
    public boolean testTrigger(Map comparatorResults) {
        
        if (LOG.isDebugEnabled()) {
            LOG.debug("testTrigger: trigger " + this);
        }
        
        List resultsForThisClass = (List)comparatorResults.get(getClassName());
        
        // No entry for the class means no result was recorded for it, so the trigger is false.
        if (resultsForThisClass == null) {
            
            return false;
            
        }
        
        Iterator iter = resultsForThisClass.iterator();
        
        while (iter.hasNext()) {
            
            ComparatorResult result = (ComparatorResult)iter.next();
            
            if (match(result)) {
                
                if (LOG.isDebugEnabled()) {
                    LOG.debug("testTrigger: triggered true");
                }
                return true;
                
            }
            
        }
        
        if (LOG.isDebugEnabled()) {
            LOG.debug("testTrigger: triggered false");
        }
        
        return false;
        
        
    }

    

    
    /**
     * see super
     */
    @Override
    public void setValue(Object value) {
        this.value =  value;
    }

}
