/*
 * Decides whether a rule fires from comparison results grouped by class name. The trigger's class
 * name selects a list of ComparatorResult objects, and the first result accepted by the inherited
 * match method makes testTrigger return true. setValue turns a String configuration value into a
 * Boolean before storing it, so match compares against a Boolean rather than text.
 */
package fr.bridavo.doalerter.addons.triggers;

import fr.bridavo.doalerter.core.ComparatorResult;
import fr.bridavo.doalerter.core.DataObjectTrigger;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * A trigger that performs the test with Boolean instances
 *
 */
public class BooleanTrigger extends DataObjectTrigger {
    
    private static Logger LOG = Logger.getLogger(BooleanTrigger.class);
    
    
    /**
     * see super
     */
    @Override
    public boolean testTrigger(Map comparatorResults) {

        if (LOG.isDebugEnabled()) {
            LOG.debug("testTrigger: trigger " + this);
        }
        // A missing key means there is no result for this class, so the trigger answers false
        // without calling match.
        List resultsForThisClass = (List)comparatorResults.get(getClassName());
        if (resultsForThisClass == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("testTrigger: triggered false");
            }
            return false;
        }
        Iterator iter = resultsForThisClass.iterator();
        // The loop stops at the first accepted result, so later results are never logged or
        // tested.
        while (iter.hasNext()) {
            ComparatorResult result = (ComparatorResult)iter.next();
            if (match(result)) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("testTrigger: triggered true. Old value " + result.getOldValue() + " changed to " + result.getNewValue());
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
        
        // Boolean.valueOf gives TRUE only for "true" in any letter case, so "yes" or "1" become
        // FALSE.
        if (value instanceof String) {
            this.value = Boolean.valueOf((String)value);
        } else {
            this.value =  value;
        }
        
    }

}
