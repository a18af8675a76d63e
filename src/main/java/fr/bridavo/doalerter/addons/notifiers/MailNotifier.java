package fr.bridavo.doalerter.addons.notifiers;

import fr.bridavo.doalerter.core.ComparableObject;
import fr.bridavo.doalerter.core.ComparableObjectComparator;
import fr.bridavo.doalerter.core.ComparatorResult;
import fr.bridavo.doalerter.core.DOAException;
import fr.bridavo.doalerter.core.DataObjectAlerter;
import fr.bridavo.doalerter.core.DataObjectContext;
import fr.bridavo.doalerter.core.DataObjectNotifier;
import fr.bridavo.doalerter.core.DataObjectRole;
import fr.bridavo.doalerter.core.NotifiableResult;
import fr.bridavo.utils.MISMailUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.mail.MessagingException;

import org.apache.log4j.Logger;

/**
 * DataObjectNotifier implementation that uses email
 */
public class MailNotifier extends DataObjectNotifier {

    private static Logger LOGGER = Logger.getLogger(MailNotifier.class);

    //Maps the headers of the mailer's output to the classes' properties. Key is Classname.PropertyName
    private Map headersForProperties = new HashMap();
    
    //Maps a role with its space-constrained title. Key is the role
    private Map specificMailHeaders = new HashMap();

