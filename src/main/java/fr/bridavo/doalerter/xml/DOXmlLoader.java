/*
 * Builds comparators, notifiers, roles and rules from an XML document and keeps them in four
 * collections that the getters expose. load parses the source with the JDK DOM parser, then calls
 * read. read walks the whole document four times by tag name, in a fixed order: comparators,
 * notifiers, roles, then rules. Rules come last because each one resolves its role attribute
 * against the roles map filled by the pass before it. Attributes are applied by setProperties
 * through String-accepting setters found by reflection, child texts come from texts, and notifier
 * maps are reached through getMap, while load turns every other failure into a SAXException.
 */
package fr.bridavo.doalerter.xml;

import fr.bridavo.doalerter.core.DataObjectComparator;
import fr.bridavo.doalerter.core.DataObjectNotifier;
import fr.bridavo.doalerter.core.DataObjectRole;
import fr.bridavo.doalerter.core.DataObjectRule;
import fr.bridavo.doalerter.core.DataObjectTrigger;
import fr.bridavo.utils.bean.MISBeanUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Loads the configuration of a DataObjectAlerter from XML:
 * <pre>
 * &lt;alerter&gt;
 *   &lt;comparators&gt;&lt;comparator id="" className="FQN"&gt;&lt;property&gt;p&lt;/property&gt;&lt;emptyOrNullProperty&gt;p&lt;/emptyOrNullProperty&gt;&lt;/comparator&gt;&lt;/comparators&gt;
 *   &lt;notifiers&gt;&lt;notifier id="" class="FQN" messageBundle="" createPatternKey="" updatePatternKey="" deletePatternKey="" template=""&gt;
 *       &lt;messageForClass className="" key=""/&gt;&lt;titleForClass className="" key=""/&gt;
 *       &lt;headerForProperty className="" property="" key=""/&gt;&lt;specificMailHeader role="" key=""/&gt;&lt;/notifier&gt;&lt;/notifiers&gt;
 *   &lt;roles&gt;&lt;role id=""&gt;&lt;notifierRef&gt;id&lt;/notifierRef&gt;&lt;excludedClassName&gt;FQN&lt;/excludedClassName&gt;&lt;/role&gt;&lt;/roles&gt;
 *   &lt;rules&gt;&lt;rule id="" role="roleId"&gt;&lt;trigger class="FQN" className="FQN" property="" value="" kind="create|update|delete|*"/&gt;&lt;/rule&gt;&lt;/rules&gt;
 * &lt;/alerter&gt;
 * </pre>
 * Each attribute but class sets the bean property of the same name. Triggers and
 * notifiers are created by class name.
 */
public class DOXmlLoader {

    /**
     * Comparators in document order, one per comparator element.
     */
    private List comparators = new ArrayList();

    /**
     * Rules in document order, each already bound to its role object.
     */
    private List rules = new ArrayList();

    /**
     * Roles keyed by their id attribute; a later role with the same id replaces the earlier one,
     * so rules read afterwards only see the later one.
     */
    private Map roles = new HashMap();

    /**
     * Notifier instances in document order, each of the class its class attribute names.
     */
    private List notifiers = new ArrayList();

    /**
     * Loads an XML file.
     * @param xmlFileName the file's path or URI
     */
    public static DOXmlLoader load(String xmlFileName) throws SAXException, IOException {
        // The string becomes the source's system identifier, so the parser resolves it as a URI.
        return load(new InputSource(xmlFileName));
    }

