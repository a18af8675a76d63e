package fr.bridavo.doalerter.addons.triggers;

import fr.bridavo.doalerter.core.DataObjectTrigger;
import fr.bridavo.utils.MISStringUtils;

import java.util.Map;

/**
 * Fires whenever there are comparison results. If a class name is given, 
 * the trigger only fires when there are results for that class.
 *
 */
public class AnyModificationTrigger extends DataObjectTrigger {
    
    /**
     * see super
     */
    @Override
    public boolean testTrigger(Map comparatorResults) {
        
        // With a class name set, only the presence of its key counts, so an empty list stored
        // under that key still fires the trigger.
        if (!MISStringUtils.isEmpty(className)) {
            
            Object mapValue = comparatorResults.get(className);
            
            if (mapValue != null) {
                
                return true;
                
            }
            
            return false;
            
        }
        
        // Without a class name, an entry for any class fires the trigger.
        return !comparatorResults.values().isEmpty();
        
        
    }
        
    /**
     * see super
     */
    @Override
    public void setValue(Object value) {
        this.value =  value;
    }

}
