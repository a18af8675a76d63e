package fr.bridavo.utils.bean;

import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISDateUtils;
import fr.bridavo.utils.MISStringUtils;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Static helpers that read and write bean properties through reflection. Accessor names are
 * derived from the get, is and set prefixes.
 */
public final class MISBeanUtils {
	/**
	 * logger
	 */
    private static final Logger LOG = Logger.getLogger(MISBeanUtils.class);

    /**
     * Returns the String representation of the specified bean object. The
     * getter methods are called on the specified bean object, and the return
     * is put in the string together with the name of the property. Therefore only
     * the fields with getter are returned. The bean object string representation
     * is enclosed between brackets and made of name=value pairs, </br>
     * the value being "null" if not available. In case
     * of errors such as if the bean property cannot be accessed, the value shown
     * is ERROR.</br></br>
     * 
     * For collections the collection object is expanded to be shown as an array.</br>
     *  
     * @param bean the bean object to express as a string.
     * @param collectionsToString if false then the toString method is invoked on the collection 
     * object. If true the elements of the collections are expanded one by one.
     * @return the string representing the specified bean. NULL is returned if the specified
     * bean is NULL.
     */
    public static final String beanToString(Object bean, boolean collectionsToString) {
    	
    	// check if the specified bean is NULL
    	if (bean == null) {
    		return null;
    	}
    	StringBuffer ret = new StringBuffer("[");
    	

    	// get all methods exposed by the specified bean object
    	Method beanMethods[] = bean.getClass().getMethods();
    	// if the method array is not null
    	if (beanMethods != null && beanMethods.length > 0) {
    		StringBuffer msgs = new StringBuffer();
    		// iterate through the methods
    		for (int i = 0; i < beanMethods.length; i++) {
    			// property getter methods start with "get" or "is" and
    			// have no arguments
    			if ((beanMethods[i].getName().startsWith("get") ||
    					beanMethods[i].getName().startsWith("is") ) &&
    					beanMethods[i].getParameterTypes().length == 0) {
    				// append the property name separator
    				if (ret.length() > 1) { ret.append(", "); }
    				// The offset drops the accessor prefix: getName gives "Name" and isActive
    				// gives "Active". Object.getClass() also matches, so every result contains a
    				// "Class=class ..." pair.
    				int idx = 3;
    				if (beanMethods[i].getName().startsWith("is")) {
    					idx = 2;
    				}
    				// property name is the getter name starting from position 3 or 2
    				String propName = beanMethods[i].getName().substring(idx);
    				// appends the property name and an equal sign
    				ret.append(propName);
    				ret.append("=");
    				try {
    					// calls the getter on the bean object to get the value
    					// for the property
    					Object val = beanMethods[i].invoke(bean, (Object[])null);
    					// get the String value of the object
    					ret.append(objToString(val, collectionsToString));
    				} catch (InvocationTargetException e) {
    					// Messages are gathered only when debug is enabled and are logged once
    					// after the loop, not once per failing getter.
    					if (LOG.isDebugEnabled()) {
    						msgs.append(
        							"error while calling property getter for property "+propName+
        							": "+e.getMessage()+"\n");	
        				}
    					ret.append("ERROR");
    				} catch (IllegalAccessException e) {
    					if (LOG.isDebugEnabled()) {
    						msgs.append(
    							"error while calling property getter for property "+propName+
    							": "+e.getMessage()+"\n");	
    					}
    					// append ERROR for value
    					ret.append("ERROR");
    				}
    				catch (IllegalStateException e) {
    					if (LOG.isDebugEnabled()) {
    						msgs.append(
    								"error while calling property getter for property "+propName+
    								": "+e.getMessage()+"\n");	
    					}
    					// append ERROR for value
    					ret.append("ERROR");
    				}
    			}
    		}
    		if (LOG.isDebugEnabled() && msgs.length() > 0) {
        		LOG.debug("beanToString: errors while retreiving some " +
        				"properties:\n"+msgs.toString());
        	}
    	}
    	
    	ret.append("]");
    	
    	return ret.toString();    	
    }
    
    /**
     * same as beanToString with collectionsToString=true
     * @param bean the bean object to express as a string.
     * @return the string representing the specified bean. NULL is returned if the specified
     * bean is NULL.
     */
    public static final String beanToString(Object bean) {
    	return beanToString(bean, true);
    }
    
    /**
     * returns the String representation of the specified object.
     * @param obj the object to return String representation of
     * @param collectionsToStr if true then the toString is not invoked on collection objects, instead
     * the array representation is used </br>
     * @return the String representation of the specified object. If the object is null then "null"
     * is returned. If the object is an array, its representation is </br> 
     * "{value1, value2}".</br>
     * If the object is a Collection, then its representation is </br>
     * "{element1, element2}".</br>
     * Dates are formatted as date and time. Otherwise the toString() method of the specified object is 
     * returned.
     */
    private static final String objToString(Object obj, boolean collectionsToStr) {
    	if (obj == null) {
			return "null";
		}
		// Arrays are checked first and are always expanded, whatever collectionsToStr says.
		// Primitive arrays work too because Array.get boxes each element. For example, int[]{1,2}
		// gives "{1, 2}".
		if (obj.getClass().isArray()) {
			int arrLen = Array.getLength(obj);
			StringBuffer s = new StringBuffer("{");
			for (int j = 0; j < arrLen; j++) {
				Object arrElement = Array.get(obj, j);
				s.append(objToString(arrElement, collectionsToStr));
				if (j < arrLen - 1) {
					s.append(", ");
				}
			}
			s.append("}");
			return s.toString();
		} else if (collectionsToStr && obj instanceof Collection) {
			// Elements are expanded recursively, so nested collections and arrays are expanded
			// too. An empty collection gives "{}".
			Iterator it = ((Collection)obj).iterator();
			StringBuffer s = new StringBuffer("{");
			while (it.hasNext()) {
				s.append(objToString(it.next(), collectionsToStr));
				if (it.hasNext()) {
					s.append(", ");
				}
			}
			s.append("}");
			return s.toString();
		} else if (obj instanceof Date || obj instanceof java.sql.Date) {
			return MISDateUtils.dateAndTimeToString((Date)obj);
		}
    	return obj.toString();
    }
    
