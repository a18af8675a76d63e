/*
 * Gathers comparison results into a three-level index: class name, then an object key, then
 * property name. The object key joins the string form of the compared object's definition with the
 * result kind, so one object that appears under two kinds gets two entries. Each level keeps
 * insertion order, so notifiers read classes, objects and properties in the order results arrived.
 * The readers assume the class and key were added before; an unknown one leads to
 * NullPointerException.
 */
package fr.bridavo.doalerter.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stores <code>ComparatorResult</code>s which will be sent as results to be
 * notified.
 */
public class NotifiableResult {

	// Map<String className, Map<ComparableObjectId, Map<String property,
	// ComparatorResult>>>
	private final Map notifiableResults = new LinkedHashMap();

	/**
	 * This method adds a <code>ComparatorResult</code> to the result set.
	 * 
	 * @param comparatorResult
	 *            a <code>ComparatorResult</code> to notify.
	 */
	public void addResult(final ComparatorResult comparatorResult) {
		String className = comparatorResult.getClassName();
		if (!this.notifiableResults.containsKey(className)) {
			this.notifiableResults.put(className, new LinkedHashMap());
		}
		Map resultsForClass = (LinkedHashMap) this.notifiableResults.get(className);
		ComparableObject comparableObject = comparatorResult.getComparableObject();
		Object availableObjectDefinition = comparableObject.getAvailableObjectDefinition();
		// Definition printing as A with kind K gives the key AK.
		String comparableObjectId = availableObjectDefinition.toString() + comparatorResult.getKind();
		if (!resultsForClass.containsKey(comparableObjectId)) {
			resultsForClass.put(comparableObjectId, new LinkedHashMap());
		}
		Map results = (LinkedHashMap) resultsForClass.get(comparableObjectId);
		// A second result for the same property under the same key replaces the first.
		results.put(comparatorResult.getProperty(), comparatorResult);
	}

	public ComparatorResult getResultsFor(final String className,
			final String comparableObjectId, final String property) {
		Map resultsForClass = (LinkedHashMap) this.notifiableResults.get(className);
		Map resultsForId = (LinkedHashMap) resultsForClass.get(comparableObjectId);
		return (ComparatorResult) resultsForId.get(property);
	}

	/**
	 * Union of the properties over every object of the class, in order of first appearance.
	 */
	public Set getAvailableProperties(final String className) {
		Map resultsForClass = (LinkedHashMap) this.notifiableResults.get(className);
		Set properties = new LinkedHashSet();
		Iterator iterator = resultsForClass.values().iterator();
		while (iterator.hasNext()) {
			Map idResultsMapForClass = (LinkedHashMap) iterator.next();
			properties.addAll(idResultsMapForClass.keySet());
		}

		return properties;
	}

	public Set getIdsForClass(final String className) {
		Map resultsForClass = (LinkedHashMap) this.notifiableResults.get(className);
		// Returns a view backed by the index; removing from it removes entries.
		return resultsForClass.keySet();
	}

	public String printResult(final String className,
			final String objectId) {
		Map resultsForClass = (LinkedHashMap) this.notifiableResults.get(className);
		Map resultsForId = (LinkedHashMap) resultsForClass.get(objectId);
		// addResult creates and fills each key together, so the key holds at least one result, and
		// any of them carries the definition used to build the key.
		ComparatorResult comparatorResult = (ComparatorResult) resultsForId.values().iterator().next();
		ComparableObject comparableObject = comparatorResult.getComparableObject();
		Object availableObjectDefinition = comparableObject.getAvailableObjectDefinition();
		return availableObjectDefinition.toString();
	}

	/**
	 * Returns classes that can be notified.
	 * 
	 * @return available classes as a <code>Set</code>.
	 */
	public Set getClasses() {
		return this.notifiableResults.keySet();
	}

}
