/*
 * Runs one round of change detection and notification. initialize or the copy constructor supplies
 * comparators and property lists keyed by class name, plus rules, roles and notifiers, and
 * setComparableObjects supplies the old/new pairs. execute runs the matching comparators over each
 * pair into one flat list of ComparatorResult and hands that list to each rule in order. For each
 * triggered rule it calls the notifiers of the rule's role. The maps and lists are held by
 * reference, so alerters built from one another share them.
 */
package fr.bridavo.doalerter.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This class is the entry object for computing and notifying.<br>
 * On execution, it iterates through all {@link ComparableObject} instances. Each is compared with an instance of
 * {@link fr.bridavo.doalerter.core.DataObjectComparator} that is responsible for the specific
 * couple of {@link ComparableObject} candidates. 
 *
 */
public class DataObjectAlerter {
    
    private static Logger LOG = Logger.getLogger(DataObjectAlerter.class);
    
    /**
     * Maps a class name to its comparators, in order of first appearance; execute looks pairs up
     * by the name ComparableObject.getClassName reports.
     */
    private Map comparatorsMap = new LinkedHashMap();
    
    private List comparableObjects = new ArrayList();
    
    /**
     * Maps a class name to the property list handed to notifiers, with one entry per class.
     */
    private Map propertiesMap = new LinkedHashMap();
    
    private List rules = new ArrayList();
    
    /**
     * Values are DataObjectRole instances; only the values are read, and only when an all-role
     * rule fires.
     */
    private Map roles = new HashMap();
    
    private List notifiers = new ArrayList();
    
    private DataObjectContext context;
        
    /**
     * Constructor
     */
    public DataObjectAlerter() {
        
    }
    /**
     * Constructor with copy from an Alerter
     * @param alerter
     */
    public DataObjectAlerter(DataObjectAlerter alerter) {
        
        // These assignments share the source's maps and lists rather than copying them. The
        // comparable objects start as a fresh empty list and the context as null, so callers set
        // both before execute.
        this.comparatorsMap = alerter.getComparatorsMap();
        this.propertiesMap = alerter.getPropertiesMap();
        this.rules = alerter.getRules();
        this.roles = alerter.getRoles();
        this.notifiers = alerter.getNotifiers();
        
    }
    
    /**
     * Initializes the instance with the lists as passed as parameters. 
     * @param comparators 
     * @param rulesList
     * @param rolesMap
     */
    public void initialize(List comparators, List rulesList, Map rolesMap) {
        
        comparatorsMap = new LinkedHashMap();
        Iterator iter = comparators.iterator();
        while (iter.hasNext()) {
            DataObjectComparator comparator = (DataObjectComparator)iter.next();
            String className = comparator.getClassName();
            // Comparators of the same class accumulate: with A and C for class X and B for class
            // Y, the map becomes X=[A, C], Y=[B].
            if (!comparatorsMap.containsKey(className)) {
                comparatorsMap.put(className, new ArrayList());
            }
            List list = (List)comparatorsMap.get(className);
            list.add(comparator);
        }
        
        rules = rulesList;
        
        roles = rolesMap;
        
        propertiesMap = new LinkedHashMap();
        iter = comparators.iterator();
        while (iter.hasNext()) {
            DataObjectComparator comparator = (DataObjectComparator)iter.next();
            String className = comparator.getClassName();
            // A later comparator of the same class replaces the earlier entry but keeps its place,
            // so in the example above X maps to C's properties.
            propertiesMap.put(className, comparator.getProperties());
        }

                
    }
    
