package fr.bridavo.doalerter.core;

import java.util.Comparator;

/**
 * Implements Comparator for ComparableObjects
 */
public class ComparableObjectComparator implements Comparator {

    /**
     * Compare 2 objects based on their indexes
     * @param o1
     * @param o2
     * @return compare 2 objects based on their indexes. Both objects are instances of ComparableObject
     */
    @Override
    public int compare(Object o1, Object o2) {
        ComparableObject comparableObject1 = (ComparableObject)o1;
        ComparableObject comparableObject2 = (ComparableObject)o2;
        int index1 = comparableObject1.getIndex();
        int index2 = comparableObject2.getIndex();
        // Ascending by index. A three-way test avoids the overflow that subtracting indexes could
        // cause near the int limits.
        return index1 < index2 ? -1 : index1 == index2 ? 0 : 1;
    }

}
