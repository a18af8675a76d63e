/*
 * Builds DataObjectAlerter instances from an XML configuration and keeps one per configuration
 * source. A process-wide singleton holds a cache keyed by file name or InputSource system id. The
 * first request parses the XML with DOXmlLoader, initializes an alerter with its comparators,
 * rules, roles and notifiers, and caches it. Later requests for the same key skip parsing and
 * build a new alerter through the copy constructor, which shares the cached configuration, then
 * attach the caller's comparable objects and context. Both create methods are synchronized, so
 * cache reads and writes do not interleave.
 */
package fr.bridavo.doalerter.core;

import fr.bridavo.doalerter.xml.DOXmlLoader;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Factory of {@link DataObjectAlerter} instances.
 *
 */
public class DataObjectAlerterFactory {

    private static DataObjectAlerterFactory instance;

    private Map dataObjectAlerterCache = new HashMap();

    /**
     * returns the single instance of the factory.
     * @return The single instance of the factory.
     */
    public static synchronized DataObjectAlerterFactory getInstance() {

        // Lazy creation is guarded by the synchronized static method, so concurrent first calls
        // still produce a single instance.
        if (instance == null) {

            instance = new DataObjectAlerterFactory();

        }

        return instance;

    }

    private DataObjectAlerterFactory() {
    }

    /**
     * Creates an alerter.
     * 
     * @param xmlFileName
     *            The XML file name
     * @param comparableObjects
     *            The list of comparable objects
     * @return an alerter
     */
    public synchronized DataObjectAlerter create(String xmlFileName, List comparableObjects, DataObjectContext context) {

        try {

            if (dataObjectAlerterCache.containsKey(xmlFileName)) {

                // Each call gets its own alerter so different callers' comparable objects and
                // context stay apart, while the parsed configuration is reused.
                DataObjectAlerter alerter = new DataObjectAlerter(
                        (DataObjectAlerter) dataObjectAlerterCache.get(xmlFileName));

                alerter.setComparableObjects(comparableObjects);

                alerter.setContext(context);

                return alerter;

            }

            DataObjectAlerter alerter = new DataObjectAlerter();

            DOXmlLoader xmlLoader = DOXmlLoader.load(xmlFileName);

            List comparators = xmlLoader.getComparators();

            List rules = xmlLoader.getRules();

            Map roles = xmlLoader.getRoles();

            alerter.initialize(comparators, rules, roles);

            alerter.setComparableObjects(comparableObjects);

            alerter.setNotifiers(xmlLoader.getNotifiers());

            alerter.setContext(context);

            // The cached alerter is also the one returned now, so it keeps this first caller's
            // comparable objects and context; copies replace both.
            dataObjectAlerterCache.put(xmlFileName, alerter);

            return alerter;

        } catch (SAXException e) {
            e.printStackTrace();
            // Parse and read failures are printed, then rethrown as the unchecked DOAException.
            throw new DOAException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new DOAException(e);
        }

    }

    public synchronized DataObjectAlerter create(InputSource input, List comparableObjects, DataObjectContext context) {

        try {

            // The cache key is the system id. An InputSource without one is never cached, since
            // nothing tells two such inputs apart.
            if (dataObjectAlerterCache.containsKey(input.getSystemId())) {

                DataObjectAlerter alerter = new DataObjectAlerter(
                        (DataObjectAlerter) dataObjectAlerterCache.get(input.getSystemId()));

                alerter.setComparableObjects(comparableObjects);

                alerter.setContext(context);

                return alerter;

            }

            DataObjectAlerter alerter = new DataObjectAlerter();

            DOXmlLoader xmlLoader = DOXmlLoader.load(input);

            List comparators = xmlLoader.getComparators();

            List rules = xmlLoader.getRules();

            Map roles = xmlLoader.getRoles();

            alerter.initialize(comparators, rules, roles);

            alerter.setComparableObjects(comparableObjects);

            alerter.setNotifiers(xmlLoader.getNotifiers());

            alerter.setContext(context);

            if (input.getSystemId() != null)
                dataObjectAlerterCache.put(input.getSystemId(), alerter);

            return alerter;

        } catch (SAXException e) {
            e.printStackTrace();
            throw new DOAException(e);
        } catch (IOException e) {
            e.printStackTrace();
            throw new DOAException(e);
        }

    }

}
