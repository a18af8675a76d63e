/*
 * Base for notifiers that alert a role about comparison results. execute groups the given
 * ComparatorResults into one NotifiableResult and loads the resource bundle when a bundle name is
 * set. It then hands the results, the alerter, the role and the bundle to the subclass's
 * executeNotification. The pattern keys and the per-class message and title maps are configuration
 * kept here for subclasses to read; execute itself does not read them or propertiesMap.
 */
package fr.bridavo.doalerter.core;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

public abstract class DataObjectNotifier {

	private static Logger LOGGER = Logger.getLogger(DataObjectNotifier.class);

	protected String id;

	protected String createPatternKey;
	protected String updatePatternKey;
	protected String deletePatternKey;
	/**
	 * Class name to message key, filled one entry at a time by addMessageForClass or replaced as a
	 * whole by setMessagesForClass.
	 */
	protected Map messagesForClass = new HashMap();
	protected Map titlesForClass = new HashMap();

	/**
	 * Base name given to ResourceBundle.getBundle; when it is null, subclasses get a null bundle.
	 */
	protected String messageBundle;

	public void execute(List comparatorResults, DataObjectAlerter parent, DataObjectRole role, Map propertiesMap) {

		NotifiableResult notifiableResult = new NotifiableResult();
		// Grouping by class, object and property means a later result with the same class, object,
		// kind and property replaces an earlier one.
		Iterator iter = comparatorResults.iterator();
		while (iter.hasNext()) {
			ComparatorResult result = (ComparatorResult) iter.next();
			notifiableResult.addResult(result);
		}

		ResourceBundle bundle = null;
		if (messageBundle != null) {
			// getBundle throws MissingResourceException when no bundle with this base name can be
			// found.
			bundle = ResourceBundle.getBundle(messageBundle);
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("===============> Notifying role: " + role.getId() );
		}
		this.executeNotification(notifiableResult, parent, role, bundle);

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("===============> Notification done");
		}

	}

	/**
	 * Runs once per execute, after the results are grouped; bundle may be null.
	 */
	protected abstract void executeNotification(NotifiableResult notifiableResult, DataObjectAlerter parent, DataObjectRole role, ResourceBundle bundle);

	// Getters & Setters

	public String getCreatePatternKey() {
		return createPatternKey;
	}

	public void setCreatePatternKey(String createPatternKey) {
		this.createPatternKey = createPatternKey;
	}

	public String getDeletePatternKey() {
		return deletePatternKey;
	}

	public void setDeletePatternKey(String deletePatternKey) {
		this.deletePatternKey = deletePatternKey;
	}

	public String getUpdatePatternKey() {
		return updatePatternKey;
	}

	public void setUpdatePatternKey(String updatePatternKey) {
		this.updatePatternKey = updatePatternKey;
	}

	public Map getTitlesForClass() {
		return titlesForClass;
	}

	public void setTitlesForClass(Map labelsForClass) {
		this.titlesForClass = labelsForClass;
	}

	public Map getMessagesForClass() {
		return messagesForClass;
	}

	public void setMessagesForClass(Map messagesForClass) {
		this.messagesForClass = messagesForClass;
	}

	public void addMessageForClass(String className, String key) {
		// Adding the same className again overwrites its earlier key.
		this.messagesForClass.put(className, key);
	}

	public void addTitleForClass(String className, String key) {
		this.titlesForClass.put(className, key);
	}

	public String getMessageBundle() {
		return messageBundle;
	}

	public void setMessageBundle(String messageBundle) {
		this.messageBundle = messageBundle;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

}