    /**
     * Execute all comparisons. It then:<br> 
     * <UL>
     * <LI> iterates through all candidates, and compares them individually
     * <LI> evaluates all declared rules in XML, for comparison triggers
     * <LI> sends notifications
     * </UL> 
     */
    public void execute() {
                
        List comparatorResults = new ArrayList();
        
        if (LOG.isDebugEnabled()) {
            LOG.debug("Starting comparisons");
        }
        
        int index = 0;
        Iterator iter = comparableObjects.iterator();
        while (iter.hasNext()) {
            ComparableObject comparableObject = (ComparableObject)iter.next();
            // The index records the pair's position in comparableObjects, which
            // ComparableObjectComparator uses to sort pairs back into this order.
            comparableObject.setIndex(index);
            // Every pair's class must have at least one comparator registered, since the returned
            // list is iterated without a null check.
            List comparators = (List)comparatorsMap.get(comparableObject.getClassName());
            Iterator iterator = comparators.iterator();
            while (iterator.hasNext()) {
                DataObjectComparator comparator = (DataObjectComparator)iterator.next();
                // The comparator keeps the pair as state, so it must be set before compare; one
                // comparator is reused for every pair of its class.
                comparator.setComparableObject(comparableObject);
                List compare = comparator.compare();
                if (LOG.isDebugEnabled()) {
                    LOG.debug("execute: Comparison results=" + compare);
                }
                comparatorResults.addAll(compare);    
            }
            
            index++;
            
        }
        
        List triggeredRoles = new ArrayList();
                
        iter = rules.iterator();
        while (iter.hasNext()) {
            
            DataObjectRule rule = (DataObjectRule)iter.next();
                    
            DataObjectRole role = rule.getRole();
            
            // Every rule sees the complete result list from all pairs, not only the results for
            // its own class.
            boolean trigger = rule.trigger(comparatorResults);
            
            // A triggered rule whose role is the all role notifies every concrete role each
            // notifier serves, then ends execute, so later rules are not evaluated. Roles already
            // notified by earlier rules in this run are notified again here.
            if (trigger && role.isAllRole()) {
                
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Rule is triggerd, notifying now");
                }
                Iterator iterator = notifiers.iterator();
                while (iterator.hasNext()) {
                    DataObjectNotifier notifier = (DataObjectNotifier)iterator.next();
                    
                    Collection allRoles = roles.values();
                    
                    Iterator rolesIterator = allRoles.iterator();
                    
                    while (rolesIterator.hasNext()) {
                        
                        DataObjectRole notifiedRole = (DataObjectRole)rolesIterator.next();
                        
                        if (!notifiedRole.isAllRole() && notifiedRole.notifiedBy(notifier.getId())) {
                            
                            notifier.execute(comparatorResults, this, notifiedRole, propertiesMap);
                            
                        }
                        
                    }
                    
                    
                    
                    
                }
                
                return; // this break the loop !!
                
            }
            
            // triggeredRoles limits each role to one round of notifications per execute, even when
            // several of its rules fire. ArrayList.contains makes this depend on DataObjectRole's
            // equals.
            if (trigger && !triggeredRoles.contains(role)) {
                
                triggeredRoles.add(role);
                
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Rule is triggerd, notifying now");
                }
                Iterator iterator = notifiers.iterator();
                while (iterator.hasNext()) {
                    DataObjectNotifier notifier = (DataObjectNotifier)iterator.next();
                    if (role.notifiedBy(notifier.getId())) {
                        notifier.execute(comparatorResults, this, role, propertiesMap);
                    }
                                    
                }
                
            }
            
            
            
        }
        
        
        

    }
        

    /**
     * @return Returns the comparableObjects.
     */
    public List getComparableObjects() {
        return comparableObjects;
    }
    /**
     * @param comparableObjects The comparableObjects to set.
     */
    public void setComparableObjects(List comparableObjects) {
        this.comparableObjects = comparableObjects;
    }
    
    
    /**
     * @return Returns the comparatorsMap.
     */
    public Map getComparatorsMap() {
        return comparatorsMap;
    }
    /**
     * @param comparatorsMap The comparatorsMap to set.
     */
    public void setComparatorsMap(LinkedHashMap comparatorsMap) {
        this.comparatorsMap = comparatorsMap;
    }
    

    public Map getRoles() {
        return roles;
    }
    public void setRoles(Map roles) {
        this.roles = roles;
    }
    public void setRules(List rules) {
        this.rules = rules;
    }
    public List getRules() {
        return rules;
    }
    public List getNotifiers() {
        return notifiers;
    }
    public void setNotifiers(List notifiers) {
        this.notifiers = notifiers;
    }
    public DataObjectContext getContext() {
        return context;
    }
    public void setContext(DataObjectContext context) {
        this.context = context;
    }
    /**
     * @return Returns the propertiesMap.
     */
    public Map getPropertiesMap() {
        return propertiesMap;
    }
    /**
     * @param propertiesMap The propertiesMap to set.
     */
    public void setPropertiesMap(LinkedHashMap propertiesMap) {
        this.propertiesMap = propertiesMap;
    }

}