    /**
     * Returns the String representation of the specified bean objects. 
     * The representation of each bean in the collection is built using
     * the beanToString method and enclosed between parenthesis.
     * The collection representation if the beans are separated with 
     * a comma.
     *  
     * @param beans the bean objects to return the string representation
     * of.
     * @return NULL if the specified collection is null. Otherwise the 
     * elements of the collection are iterated and returned as comma 
     * separated string of the bean objects (see beanToString method for 
     * more details). If the collection is empty "()" is 
     * returned.
     */
    public static final String beansToString(Collection beans) {
    	
    	if (beans == null) {
    		return null;
    	}
    	
    	StringBuffer ret = new StringBuffer("(");
    	Iterator it = beans.iterator();
    	while (it.hasNext()) {
    		// get the next bean
    		Object obj = it.next();
    		// returned the string representation of the collected bean
    		ret.append(beanToString(obj));
    		if (it.hasNext()) {
    			ret.append(", ");
    		}
    	}
    	ret.append(")");
    	
    	return ret.toString();
    }
    
    /**
     * Returns the String representation of the specified bean objects. 
     * The representation of each bean in the array is built using
     * the beanToString method and enclosed between parenthesis.
     * The representation of the beans are separated with 
     * a comma.
     *  
     * @param beans the bean objects to return the string representation
     * of.
     * @return NULL if the specified array is null. Otherwise the 
     * elements of the array are iterated and returned as comma 
     * separated string of the bean objects (see beanToString method for 
     * more details). If the array is empty "()" is 
     * returned.
     */
    public static final String beansToString(Object beans[]) {
    	
    	if (beans == null) {
    		return null;
    	}
    	
    	StringBuffer ret = new StringBuffer("(");
    	for (int i = 0; i < beans.length; i++) {
    		// get the next bean
    		Object obj = beans[i];
    		// returned the string representation of the collected bean
    		ret.append(beanToString(obj));
    		if (i < beans.length-1) {
    			ret.append(", ");
    		}
    	}
    	ret.append(")");
    	
    	return ret.toString();
    }

    /**
     * Creates a new bean instance with all properties set to the same values
     * that those in the passed bean object. This is used to create 
     * copies of objects. NULL is returned if the passed object is NULL.
     * The properties of the new object are set using the same value 
     * if the properties are a simple type or as a shallow copy
     * if the properties are an array. If the properties are Collections instances
     * the function depends upon the value of the copyCollections argument.
     * @param bean the bean object to create a copy of. This object must
     * be instantiable in the same context than the calling class, otherwise
     * an IllegalAccessException is thrown.
     * @param copyCollections if true the function copies Collections. The function
     * first create a new collection of the same type as that of the bean property and 
     * adds all the elements of the bean property in the new collection.
     * @return a new instance of the specified object. The new instance
     * is instantiated thanks to the class of the specified object. A null object
     * is returned if the specified object is null.
     * @throws InstantiationException cannot be instantiated object. Thrown except if 
     * the class is an interface or an abstract class
     * @throws IllegalAccessException the no-args constructor is not accessible.
     * @throws NoSuchMethodException the setter method is not found for a property
     * @throws InvocationTargetException error while setting the new bean property
     * value thanks to the setter method.
     */
    public static final Object newBeanInstance(Object bean, 
    		boolean copyCollections) 
    	throws InstantiationException, IllegalAccessException, 
    			NoSuchMethodException, InvocationTargetException {
    	
    	// check if the specified object parameter is not null
    	if (bean == null) {
    		return null;
    	}
    	
    	// The bean's class must have an accessible no-argument constructor. The copy then runs
    	// through setter and getter pairs, so fields without accessors keep their constructor
    	// defaults.
    	Object ret = bean.getClass().newInstance();
    	
    	// copy all bean properties. Pointers are shared for simple
    	// properties.
    	MISBeanUtils.copyBeanProperties(bean, ret, copyCollections);
    	
    	return ret;
    }
    
    /**
     * Creates a new bean instance with all properties set to the same values
     * that those in the passed bean object. This is used to create 
     * copies of objects. NULL is returned if the passed object is NULL.
     * The properties of the new object are set using the same value 
     * if the properties are a simple type or as a shallow copy
     * if the properties are an array or a Collection.
     * @param bean the bean object to create a copy of. This object must
     * be instantiable in the same context than the calling class, otherwise
     * an IllegalAccessException is thrown.
     * @return a new instance of the specified object. The new instance
     * is instantiated thanks to the class of the specified object. A null object
     * is returned if the specified object is null.
     * @throws InstantiationException cannot be instantiated object. Thrown except if 
     * the class is an interface or an abstract class
     * @throws IllegalAccessException the no-args constructor is not accessible.
     * @throws NoSuchMethodException the setter method is not found for a property
     * @throws InvocationTargetException error while setting the new bean property
     * value thanks to the setter method.
     */
    public static final Object newBeanInstance(Object bean) 
    	throws InstantiationException, IllegalAccessException, 
			NoSuchMethodException, InvocationTargetException {
        	
    	return newBeanInstance(bean, true);
    }


