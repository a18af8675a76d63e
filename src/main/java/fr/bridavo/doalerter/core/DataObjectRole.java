/*
 * A recipient role named by an id, listing the notifier ids that reach it and the class names it
 * ignores. notifiedBy and isExcluded answer with exact string matches, and the id "*" marks the
 * role that stands for all roles.
 */
package fr.bridavo.doalerter.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DataObjectRole {

    private static final String WILDCARD_CHAR = "*";

    private String id;

    private List notifierRefs = new ArrayList();

    private List excludedClassNames = new ArrayList();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Two roles are equal when their ids are equal; a role whose id is unset throws
     * NullPointerException here.
     */
    public boolean equals(Object obj) {
        if (!(obj instanceof DataObjectRole)) {
            return false;
        }

        DataObjectRole dataObjectRole = (DataObjectRole) obj;
        return this.id.equals(dataObjectRole.getId());
    }

    public void addNotifierRef(String value) {
        this.notifierRefs.add(value);

    }

    public List getNotifierRefs() {
        return notifierRefs;
    }

    public void setNotifierRefs(List notifierRefs) {
        this.notifierRefs = notifierRefs;
    }

    public boolean notifiedBy(String notifierId) {
        // Exact, case-sensitive match against the refs added so far.
        return this.notifierRefs.contains(notifierId);
    }

    public boolean isAllRole() {
        return id.equals(DataObjectRole.WILDCARD_CHAR);
    }

    public void addExcludedClassName(String value) {
        this.excludedClassNames.add(value);
    }

    /**
     * Linear scan of the excluded names; a null className never matches.
     */
    public boolean isExcluded(String className) {

        Iterator iter = this.excludedClassNames.iterator();
        while (iter.hasNext()) {
            String excludedClassName = (String) iter.next();
            if (excludedClassName.equals(className)) {
                return true;
            }
        }

        return false;

    }

    public String toString() {
        // Each excluded name is followed by ", ", so id a with names X and Y prints [id=a,
        // ignores={X, Y, }].
        String toString = "[id=" + this.id + ", ignores={";

        Iterator iter = this.excludedClassNames.iterator();
        while (iter.hasNext()) {
            String className = (String) iter.next();
            toString += className + ", ";
        }

        toString += "}]";

        return toString;

    }
}
