/*
 * Ties a role to a list of triggers. trigger groups the comparison results by class name and
 * returns true only when every trigger accepts that grouping, so a rule with no triggers returns
 * true.
 */
package fr.bridavo.doalerter.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class DataObjectRule {

	private static Logger LOG = Logger.getLogger(DataObjectRule.class);

	private String id;

	private DataObjectRole role;

	private List triggers = new ArrayList();

	public boolean add(DataObjectTrigger dataObjectTrigger) {
		return this.triggers.add(dataObjectTrigger);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public DataObjectRole getRole() {
		return role;
	}

	public void setRole(DataObjectRole role) {
		this.role = role;
	}

	public List getTriggers() {
		return triggers;
	}

	public void setTriggers(List triggers) {
		this.triggers = triggers;
	}

	public boolean trigger(List comparatorResults) {

		// Class name to the list of its results in input order; each trigger receives this whole
		// map, not just its own class.
		Map results = new HashMap();

		Iterator iter = comparatorResults.iterator();
		while (iter.hasNext()) {
			ComparatorResult result = (ComparatorResult) iter.next();

			if (!results.containsKey(result.getClassName())) {
				results.put(result.getClassName(), new ArrayList());
			}
			List list = (List) results.get(result.getClassName());
			list.add(result);
		}

		boolean allTriggersValid = true;

		if (LOG.isDebugEnabled()) {
			// role must be set when debug logging is on, or this line throws.
			LOG.debug("trigger: applying rule " + id + " for role "
					+ role.getId());
		}
		// Test all triggers
		iter = triggers.iterator();
		while (iter.hasNext()) {
			DataObjectTrigger trigger = (DataObjectTrigger) iter.next();
			// Once one trigger fails, the && skips testTrigger on the rest, though the loop still
			// runs to the end.
			allTriggersValid = allTriggersValid && trigger.testTrigger(results);
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("trigger: rule applied ? " + allTriggersValid);
		}

		return allTriggersValid;

	}
}
