package fr.bridavo.doalerter.core;

import fr.bridavo.utils.MISDateUtils;

import java.text.MessageFormat;
import java.util.Date;
import java.util.ResourceBundle;

/**
 * Stores the result of a comparison performed by a comparator. 
 * It stores:<br>
 * <UL>
 * <LI> name of the property that has been compared.
 * <LI> old value.
 * <LI> new value.
 * <LI> the {@link ComparableObject} the values come from.
 * <LI> name of the class. 
 * <LI> kind of comparison, ie creation, update or deletion.
 * </UL> 
 *
 */
public class ComparatorResult {
    
    /**
     * These are the only values isCreation, isUpdate and isDeletion recognise. A kind set through
     * setKind to any other string makes all three false, and then format returns "".
     */
    private static final String KIND_CREATION = "create";
    private static final String KIND_UPDATE = "update";
    private static final String KIND_DELETION = "delete";
    
    
    private String property;
    
    private String className;
    
    private Object oldValue = null;
    private Object newValue = null;
    
    private String kind;
    
    /**
     * Not set by the constructor. It stays null until setComparableObject is called.
     */
    private ComparableObject comparableObject;
    
    /**
     * Creates an instance with the passed comparison information parameters.
     * The comparison kind is set to KIND_UPDATE.
     * @param property the property name
     * @param className the class name
     * @param oldValue the old value
     * @param newValue the new value
     */
    public static ComparatorResult createUpdateResult(String property, String className, Object oldValue, Object newValue) {
        
        return new ComparatorResult(property, className, oldValue, newValue, KIND_UPDATE);
        
    }
    
    /**
     * Creates an instance. The comparison kind is set to KIND_CREATION. The <CODE>oldValue</CODE> is set to null.
     * @param property the property name
     * @param className the class name
     * @param newValue the new value
     */
    public static ComparatorResult createCreationResult(String property, String className, Object newValue) {
        
        return new ComparatorResult(property, className, null, newValue, KIND_CREATION);
        
    }
    
    /**
     * Creates an instance. The comparison kind is set to KIND_DELETION. The <CODE>newValue</CODE> is set to null.
     * @param property the property name
     * @param className the class name
     * @param oldValue the old value
     */
    public static ComparatorResult createDeletionResult(String property, String className, Object oldValue) {
        
        return new ComparatorResult(property, className, oldValue, null, KIND_DELETION);
        
    }
    
    private ComparatorResult(String property, String className, Object oldValue, Object newValue, String kind) {
        
        this.property = property;
        this.className =  className;
        this.oldValue = oldValue;
        this.newValue = newValue;
        this.kind = kind;
        
    }
    
    /**
     * Formats the results with the passed MessageFormat pattern. The methods returns one of the 
     * passed patterns, according to the kind of result to be returned.
     * @param bundle The bundle to fetch messages from
     * @param createPatternKey the pattern for KIND_CREATION
     * @param updatePatternKey the pattern for KIND_UPDATE
     * @param deletePatternKey the pattern for KIND_DELETION
     * @return the formatted string
     */
    public String format(ResourceBundle bundle, String createPatternKey, String updatePatternKey, String deletePatternKey) {
        
        // Null becomes "", so a pattern always gets {0} as the old value and {1} as the new one in
        // display form. For example, an update from false to true with "{0} -> {1}" yields "No ->
        // Yes".
        String oldv = oldValue == null ? "" : getOldValueString();
        String newv = newValue == null ? "" : getNewValueString(); 
        String[] values = {oldv, newv};
        
        if (isCreation()) {
            
            // ResourceBundle.getString throws MissingResourceException when the key is absent.
            String line = bundle.getString(createPatternKey);

            // The values are already Strings, so MessageFormat applies no number or date
            // formatting to them. Single quotes in a pattern act as escapes and must be doubled.
            return MessageFormat.format(line, (Object[])values);
            
        } else if (isUpdate()) {
            
            String line = bundle.getString(updatePatternKey);
            
            return MessageFormat.format(line, (Object[])values);
            
        } else if (isDeletion()) {
            
            String line = bundle.getString(deletePatternKey);
            
            return MessageFormat.format(line, (Object[])values);
            
        }
        
        // Reached only when kind matches none of the three constants.
        return "";
        
    }

    public String getOldValueString() {

        if (oldValue == null) {
            return "";
        }
        return formatValue(oldValue);

    }

    public String getNewValueString() {

        if (newValue == null) {
            return "";
        }
        return formatValue(newValue);

    }
    
    private String formatValue(Object object) {
        
        // Booleans render as "Yes" or "No" and Dates go through MISDateUtils. Everything else uses
        // toString.
        if (object instanceof Boolean) {
            
            Boolean bool = (Boolean)object;
            
            return bool.booleanValue() ? "Yes" : "No";
            
        } else if (object instanceof Date) {
            
            Date date = (Date)object;
            
            return MISDateUtils.dateToString(date);
            
        } else {

            return object.toString();
            
            
        }

        
    }
    
    public boolean isCreation() {
        // kind must be non-null, or these checks throw NullPointerException.
        return kind.equals(KIND_CREATION);
    }
    
    public boolean isDeletion() {
        return kind.equals(KIND_DELETION);
    }
    
    public boolean isUpdate() {
        return kind.equals(KIND_UPDATE);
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
     * @return Returns the kind.
     */
    public String getKind() {
        return kind;
    }
    /**
     * @param kind The kind to set.
     */
    public void setKind(String kind) {
        this.kind = kind;
    }
    /**
     * @return Returns the newValue.
     */
    public Object getNewValue() {
        return newValue;
    }
    /**
     * @param newValue The newValue to set.
     */
    public void setNewValue(Object newValue) {
        this.newValue = newValue;
    }
    /**
     * @return Returns the oldValue.
     */
    public Object getOldValue() {
        return oldValue;
    }
    /**
     * @param oldValue The oldValue to set.
     */
    public void setOldValue(Object oldValue) {
        this.oldValue = oldValue;
    }
    
    /**
     * @return Returns the property.
     */
    public String getProperty() {
        return property;
    }
    /**
     * @param property The property to set.
     */
    public void setProperty(String property) {
        this.property = property;
    }
    
    @Override
    public String toString() {
        return className + "." + property + "(" + oldValue + ", " + newValue + ")[" + kind + "]";
    }
    
    public ComparableObject getComparableObject() {
        return comparableObject;
    }
    public void setComparableObject(ComparableObject source) {
        this.comparableObject = source;
    }
    
    
}
