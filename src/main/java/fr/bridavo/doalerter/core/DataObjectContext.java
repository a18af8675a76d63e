/*
 * Keeps named groups of key/value properties, creating the map for a group the first time
 * addProperty names it. getProperty reads one value back by group name and key, and toString
 * writes every group and its entries on one string for logging.
 */
package fr.bridavo.doalerter.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

public class DataObjectContext {
	private static Logger LOG = Logger.getLogger(DataObjectContext.class);

	/**
	 * Maps each context name to its own map of key to value; both are HashMaps, so the order of
	 * toString output is not fixed.
	 */
	private Map contexts = new HashMap();
	
	public void addProperty(String contextName, String key, Object value) {
		if(!contexts.containsKey(contextName)) {
			Map map = new HashMap();
			contexts.put(contextName, map);
		}
		Map contextMap = (Map) contexts.get(contextName);
		contextMap.put(key, value);
	}
	
	public Object getProperty(String contextName, String key) {
		if(LOG.isDebugEnabled()) {
			LOG.debug("getProperty: contextName=[" + contextName + "] key=[" + key + "]");
		}
		// An unknown contextName gives a null map here, and the calls below then throw
		// NullPointerException, so a context must receive a property before it is read.
		Map contextMap = (Map) this.contexts.get(contextName);
		if(LOG.isDebugEnabled()) {
			LOG.debug("getProperty: value=[" + contextMap.get(key) + "]");
		}
		return contextMap.get(key);
	}

	public String toString() {
		
		Set keys = this.contexts.keySet();
		StringBuffer stringBuffer = new StringBuffer();
		
		Iterator iter = keys.iterator();
		while (iter.hasNext()) {
			String contextKey = (String) iter.next();
			// Each context begins a new line with its name, and its entries follow on that line,
			// each led by a tab.
			stringBuffer.append("\n"+ contextKey + " ----------");
			Map contextMap = (Map) this.contexts.get(contextKey);
			Set keysOfContext = contextMap.keySet();
			Iterator iterator = keysOfContext.iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				stringBuffer.append("\t"+ key + " -->" + contextMap.get(key));
			}
		}
			
		return stringBuffer.toString();
	}
	
}