    /**
     * Loads an XML source.
     * @throws SAXException when the document is malformed, a class cannot be created or a rule names an unknown role
     */
    public static DOXmlLoader load(InputSource input) throws SAXException, IOException {
        Element root;
        try {
            // The default factory is not namespace aware, so the tag names searched below are
            // matched as written in the document.
            root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input).getDocumentElement();
        } catch (ParserConfigurationException e) {
            // Wrapped so that callers only have to handle SAXException and IOException.
            throw new SAXException(e);
        }
        DOXmlLoader loader = new DOXmlLoader();
        // The loader is returned only after read completes; on any failure the partly filled
        // loader is dropped.
        try {
            loader.read(root);
        } catch (SAXException e) {
            // Rethrown as is, so that messages such as an unknown role or a missing property reach
            // the caller unwrapped.
            throw e;
        } catch (Exception e) {
            // Reflection failures, such as a class that cannot be found, instantiated or cast, and
            // any other exception from read, are wrapped in a SAXException.
            throw new SAXException(e);
        }
        return loader;
    }

    private void read(Element root) throws Exception {
        // getElementsByTagName searches every descendant of the root, so comparator elements count
        // wherever they sit, not only inside comparators.
        NodeList list = root.getElementsByTagName("comparator");
        for (int i = 0; i < list.getLength(); i++) {
            Element element = (Element) list.item(i);
            DataObjectComparator comparator = new DataObjectComparator();
            // The id and className attributes, like any other, each need a String-accepting setter
            // on DataObjectComparator, or the whole load fails.
            setProperties(comparator, element);
            // Property names are trimmed and added in document order.
            for (Iterator it = texts(element, "property").iterator(); it.hasNext();) {
                comparator.addProperty((String) it.next());
            }
            for (Iterator it = texts(element, "emptyOrNullProperty").iterator(); it.hasNext();) {
                comparator.addEmptyOrNullProperty((String) it.next());
            }
            comparators.add(comparator);
        }

        list = root.getElementsByTagName("notifier");
        for (int i = 0; i < list.getLength(); i++) {
            Element element = (Element) list.item(i);
            // The named class needs a public no-argument constructor and must be a
            // DataObjectNotifier; otherwise the reflection or cast error aborts the load.
            DataObjectNotifier notifier = (DataObjectNotifier) Class.forName(element.getAttribute("class")).newInstance();
            // Every attribute except class, such as messageBundle or template, goes through a
            // setter of the same name.
            setProperties(notifier, element);
            NodeList children = element.getElementsByTagName("messageForClass");
            for (int j = 0; j < children.getLength(); j++) {
                Element child = (Element) children.item(j);
                notifier.addMessageForClass(child.getAttribute("className"), child.getAttribute("key"));
            }
            children = element.getElementsByTagName("titleForClass");
            for (int j = 0; j < children.getLength(); j++) {
                Element child = (Element) children.item(j);
                notifier.addTitleForClass(child.getAttribute("className"), child.getAttribute("key"));
            }
            children = element.getElementsByTagName("headerForProperty");
            for (int j = 0; j < children.getLength(); j++) {
                Element child = (Element) children.item(j);
                // The key joins the class name and the property with a dot: className a.B and
                // property name give a.B.name. The entry goes into the map the public getter
                // returns, which is looked up again for each child.
                getMap(notifier, "getHeadersForProperties").put(
                        child.getAttribute("className") + "." + child.getAttribute("property"), child.getAttribute("key"));
            }
            children = element.getElementsByTagName("specificMailHeader");
            for (int j = 0; j < children.getLength(); j++) {
                Element child = (Element) children.item(j);
                // Keyed by the role attribute, with the key attribute as the value.
                getMap(notifier, "getSpecificMailHeaders").put(child.getAttribute("role"), child.getAttribute("key"));
            }
            notifiers.add(notifier);
        }

        // Roles are read before rules because each rule resolves its role attribute against this
        // map.
        list = root.getElementsByTagName("role");
        for (int i = 0; i < list.getLength(); i++) {
            Element element = (Element) list.item(i);
            DataObjectRole role = new DataObjectRole();
            // Only id is read; other attributes of a role element are ignored, unlike those of
            // comparators and notifiers.
            role.setId(element.getAttribute("id"));
            for (Iterator it = texts(element, "notifierRef").iterator(); it.hasNext();) {
                role.addNotifierRef((String) it.next());
            }
            for (Iterator it = texts(element, "excludedClassName").iterator(); it.hasNext();) {
                role.addExcludedClassName((String) it.next());
            }
            roles.put(role.getId(), role);
        }

        list = root.getElementsByTagName("rule");
        for (int i = 0; i < list.getLength(); i++) {
            Element element = (Element) list.item(i);
            DataObjectRule rule = new DataObjectRule();
            rule.setId(element.getAttribute("id"));
            // Looked up by the role attribute's text, so a rule's role must be declared by a role
            // element somewhere in the document.
            DataObjectRole role = (DataObjectRole) roles.get(element.getAttribute("role"));
            if (role == null) {
                // Thrown as a SAXException, so load passes it on without wrapping it.
                throw new SAXException("Rule " + rule.getId() + ": unknown role " + element.getAttribute("role"));
            }
            rule.setRole(role);
            NodeList children = element.getElementsByTagName("trigger");
            for (int j = 0; j < children.getLength(); j++) {
                Element child = (Element) children.item(j);
                // Each trigger is created from its class attribute; then className, property,
                // value and kind go through setters, and triggers are added in document order.
                DataObjectTrigger trigger = (DataObjectTrigger) Class.forName(child.getAttribute("class")).newInstance();
                setProperties(trigger, child);
                rule.add(trigger);
            }
            rules.add(rule);
        }
    }

    /**
     * Calls, for each attribute but class, the one-argument setter of the same name that takes a String.
     */
    private static void setProperties(Object bean, Element element) throws Exception {
        NamedNodeMap attributes = element.getAttributes();
        // getMethods lists public methods only, inherited ones included, so a setter that is not
        // public is never found.
        Method[] methods = bean.getClass().getMethods();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            String name = attribute.getName();
            // The class attribute names the type to instantiate, not a property.
            if (name.equals("class")) {
                continue;
            }
            String setter = MISBeanUtils.getSetterMethodForProperty(name);
            Method method = null;
            // The loop stops at the first match; isAssignableFrom accepts a parameter of type
            // String or of a supertype such as Object or CharSequence.
            for (int j = 0; j < methods.length && method == null; j++) {
                if (methods[j].getName().equals(setter) && methods[j].getParameterTypes().length == 1
                        && methods[j].getParameterTypes()[0].isAssignableFrom(String.class)) {
                    method = methods[j];
                }
            }
            if (method == null) {
                // An attribute without a setter fails the load instead of being skipped, so a
                // misspelt attribute is reported.
                throw new SAXException("No property " + name + " in " + bean.getClass().getName());
            }
            // The raw attribute value is passed untrimmed; any conversion to another type is up to
            // the setter.
            method.invoke(bean, attribute.getValue());
        }
    }

    /**
     * The trimmed texts of the element's descendants with that tag name, in document order.
     */
    private static List texts(Element element, String tagName) {
        List texts = new ArrayList();
        // Matches descendants at any depth, and getTextContent joins all nested text, so each
        // entry is the element's full text.
        NodeList children = element.getElementsByTagName(tagName);
        for (int i = 0; i < children.getLength(); i++) {
            texts.add(children.item(i).getTextContent().trim());
        }
        return texts;
    }

    private static Map getMap(Object bean, String getter) throws Exception {
        // getMethod finds a public no-argument method; a result that is not a Map fails the cast.
        return (Map) bean.getClass().getMethod(getter).invoke(bean);
    }

    /**
     * The getters return the loader's own collections, not copies.
     */
    public List getComparators() {
        return comparators;
    }

    public List getRules() {
        return rules;
    }

    public Map getRoles() {
        return roles;
    }

    public List getNotifiers() {
        return notifiers;
    }
}