	/**
	 * Copies all the properties from one java bean to another object
	 * of the same class as the bean.<br>
	 * <p>
	 * The copy is shallow since the properties are copied using the same
	 * pointers except for arrays and Collections properties.<br>
	 * Copying any object properties actually translates into sharing between
	 * both the bean objects the same pointer.<br>
	 * Array properties are copied using {@link System.arraycopy() system} call
	 * so that copying a property does not imply the exact same hierarchy in the
	 * 2 beans.
	 * </p>
	 * @param src a java bean objects to read the properties from
	 * @param dest the destination object
	 * @param copyCollections if true the function copies Collections. The function
	 * first create a new collection of the same type as that of the bean property and 
	 * adds all the elements of the bean property in the new collection.
	 * @throws IllegalAccessException the bean accessor methods cannot be invoked
	 * @throws NoSuchMethodException the getter method is not found for a property
	 * @throws InvocationTargetException error while setting the new bean property
	 * value thanks to the setter method.
     * @throws InstantiationException cannot be instantiated object if it is 
     * a collection. Thrown except if 
     * the class is an interface or an abstract class
	 */
	public static final void copyBeanProperties(Object src, Object dest, 
			boolean copyCollections) 
		throws IllegalAccessException, NoSuchMethodException, 
			InvocationTargetException, InstantiationException {
		
		// check that ANY java bean object was specified otherwise 
		// raise an exception
		if (src == null || dest == null) {
			LOG.error("copyBeanProperties: source or destination is null, src="+
					src+" dest="+dest);
			// IllegalArgumentException is unchecked, so callers see it even though it is not
			// declared.
			throw new IllegalArgumentException("source or destination is null");
		}
		// check that both objects have the same class, otherwise raise an
		// exception
		if (!src.getClass().equals(dest.getClass())) {
			LOG.error("copyBeanProperties: source and destination class "+
					"are different, srcClass="+
				src.getClass().getName()+" destClass="+
					dest.getClass().getName());
			throw new IllegalArgumentException("source and destination class are different");
		}
    	
    	// get all methods exposed by the specified bean object
    	Method beanMethods[] = dest.getClass().getMethods();
		for (int i=0; i<beanMethods.length; i++) {
			// property setter methods starts with "set" and
			// have a single parameter (property contract...)
			if (beanMethods[i].getName().startsWith("set") &&
					(beanMethods[i].getParameterTypes().length == 1)) {
				// method is a property setter method
				// build the name of the associated getter
				// its return value should be the type of the 
				// setter argument
				Method setterMethod = beanMethods[i];
				Method getterMethod = getGetterForSetter(setterMethod, src);

				// get the parameter value returned by the getter
				// method
				try {
					// invoke takes its arguments as an Object[], so the single setter argument is
					// wrapped in a one-element array.
					Object[] propertyValues = new Object[1];
					// get the value for the property using the getter
					// method
					propertyValues[0] = getterMethod.invoke(src, (Object[])null);
					if (propertyValues[0] != null) {
						// check if the property is an array (copy it instead of
						// setting the same pointer)
						if (propertyValues[0].getClass().isArray()) {
							// property value array is shallow copied using the same object
							// class as the property
							int arrLen = Array.getLength(propertyValues[0]);
							Object arrParamValues = Array.newInstance(
									propertyValues[0].getClass().getComponentType(),
									arrLen);
							// arraycopy invoked
							System.arraycopy(propertyValues[0], 0, arrParamValues, 0, arrLen);
							
							propertyValues[0] = arrParamValues;
						} else if (copyCollections && propertyValues[0] instanceof Collection) {
							// Collection shallow cloned by creating the same type of collection
							// and adding the components of the collection property to copy
							Collection newCol = (Collection)propertyValues[0].getClass().newInstance();
							newCol.addAll((Collection)propertyValues[0]);
							propertyValues[0] = newCol;
						}
					}
					// invoke the setter to set the bean property in the new destination
					// object
					setterMethod.invoke(dest, propertyValues);
					
					// The value is rendered with copyCollections as the expand flag, so
					// collections are listed element by element only when they were copied.
					if (LOG.isDebugEnabled()) { 
						LOG.debug("copyBeanProperties: calling setter="+
							setterMethod.getName()+" with getter="+
							getterMethod.getName()+" with value="+
							objToString(propertyValues[0], copyCollections)+
							" for class="+dest.getClass().getName()); 
					}
				} catch (InstantiationException e) {
					// error while instantiating an object if the object to copy is a collection
					LOG.error("copyBeanProperties: error while getting or "+
							"setting property through "+setterMethod.getName(), e);
					throw e;
				} catch (InvocationTargetException e) {
					// exception raised while getting or setting the property
					LOG.error("copyBeanProperties: error while getting or "+
							"setting property through "+setterMethod.getName(), e);
					throw e;
				} catch (IllegalAccessException e) {
					// method cannot be accessed
					LOG.error("copyBeanProperties: error while getting or "+
							"setting property through"+setterMethod.getName(), e);
					throw e;
				}
			}
		}
		
	}
	
	
	/**
	 * Sets the specified propName attribute of specified object to 
	 * the specified value.
	 * 
	 * @param obj the object to set the attribute value of
	 * @param propName the propname of the attribute
	 * @param value the value to set the attribute to.
	 * @throws SecurityException if the getter or setter method cannot be accessed
	 * @throws NoSuchMethodException if the getter or setter method does not exist
	 * @throws IllegalArgumentException  if the method is an instance method and the
     * specified object argument is not an instance of the class or interface declaring
     * the underlying method (or of a subclass or implementor thereof); if the number
     * of actual and formal parameters differ; if an unwrapping conversion for primitive
     * arguments fails; or if, after possible unwrapping, a parameter value cannot be
     * converted to the corresponding formal parameter type by a method invocation conversion.
     * @throws IllegalAccessException the setter method cannot be accessed
     * @throws InvocationTargetException the setter method raised an exception
	 */
	public static final void setProperty(Object obj, String propName, Object value)
		throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {

		MISCheckUtils.assertParam(obj, "obj");
		MISCheckUtils.assertStringParam(propName, "propName");

		// check if the setter method corresponding to the specified method
		// name exists and can accept a value of the same type as that of the
		// getter method.
		Method getterMethod = obj.getClass().getMethod(getGetterMethodForProperty(propName));
		// The setter is looked up with the getter's return type as its parameter type. For "name"
		// with String getName(), this finds setName(String); a setter taking another type is not
		// found. The value must be assignable to that type, or invoke throws
		// IllegalArgumentException.
		Method setterMethod = obj.getClass().getMethod(getSetterMethodForProperty(propName),
						getterMethod.getReturnType());
		// invoke the setter method to set the value of the object property
		setterMethod.invoke(obj, value);

	}
	
	
	/**
	 * Sets the specified properties values of the destination object. This method
	 * assumes the same naming convention is used for both source and destination
	 * properties. 
	 * @param src the source bean to copy properties from
	 * @param dest the destination bean to copy the properties to
	 * @throws IllegalAccessException the property accessor cannot be called
	 * @throws NoSuchMethodException the property accessor does not exist
	 * @throws InvocationTargetException the accessor method raised an exception
     * @throws InstantiationException cannot be instantiated object if it is 
     * a collection. Thrown except if 
     * the class is an interface or an abstract class
	 */
	public static final void copyBeanProperties(Object src, Object dest)
		throws IllegalAccessException, NoSuchMethodException, 
				InvocationTargetException, InstantiationException {
		
		MISBeanUtils.copyBeanProperties(src, dest, true);
	}

	
	/**
	 * Returns the array of all values for the specified property for all the beans
	 * passed as arguments. The return type is built dynamically thanks to the
	 * specified property getter method return type.<br>If
	 * the return type of the property getter method is String then an array
	 * of String objects is returned.<br>
	 * The method returns NULL is the specified array of beans
	 * is NULL or empty.
	 * @param beans the array of bean to get the property values from
	 * @param propertyName the name of the property
	 * @return the array of all property values
	 * @throws IllegalAccessException the getter method cannot be accessed
	 * @throws NoSuchMethodException the getter method does not exist
	 * @throws InvocationTargetException the property could not be accessed
	 * using the getter method
	 */
	public static final Object[] getPropertyArray(Object[] beans, 
			String propertyName)
		throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		
		MISCheckUtils.assertStringParam(propertyName, "propertyName");
		