    /**
     * Sends to the role an HTML mail holding, class after class, one table per changed object:
     * its header row, then one row naming the object and holding a cell per changed property.
     * Recipients and headers come from the context of this notifier: &lt;role&gt;-to (String[]),
     * &lt;role&gt;-from, &lt;role&gt;-realName, reply-to and title. Classes the role excludes are left out.
     */
    public void executeNotification(NotifiableResult notifiableResult, DataObjectAlerter parent, DataObjectRole role, ResourceBundle bundle) {
        DataObjectContext context = parent.getContext();
        StringBuffer mailContents = new StringBuffer("<html><body>");
        Iterator classes = notifiableResult.getClasses().iterator();
        while (classes.hasNext()) {
            String className = (String) classes.next();
            if (role.isExcluded(className)) {
                continue;
            }
            String classTitle = titlesForClass.containsKey(className) ? bundle.getString((String) titlesForClass.get(className)) : className;
            // Gathers the results of each id, then writes a table per changed object: a row whose
            // first cell, under the class title, names the object.
            Set availableProperties = notifiableResult.getAvailableProperties(className);
            Iterator ids = notifiableResult.getIdsForClass(className).iterator();
            while (ids.hasNext()) {
                String objectId = (String) ids.next();
                List results = new ArrayList();
                Iterator properties = availableProperties.iterator();
                while (properties.hasNext()) {
                    ComparatorResult result = notifiableResult.getResultsFor(className, objectId, (String) properties.next());
                    if (result != null) {
                        results.add(result);
                    }
                }
                Iterator objects = getResultsByComparableObject(results).values().iterator();
                while (objects.hasNext()) {
                    List list = (List) objects.next();
                    generateTableHead(mailContents, list, classTitle, bundle);
                    mailContents.append("<tbody><tr><td>" + notifiableResult.printResult(className, objectId) + "</td>");
                    generateTableBody(mailContents, list, bundle);
                    mailContents.append("</tr></tbody></table>");
                }
            }
        }
        mailContents.append("</body></html>");

        String[] to = (String[]) context.getProperty(id, role.getId() + "-to");
        try {
            if (to != null && to.length > 0) {
                MISMailUtils.sendHtmlMail((String) context.getProperty(id, role.getId() + "-from"),
                        (String) context.getProperty(id, role.getId() + "-realName"), to,
                        (String) context.getProperty(id, "reply-to"), (String) context.getProperty(id, "title"),
                        mailContents.toString(), false);
                LOGGER.info("Mail was sent for the role " + role.getId());
            } else {
                LOGGER.info("Mail notification not done: No mail defined for the role " + role.getId());
            }
        } catch (MessagingException e) {
            LOGGER.error("Mail notification error:", e);
            throw new DOAException(e);
        }
    }
    /**
     * Appends one cell per result for each of the create, update and delete flags it has set. Each
     * bundle pattern is a MessageFormat with {0} as the old value and {1} as the new one.
     */
    private void generateTableBody(StringBuffer mailContents, List list, ResourceBundle bundle) {
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            ComparatorResult comparatorResult = (ComparatorResult) iterator.next();
            // A null value is rendered as an empty string. The string form is asked for only when
            // the value is present.
            String oldvalue = comparatorResult.getOldValue()==null?"":comparatorResult.getOldValueString();
            String newvalue = comparatorResult.getNewValue()==null?"":comparatorResult.getNewValueString();
            String[] values = {oldvalue, newvalue};
            //if it is a creation, delete or update, we generate the appropriate row
            if (comparatorResult.isCreation()) {
                // bundle.getString throws MissingResourceException if the pattern key is absent
                // from the bundle.
                String line = bundle.getString(createPatternKey);
                mailContents.append(MessageFormat.format(line,values));
            }
            if (comparatorResult.isUpdate()) {
                String line = bundle.getString(updatePatternKey);
                mailContents.append(MessageFormat.format(line,values));
            }
            if (comparatorResult.isDeletion()) {
                String line = bundle.getString(deletePatternKey);
                mailContents.append(MessageFormat.format(line,values));
            }
        }
    }
    /**
     * Opens the table and writes the header row: the class title first, then one cell per result.
     * The table element is left open for the body rows.
     */
    private void generateTableHead(StringBuffer mailContents, List list, String classTitle, ResourceBundle bundle) {

        mailContents.append("<table border='1'><thead><tr>");

        mailContents.append("<th>" + classTitle + "</th>");
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            ComparatorResult comparatorResult = (ComparatorResult) iterator.next();
            String keyForProperty = comparatorResult.getComparableObject().getClassName()+"."+comparatorResult.getProperty();
            //Find the bundle key of the header for this property
            String key = (String) headersForProperties.get(keyForProperty);
            if (LOGGER.isDebugEnabled())
                LOGGER.debug("generateTableHead: key="+key+ "for property="+comparatorResult.getProperty());
            if (key==null)
                mailContents.append("<th>??? " + comparatorResult.getProperty() + " ???</th>");
            else
                mailContents.append("<th>" + bundle.getString(key) + "</th>");
        }
        mailContents.append("</tr></thead>");
    }

    //Converts a list of differences in a map of differences. key is the ComparableObject
    private Map getResultsByComparableObject(List list) {
        // Groups by the comparator rather than equals, so objects it treats as equal share one
        // list. Keys iterate in comparator order, and each list keeps the order of the input.
        Map resultsByComparableObject = new TreeMap(new ComparableObjectComparator());
        // We iterate over the list
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            ComparatorResult comparatorResult = (ComparatorResult) iter.next();
            //Get the object from the current ComparatorResult
            ComparableObject comparableObject = comparatorResult.getComparableObject();
            //Check if the map already contains this object
            if (!resultsByComparableObject.containsKey(comparableObject))
                resultsByComparableObject.put(comparableObject, new ArrayList());
            //Get the list of differences for the current object and push it the current ComparatorResult
            List results = (List) resultsByComparableObject.get(comparableObject);
            results.add(comparatorResult);
        }
        return resultsByComparableObject;
    }


    public Map getHeadersForProperties() {
        return headersForProperties;
    }

    public void setHeadersForProperties(Map headersForProperties) {
        // Stores the caller's map itself, so later changes to it are seen here.
        this.headersForProperties = headersForProperties;
    }

    public Map getSpecificMailHeaders() {
        return specificMailHeaders;
    }

    public void setSpecificMailHeaders(Map specificMailHeaders) {
        this.specificMailHeaders = specificMailHeaders;
    }

}
