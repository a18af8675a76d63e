package fr.bridavo.doalerter.core;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A container for 2 objects which will be compared. Both objects must belong to the same class.
 *
 */
public class ComparableObject {
    
    
    private Object oldObjectDef;
    private Object newObjectDef;
    /**
     * Position of this object in the alerter's input list. It stays 0 until
     * DataObjectAlerter.execute sets it, and ComparableObjectComparator orders by it.
     */
    private int index;
    
    /**
     * Constructor
     * @param oldObjectDef the old object. Can be null.
     * @param newObjectDef the new object. Can be null. 
     */
    public ComparableObject(Object oldObjectDef, Object newObjectDef) {
        
        this.oldObjectDef = oldObjectDef;
        this.newObjectDef = newObjectDef;
        
    }
    
    
    
    /**
     * Fetch properties on the old object
     * @param properties the property names
     * @return values of properties in a list. If old object is null, then null is returned. 
     */
    public List fetchOldValues(List properties) {
        
        // A missing old object marks a creation. Callers tell that apart by null, not by an empty
        // list.
        if (oldObjectDef == null) {
            
            return null;
            
        }
        
        try {
            
            return _fetchValues(oldObjectDef, properties);
            
        } catch (IllegalArgumentException e) {
            
            // Checked reflection failures are rethrown as the unchecked DOAException, keeping the
            // cause.
            throw new DOAException(e);
            
        } catch (NoSuchMethodException e) {
            
            throw new DOAException(e);
            
        } catch (IllegalAccessException e) {
            
           throw new DOAException(e);
            
        } catch (InvocationTargetException e) {
            
            throw new DOAException(e);
            
        }
                
    }
    
    /**
     * Returns the new object, if any, otherwise the old object
     */
    public Object getAvailableObjectDefinition() {
        
        // Prefers the new state, so after a deletion the old object is returned.
        if (newObjectDef == null) {
            
            return oldObjectDef;
            
        } else {
            
            return newObjectDef;
            
        }
        
        
    }
    
    
    /**
     * Fetch properties on the new object
     * @param properties the property names
     * @return values of properties in a list. If new object is null, then null is returned. 
     */
    public List fetchNewValues(List properties) {
        
        if (newObjectDef == null) {
            
            return null;
            
        }
        
        try {
            
            return _fetchValues(newObjectDef, properties);
            
            
        } catch (IllegalArgumentException e) {
            
            throw new DOAException(e);
            
        } catch (NoSuchMethodException e) {
            
            throw new DOAException(e);
            
        } catch (IllegalAccessException e) {
            
            throw new DOAException(e);
            
        } catch (InvocationTargetException e) {
            
            throw new DOAException(e);
            
        }
        
        
    }
    
    /**
     * Fetches values
     * @param object The source object
     * @param properties Values of these properties are looked for
     * @return the requested values as a list. 
     * @throws NoSuchMethodException
     * @throws IllegalArgumentException
     * @throws IllegalAccessException
     * @throws InvocationTargetException
     */
    private List _fetchValues(Object object, List properties) throws NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        
        // One value per property name, in the same order, so callers can pair values and names by
        // index.
        List list = new ArrayList();
        
        Iterator iter = properties.iterator();
        
        while (iter.hasNext()) {
            
            String property = (String)iter.next();
            
            Method method = _fetchMethod(object, property);
            
            // Getters are called with no arguments. A getter that returns null adds null to the
            // list, which keeps positions aligned.
            Object result = method.invoke(object, (Object[])null);
            
            list.add(result);
            
        }
        
        return list;
        
        
    }
    
    /**
     * Fetches the getter of a property on an object instance
     * @param object The source object
     * @param property The property looked for
     * @return The method
     * @throws NoSuchMethodException when the getter of the property does not exist
     */
    private Method _fetchMethod(Object object, String property) throws NoSuchMethodException {
        
        // Builds a bean getter name, e.g. "status" gives "getStatus". An empty property name makes
        // substring throw StringIndexOutOfBoundsException.
        String firstChar = property.substring(0,1);
        String lastChars = property.substring(1, property.length());
        String propertyName = firstChar.toUpperCase() + lastChars; 
        try {
            
            // getMethod finds only public methods, inherited ones included. Only the "get" prefix
            // is tried, never "is".
            return object.getClass().getMethod("get" + propertyName, (Class[])null);
            
        } catch (SecurityException e) {
            
            throw new SecurityException(e);
            
        } catch (NoSuchMethodException e) {
            
            // A missing getter fails here rather than as a NullPointerException when invoked.
            throw e;
            
            
        }
        
    }

    

    /**
     * @return Returns the newObjectDef.
     */
    public Object getNewObjectDef() {
        return newObjectDef;
    }
    /**
     * @param newObjectDef The newObjectDef to set.
     */
    public void setNewObjectDef(Object newObjectDef) {
        this.newObjectDef = newObjectDef;
    }
    /**
     * @return Returns the oldObjectDef.
     */
    public Object getOldObjectDef() {
        return oldObjectDef;
    }
    /**
     * @param oldObjectDef The oldObjectDef to set.
     */
    public void setOldObjectDef(Object oldObjectDef) {
        this.oldObjectDef = oldObjectDef;
    }
    
    /**
     * @return class name of either the old or new object def if non null 
     */
    public Object getClassName() {
        
        // The old object takes precedence. If both objects are null, this throws
        // NullPointerException.
        if (oldObjectDef != null) {
            
            return oldObjectDef.getClass().getName();
            
        } else {
            
            return newObjectDef.getClass().getName();
            
        }
        
    }
    
    /**
     * see super
     */
    @Override
    public String toString() {
        
        return "(" + oldObjectDef + " -> " + newObjectDef + ")";
        
    }
    
    public int getIndex() {
        return index;
    }
    public void setIndex(int index) {
        this.index = index;
    }

}