		// Both a null array and an empty array give null, not an empty array.
		if (beans == null || beans.length == 0) {
			return null;
		}
		
		try {
			String methodName = getGetterMethodForProperty(
					propertyName);
			
			// get the get-property method for the bean objects
			Method getterMethod = beans[0].getClass().getMethod(methodName, (Class[])null);
			// get the type of the property for creating a dynamic
			// array
			Class resultType = getterMethod.getReturnType();
			// Only getters with a reference return type work here. For a primitive type such as
			// int, the created array is an int[], which is not an Object[], so the cast throws
			// ClassCastException.
			Object[] results = (Object[])Array.newInstance(resultType, beans.length);
			for (int i=0; i < beans.length; i++) {
				results[i] = getterMethod.invoke(beans[i], (Object[])null);
			}
			
			return results;
		} catch (NoSuchMethodException e) {
			LOG.error("getPropertyArray: error while getting property="+
					propertyName, e);
			throw e;
		} catch (IllegalAccessException e) {
			LOG.error("getPropertyArray: error while getting property="+
					propertyName, e);
			throw e;
		} catch (InvocationTargetException e) {
			LOG.error("getPropertyArray: error while getting property="+
					propertyName, e);
			throw e;
		}
	}
	
	/**
	 * Returns the getter method name to retrieve the value for the specified
	 * property of any object.
	 * @param propertyName the property name to find the getter method for
	 * @return the getter method for the specified property
	 */
	public static final String getGetterMethodForProperty(String propertyName) {
		return getPropMethodNameForProperty(propertyName,"get");
	}
	
	/**
	 * Returns the setter method name to set the value for the specified
	 * property of any object.
	 * @param propertyName the property name to find the setter method for
	 * @return the setter method for the specified property
	 */
	public static final String getSetterMethodForProperty(String propertyName) {
		return getPropMethodNameForProperty(propertyName,"set");
	}

	/**
	 * Returns the method name preceded with the specified prefix, first letter capitalised ie:
	 * getXXX or setXXX.
	 * @param propertyName the property name to get the method name of
	 * @param getterSetterPrefix the getter of setter prefix to use
	 * @return the method name
	 */
	private static final String getPropMethodNameForProperty(String propertyName, String getterSetterPrefix) {
		MISCheckUtils.assertStringParam(propertyName, "propertyName");
		MISCheckUtils.assertStringParam(getterSetterPrefix, "getterSetterPrefix");

		// build the getter method name using the property name
		String methodName = getterSetterPrefix+
				propertyName.substring(0,1).toUpperCase();
		if (propertyName.length() > 1) {
			methodName +=
				propertyName.substring(1);
		}

		return methodName;
	}

	/**
	 * Returns the value of the property "propertyName" for the object "obj".
	 * @param obj the object to get the property value of
	 * @param propertyName the property to get the value of
	 * @return the value of the property name found using the getter method
	 * @throws Exception
	 */
	public static final Object getValueForProperty(Object obj, String propertyName) throws Exception {
		// Defaults to tolerateNulls false, so a null obj or a null intermediate value raises an
		// exception.
		return getValueForProperty(obj, propertyName, false);
	}

	/**
	 * Returns the value of the property "propertyName" for the object "obj" (null can be tolerated if "tolerateNulls" is true).
	 * @param obj the object to get the property value of
	 * @param propertyName the property to get the value of
	 * @param tolerateNulls if true then null values are tolerated for obj (return null), other null values raise an exception
	 * @return the value of the property name found using the getter method
	 * @throws Exception
	 */
	public static final Object getValueForProperty(Object obj, String propertyName, boolean tolerateNulls) throws Exception {

		MISCheckUtils.assertStringParam(propertyName, "propertyName");

		// propertyName is validated before this check, so an empty name fails even when obj is
		// null. Inside a dotted path, a null intermediate value ends here as null.
		if (tolerateNulls && obj == null) {
			return null;
		}
		
		MISCheckUtils.assertVal(obj, "obj");

		// check if the propName contains a dot (.) so that the returned value
		// is related to a sub-property (in which case method is called
		// recursively)
		int x = propertyName.indexOf(".");
		String property1 = null;
		String property2 = null;
		Object index = null;
		if (x == -1) {
			property1 = propertyName;
		} else {
			property1 = propertyName.substring(0, x);
			property2 = propertyName.substring(x+1);
		}

		// if it is an indexed property, extract the index and the plain
		// property name
		if (MISStringUtils.isIndexedPropertyName(property1)) {
			index = MISStringUtils.getPropertyIndex(property1);
			property1 = MISStringUtils.removeIndexFromProperty(property1);
		}

		// get the getter method corresponding to the property name
		String methodName = getGetterMethodForProperty(property1);
		Method method = obj.getClass().getMethod(methodName);
		if (LOG.isDebugEnabled()) {
			LOG.debug("Looking for property "+methodName+
				" for obj "+obj.getClass());
		}

		// get the result of the getter method for the specified property name
		Object prop = method.invoke(obj);
		// With tolerateNulls a null collection skips indexing and yields null. Without it, a null
		// collection still enters this branch and fails at prop.getClass() with a
		// NullPointerException.
		if (index != null && (prop != null || !tolerateNulls)) {
			if (index instanceof Long && prop.getClass().isArray()) {
				// A Long index is narrowed to int. An index outside the array or list throws an
				// index-out-of-bounds exception, while a missing Map key yields null.
				prop = Array.get(prop, (int)(((Long)index).longValue()));
			} else if (index instanceof Long && prop instanceof List) {
				prop = ((List)prop).get((int)(((Long)index).longValue()));
			} else if (index instanceof String && prop instanceof Map) {
				prop = ((Map)prop).get(index);
			} else {
				LOG.error("getValueForProperty: cannot access collection element for "+
					"propertyName="+propertyName+" with property="+property1+" and index="+index);
				throw new IllegalArgumentException("Cannot access collection propery "+propertyName);
			}
		}

		// if there is no dot in the specified propName parameter return the value directly
		// recursively for sub-properties
		if (x == -1) {
			// return the property value as an object
			return prop;
		} else {
			// tolerateNulls is passed down so that a null intermediate value is handled the same
			// way at every level.
			return getValueForProperty(prop, property2, tolerateNulls);
		}
	}

	/**
	 * Returns the value of the property "propertyName" for the object "obj" with NULL handling
	 * (NULL value is returned as NULL string).
	 * @param obj the object to get the property value of
	 * @param propertyName the property to get the value of
	 * @return the value of the property name found using the getter method
	 * @throws Exception
	 */
	public static final String getStrValueForProperty(Object obj, String propertyName) throws Exception {
		// Defaults to withNull true, so a null value comes back as null.
		return getStrValueForProperty(obj, propertyName, true);
	}

	/**
	 * Returns the value of the property "propertyName" for the object "obj".
	 * @param obj the object to get the property value of
	 * @param propertyName the property to get the value of
	 * @param withNull if true and value is NULL, then NULL string is returned, empty string otherwise
	 * @return the value of the property name found using the getter method
	 * @throws Exception
	 */
	public static final String getStrValueForProperty(Object obj, String propertyName, boolean withNull) throws Exception {
		return getStrValueForProperty(obj, propertyName, withNull, false);
	}

	/**
	 * Returns the value of the property "propertyName" for the object "obj".
	 * @param obj the object to get the property value of
	 * @param propertyName the property to get the value of
	 * @param withNull if true and value is NULL, then NULL string is returned, empty string otherwise
	 * @param tolerateNulls if true then null values are tolerated for obj (return null), other null values raise an exception
	 * @return the value of the property name found using the getter method
	 * @throws Exception
	 */
	public static final String getStrValueForProperty(Object obj, String propertyName, boolean withNull, boolean tolerateNulls) throws Exception {
		Object result = getValueForProperty(obj, propertyName, tolerateNulls);
		if (result != null) {
			if (result instanceof Date || result instanceof java.sql.Date) {
				// for Date type, convert to string
				return MISDateUtils.dateAndTimeToString((Date)result);
			} else {
				return result.toString();
			}
		} else {
			// withNull true returns null and withNull false returns "".
			return withNull? null: "";
		}
	}

	/**
	 * Returns the value of the properties named "propertyNames" separated with "separatorNames" for the object "obj".
	 * @param obj the object to get the property value of
	 * @param propertyNames the properties to get the value of
	 * @param propSeparator the properties separator
	 * @param valueSeparator if more than one property, the result contains the string representation of each property separated by this separator
	 * @param escapeHtml if true then HTML elements are escaped in the string representation
	 * @param ignoreNull if true, then even if the specified object is NULL, we try to extract the properties...
	 * This allow functions which depend on possible null object to ignore that NULL when trying to get properties.
	 * @return the value of the properties name found using the getter method
	 * @throws Exception
	 */
	public static final String getStrValueForProperties(Object obj, String propertyNames, String propSeparator,
			String valueSeparator, boolean escapeHtml, boolean ignoreNull) throws Exception {
		// With ignoreNull a null obj still goes through the loop. Each property then yields "", so
		// "a,b" with valueSeparator " " gives " ".
		if ((obj  == null && !ignoreNull) || MISStringUtils.isEmpty(propertyNames)) {
			return "";
		}
		// String.split takes a regular expression, so separators such as "." or "|" must be
		// escaped. Trailing empty names are dropped, so "a,b," yields two names.
		String[] props = propertyNames.split(propSeparator);
		StringBuffer result = new StringBuffer("");
		for (int i=0; i<props.length; i++) {
			// withNull is false here, so a null value becomes "" and can be escaped and joined
			// safely.
			String tmp = getStrValueForProperty(obj, props[i], false, true);
			if (escapeHtml) {
				tmp = MISStringUtils.prepareStringWithCarriageReturnForHTML(tmp, true);
			}
			result.append(tmp);
			if (i+1 < props.length) {
				result.append(valueSeparator);
			}
		}
		return result.toString();
	}
	/**
	 * Returns the value of the properties named "propertyNames" separated with "separatorNames" for the object "obj".
	 * @param obj the object to get the property value of
	 * @param propertyNames the properties to get the value of
	 * @param propSeparator the properties separator
	 * @param valueSeparator if more than one property, the result contains the string representation of each property separated by this separator
	 * @param escapeHtml if true then HTML elements are escaped in the string representation
	 * @return the value of the properties name found using the getter method
	 * @throws Exception
	 */
	public static final String getStrValueForProperties(Object obj, String propertyNames, String propSeparator,
			String valueSeparator, boolean escapeHtml) throws Exception {
		return getStrValueForProperties(obj, propertyNames, propSeparator, valueSeparator, escapeHtml, false);
	}

	/**
	 * Returns the type of the value of the property "propertyName" for the object "obj".
	 * @param objClass the class of the object to get the property value of
	 * @param propertyName the property to get the type of
	 * @return the value of the property type found using the getter method
	 * @throws Exception
	 */
	public static final Class getPropertyType(Class objClass, String propertyName) throws Exception {
		MISCheckUtils.assertParam(objClass, "objClass");
		MISCheckUtils.assertParam(propertyName, "propertyName");

		// get the getter method corresponding to the property name
		String methodName = getGetterMethodForProperty(propertyName);
		Method method = objClass.getMethod(methodName);

		return method.getReturnType();
	}

	/**
	 * Returns the type of the value of the properties "propertyNames" for the object "obj".
	 * @param objClass the class of the object to get the property value of
	 * @param propertyNames the properties to get the type of
	 * @param propSeparator the property names separator
	 * @return the class of the string if more than one property is specified, otherwise
	 * returns the type of the property.
	 * @throws Exception
	 */
	public static final Class getPropertiesType(Class objClass,
			String propertyNames, String propSeparator) throws Exception {
		MISCheckUtils.assertParam(propertyNames, "propertyNames");

		String[] props = propertyNames.split(propSeparator);
		// Several names always report String, because their values are joined as text. A single
		// name is resolved as one getter, without the dot and index handling of
		// getValueForProperty.
		if (props.length > 1) {
			return String.class;
		}
		return MISBeanUtils.getPropertyType(objClass, props[0]);
	}

	/**
	 * Returns the value of the properties "propertyNames" for the object "obj".
	 * @param obj the object to get the property value of
	 * @param propertyNames the properties to get the value of
	 * @param propSeparator the property names separator
	 * @param valueSeparator if more than one property, the result contains
	 * the string representation of each property separated by this separator
	 * @param escapeHtml if true then HTML elements are escaped in the string representation
	 * @return the String representation of the value returned by all properties
	 * named "propertyNames" for the object "obj" if more than one property is
	 * specified, othereise the actual value is returned.
	 * @throws Exception
	 */
	public static final Object getValueForProperties(Object obj,
			String propertyNames, String propSeparator, String valueSeparator,
			boolean escapeHtml) throws Exception {

		if (obj == null || MISStringUtils.isEmpty(propertyNames)) {
			return null;
		}

		// compute the return type of the property. If more than one, the
		// result is the string of values separated with valueSeparator
		Class returnType = MISBeanUtils.getPropertiesType(obj.getClass(),
				propertyNames, propSeparator);

		// A single property of type String also takes this path, so a null value comes back as ""
		// rather than null. Any other single property returns its raw value below.
		if (returnType == String.class) {
			return getStrValueForProperties(obj, propertyNames, propSeparator,
					valueSeparator, escapeHtml);
		}
		return MISBeanUtils.getValueForProperty(obj, propertyNames);
	}

	/**
	 * Returns true if the specified "className" is equivalent to the obj's simple class name.
	 * @param obj the object to check the simple class name of.
	 * @param simpleClassName the simple class name to compare the object to
	 * @return true if the specified "className" is equivalent to the obj's simple class name.
	 * @throws ClassNotFoundException declared but not thrown by this implementation
	 */
	public static final boolean hasClassName(Object obj,
			String simpleClassName) throws ClassNotFoundException {

		MISCheckUtils.assertStringParam(simpleClassName, "simpleClassName");
		MISCheckUtils.assertVal(obj, "obj");

		// Only the simple name is compared, so classes with the same name in different packages
		// both match. An anonymous class has an empty simple name.
		String name = obj.getClass().getSimpleName();

		if (LOG.isDebugEnabled()) {
			LOG.debug("hasClassName: comparing simpleClassName="+simpleClassName+
					" with obj.simpleClassName="+name);
		}
		return name.equals(simpleClassName);
	}

	/*
	 * The following methods may be useful to compare beans. They check all properties
	 * of a bean using the get...() accessors. Be careful in using these methods. They
	 * rely on the correctness of the java bean property name contract. In some cases
	 * it might be better to create an <bean>.equals method because you might want to
	 * compare the fields of the bean and not the accessor methods. 
	 * A use case is to compare a transfer object before and after persisting it and it
	 * does not matter if at this moment ALL the properties of the object are transient,
	 * but only if the stored properties are all equal. There are methods to prepare those 
	 * objects for the comparison which are not part of the bean interface.
	 * 
	 */
	
	/**
	 * Compares the specified java beans and return true only if
	 * the result of ALL the properties returned by the getters methods
	 * of beans are equals. The equals method of the returned values is
	 * used, arrays being compared element by element.<br>
	 * Empty strings are considered equal to NULL.<br>
	 * <b>Note</b><br>
	 * This method assumes the beans have a so-called Java bean standard interface: for
	 * each property <b>prop</b>, there is an accessor methods such as <b>getProp()</b> and 
	 * a setter method <b>setProp()</b> without any parameter to call the getter.</br>
	 * <b>Booleans</b></br>
	 * For boolean properties, the accessor name may start with <b>is</b> instead of <b>get</b>.
	 * For example a property name whose value is Boolean is <b>isProp</b>. The setter is respectively
	 * <b>setProp(boolean val)</b></br>
	 * The corresponding pseudo-code is as follows:
	 * <pre>
	 *  objPropertyValue = getAccessorMethod(returnType=property,obj=vo)
	 *  if objPropertyValue is an array then
	 * 	   compare the arrays element by element
	 *  else 
	 *     return objPropertyValue.equals(otherObjPropertyValue)
	 * </pre>
	 * 
	 * @param bean1 the first java bean object to compare
	 * @param bean2 the second java bean object to compare
	 * @return true if the beans are equal (see above for details)
	 * @throws IllegalAccessException the setter or getter methods of the
	 * beans cannot be called
	 * @throws NoSuchMethodException getter methods do not exist
	 * @throws InvocationTargetException an exception occurs while invoking
	 * the getter method of a bean
	 */
	public static final boolean areBeansEqual(Object bean1, Object bean2) 
		throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		
		// Two null beans are equal, while a single null bean or differing classes make the beans
		// unequal.
		if (bean1 == null && bean2 == null) {
			// this is not one of the object-object test
			return true;
		} else if ((bean1 == null && bean2 != null) ||
				(bean1 != null && bean2 == null)) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("areBeansEqual: one bean is null, the other isn't");
			}
			return false;
		} else if (!bean1.getClass().equals(bean2.getClass())) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("areBeansEqual: bean classes "+
						"are unequal");
			}
			return false;
		}

		// compare property methods of the value objects. For each property
		// names the getter method or return value is retrieved dynamically
		// thanks to conventions on java bean property names.

		// iterate through the setters
		Method beanMethods[] = bean1.getClass().getMethods();

		for (int i=0; i<beanMethods.length; i++) {
			// property setter methods start with "set" and
			// have a single parameter (property contract)
			if (beanMethods[i].getName().startsWith("set") &&
					(beanMethods[i].getParameterTypes().length == 1)) {

				// method is a property setter method
				// build the name of the associated getter
				// its return value should be the type of the
				// setter argument
				Method getterMethod = getGetterForSetter(beanMethods[i], bean1);
				Class propertyClass = getterMethod.getReturnType();
				
				Object propertyValueVO1 = null;
				Object propertyValueVO2 = null;
				// get the return value for the getter of this bean
				// eliminate empty strings from the comparative so as not
				// to be too strict
				propertyValueVO1 = emptyStringToNull(getterMethod.invoke(bean1, (Object[])null));
				propertyValueVO2 = emptyStringToNull(getterMethod.invoke(bean2, (Object[])null));

				// check equality of the propertyValue for the 2 objects
				if (propertyValueVO1 == null && propertyValueVO2 == null) {
					// nothing to check here...
				} else if ((propertyValueVO1 == null && propertyValueVO2 != null) ||
						(propertyValueVO1 != null && propertyValueVO2 == null)) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("areBeansEqual: property method "+
								getterMethod.getName()+" "+
								"returns unequal results, one bean is null "+
								"the other isn't");
					}
					return false;
				} else if (propertyClass.isArray()) {
					if (!areArraysEqual(propertyValueVO1,
							propertyValueVO2)) {
						if (LOG.isDebugEnabled()) {
							LOG.debug("areBeansEqual: property method "+
									getterMethod.getName()+" "+
									"returns unequal results for arrays "+
									" bean1="+objToString(propertyValueVO1, false)+
									" bean2="+objToString(propertyValueVO2, false));
						}
						return false;
					}
				} else if (!propertyValueVO1.equals(propertyValueVO2)) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("areBeansEqual: property method "+
								getterMethod.getName()+" "+
								"returns unequal results"+
								" bean1="+propertyValueVO1.toString()+
								" bean2="+propertyValueVO2.toString());
					}
					return false;
				}
			}
		}

		return true;
	}
	
	/**
	 * Returns the getter method associated to the specified setter Method. The name
	 * of the getter is built on the property name passed as argument of the setter. 
	 * The name of the getter method is built as follows: <br><br> 
	 * get<property1UpperCase><property>
	 * @param setterMethod the setter method to get the getter for
	 * @return the getter Method object associated to the specified setter
	 */
	private static final Method getGetterForSetter(Method setterMethod, Object src)
		throws NoSuchMethodException {
		
		// The property name is the setter name without "set", so setName gives "Name" and the
		// getter tried is getName. The "is" form is tried only when the setter takes boolean or
		// Boolean.
		Class propertyClass = setterMethod.getParameterTypes()[0];
		String propertyName = setterMethod.getName().substring(3);
		Method getterMethod = null;
		String getterName = "get"+propertyName;
		try {
			getterMethod =
				src.getClass().getMethod(getterName, (Class[])null);
		} catch (NoSuchMethodException e) {
			// is property type boolean?
			// javabeans conventions allows usage of is...() method to get boolean properties
			if ((propertyClass.equals(boolean.class)) ||
					(propertyClass.equals(Boolean.class))) {
				// This warning is logged on every lookup that falls back to "is", including each
				// call to copyBeanProperties or areBeansEqual.
				LOG.warn("getGetterForSetter: can not find getter"+
	    			" method starting with 'get...' for boolean property, trying method starting with 'is...'", e);
				getterName = "is"+propertyName;
				try {
					getterMethod = src.getClass().getMethod(getterName, (Class[])null);
					} catch (NoSuchMethodException e2) {
					LOG.error("getGetterForSetter: can not find getter " +
							"method "+getterName, e2);
					throw e2;
				}
			} else {
				LOG.error("getGetterForSetter: can not find getter " +
	    				"method "+getterName, e);
	    		throw e;
			}
		}
		
		return getterMethod;
	}
	
	
	/**
	 * Returns true if both arrays have the same size and all the elements of the
	 * arrays are respectively equal (null elements are allowed in either beans).
	 * @param a1 the first array to compare
	 * @param a2 the second array to compare
	 * @return true if both arrays are equal
	 */
	private static final boolean areArraysEqual(Object a1, Object a2) {
		
		if ((a1 == null) && (a2 == null)) {
			return true;
		} else if ((a1 == null && a2 != null) ||
				(a1 != null && a2 == null) || (Array.getLength(a1) != Array.getLength(a2))) {
			return false;
		}
		
		// Array.get boxes the elements of primitive arrays such as int[].
		for (int i=0; i<Array.getLength(a1); i++) {
			// eliminate empty strings from the comparative so as not
			// to be too strict
			Object e1 = emptyStringToNull(Array.get(a1, i));
			Object e2 = emptyStringToNull(Array.get(a2, i));
			if (e1 == null && e2 == null) {
				// nothing to do here
			} else if ((e1 == null && e2 != null) ||
					(e1 != null && e2 == null)) {
				return false;
			} else if (!e1.equals(e2)) {
				return false;
			}
		}
			
		return true;
	}

	/**
	 * Returns NULL if the specified obj is NULL or if it is a String with the value ""
	 * @param obj the object to check emptyness of
	 * @return the object if it is not NULL neither an empty string. Otherwise returns
	 * NULL.
	 */
	private static final Object emptyStringToNull(Object obj) {
		
		if (obj == null) {
			return null;
		}
		// Only the exact empty string is mapped to null; a string of spaces is still compared as a
		// value.
		if (obj instanceof String && obj.equals("")) {
			return null;
		}
		return obj;
	}


}
