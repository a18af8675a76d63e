package fr.bridavo.doalerter.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Instances of this class compare two ComparableObjects. Each instance is responsible for a specific 
 * ComparableObject. Property names are stored in this class.<br>
 * On comparison, this class  returns the results as a list of {@link ComparatorResult} instances. 
 * These use a {@link fr.bridavo.doalerter.core.ComparableObject} so the DataObjectAlerter
 * is able to access context object and other values stored in the properties of the objects. 
 *
 */
public class DataObjectComparator {
    
    private String className;
    
    private String id;
    
    /**
     * Order matters: value i in the fetched lists belongs to properties.get(i).
     */
    private List properties = new ArrayList();
    
    /**
     * Names registered through addEmptyOrNullProperty. Only an exact name match counts.
     */
    private List emptyOrNullProperties = new ArrayList();
    
    private ComparableObject comparableObject;
    
    /**
     * Constructor
     */
    public DataObjectComparator() {
    
    }
    
    /**
     * Performs the comparison.
     * @return The list of differences, as instances of {@link ComparatorResult}. 
     */
    public List compare() {
        
        List diffs = new ArrayList();
        
        // Each fetch returns null when that side's object is absent. Both present gives updates,
        // only new gives creations, only old gives deletions, and both absent gives an empty list.
        List oldPropertiesValues = comparableObject.fetchOldValues(properties);
        
        List newPropertiesValues = comparableObject.fetchNewValues(properties);
        
        int propertyCount = 0;
        
        if (oldPropertiesValues != null && newPropertiesValues != null) {
            
            Iterator iter = oldPropertiesValues.iterator();
            
            while (iter.hasNext()) {
                
                Object oldValue = iter.next();
                
                // Both value lists were fetched with the same property list, so they have equal
                // length and this index stays in range.
                Object newValue = newPropertiesValues.get(propertyCount); 
                       
                String property = (String)properties.get(propertyCount);
                
                boolean isEmptyOrNull = emptyOrNullProperties.contains(property);
                
                // Compared with the old value's equals. Equal values, or null on both sides,
                // produce no result.
                if (oldValue != null && newValue != null && !oldValue.equals(newValue)) {
                    
                    ComparatorResult result = ComparatorResult.createUpdateResult(property, className, oldValue, newValue);
                    
                    result.setComparableObject(this.comparableObject);

                    diffs.add(result);
                    
                } else if (oldValue == null ^ newValue == null) {
                    
                    // a null value has been replaced by a non null value
                    // or a non null value has been replaced by a null value
                    
                    if (isEmptyOrNull && oldValue == null && newValue instanceof String && "".equals(newValue)) {
                        
                        // we want to ignore this case
                        
                        
                    } else if (isEmptyOrNull && newValue == null && oldValue instanceof String && "".equals(oldValue)) {
                        
                        // we want to ignore this case
                        
                    } else {
                        
                        // A change between null and a value is reported as an update, not a
                        // creation or deletion. For the empty-or-null properties, null to "" and
                        // "" to null are skipped, but null to "x" is still reported.
                        ComparatorResult result = ComparatorResult.createUpdateResult(property, className, oldValue, newValue);
                        
                        result.setComparableObject(this.comparableObject);

                        diffs.add(result);
                        
                    }
                                     
                    
                }
                
                propertyCount++;
                
            }

            
        } else if (newPropertiesValues != null) {
            
            Iterator iter = newPropertiesValues.iterator();
            
            while (iter.hasNext()) {
                
                Object newValue = iter.next();
                
                String property = (String)properties.get(propertyCount);

                // A new object reports every tracked property as a creation, null values included.
                ComparatorResult result = ComparatorResult.createCreationResult(property, className, newValue);

                result.setComparableObject(this.comparableObject);

                diffs.add(result);
                
                propertyCount++;
                                
            }
            
        } else if (oldPropertiesValues != null) {
            
            Iterator iter = oldPropertiesValues.iterator();
            
            while (iter.hasNext()) {
                
                Object oldValue = iter.next();
                
                String property = (String)properties.get(propertyCount);

                // A removed object reports every tracked property as a deletion, null values
                // included.
                ComparatorResult result = ComparatorResult.createDeletionResult(property, className, oldValue);
                
                result.setComparableObject(this.comparableObject);

                diffs.add(result);
                
                propertyCount++;
                
            }
            
        }
        
        return diffs;
                
    }
    
    /**
     * Stores the name of a property to be tracked during comparison. 
     */
    public void addProperty(String propertyName) {
        
        // Duplicate names are not filtered, and each copy produces its own result.
        properties.add(propertyName);
        
    }
    
    /**
     * Stores the name of a property for which a change between null and an empty string is ignored. 
     * @param propertyName
     */
    public void addEmptyOrNullProperty(String propertyName) {
        
        emptyOrNullProperties.add(propertyName);
        
    }
    
    
    
    /**
     * @return Returns the className.
     */
    public String getClassName() {
        return className;
    }
    /**
     * @param className The className to set.
     */
    public void setClassName(String className) {
        this.className = className;
    }
    /**
     * @return Returns the id.
     */
    public String getId() {
        return id;
    }
    /**
     * @param id The id to set.
     */
    public void setId(String id) {
        this.id = id;
    }
    /**
     * @return Returns the properties.
     */
    public List getProperties() {
        return properties;
    }
    /**
     * @param properties The properties to set.
     */
    public void setProperties(List properties) {
        this.properties = properties;
    }

    /**
     * @return The ComparableObject
     */
    public ComparableObject getComparableObject() {
        return comparableObject;
    }

    /**
     * @param comparableObject The comparableObject to set.
     */
    public void setComparableObject(ComparableObject comparableObject) {
        this.comparableObject = comparableObject;
    }
    
}
