/*
 * Builds comparators and boolean tests that work on beans of any type by reading named properties
 * through MISBeanUtils. PropertyComparator orders two beans by one property value, with settings
 * for direction, where nulls go, treating a null as false next to a Boolean, and string
 * replacements. AggregateComparator chains comparators so that later ones only break ties, and
 * CaseComparator chooses a comparator by the first test that holds for both beans. PropertyTest
 * turns a Boolean property into such a test. The constructors are package-private, so code outside
 * the package creates these objects through the static factory methods at the end.
 */
package fr.bridavo.utils.bean;

import fr.bridavo.utils.MISBooleanUtils;
import fr.bridavo.utils.MISCheckUtils;
import fr.bridavo.utils.MISStringUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/** This class provides a factory for BeanComparators which compare beans by their properties.
 *
 * Usage example:
 *
 *      public static final BeanComparator VO_COMPARATOR_PROP1_ASC = BeanComparatorFactory.getPropertyComparator("prop1");
 *
 *      public static final BeanComparator VO_COMPARATOR_PROP2_DESC = BeanComparatorFactory.getPropertyComparator("prop2", false);
 *
 * Aggregator comparator example:
 *
 *   public static final BeanComparator VO_COMPARATOR_PROP1_PROP2 =
 *                     BeanComparatorFactory.getAggregateComparator(
 *                                BeanComparatorFactory.getPropertyComparator("prop1"),
 *                                BeanComparatorFactory.getPropertyComparator("prop2"));
 *
 *      beanList.sort(VO_COMPARATOR_PROP1_PROP2);
 *
 * To choose the comparator based on a Boolean property value:
 *
 *      CaseComparatorTest[] testAndComps =  {
 *      new CaseComparatorTest(
 *          BeanComparatorFactory.getPropertyComparator("prop2"),
 *          BeanComparatorFactory.getPropertyTest("flag")),
 *      new CaseComparatorTest(
 *          BeanComparatorFactory.getPropertyComparator("prop3"),
 *          BeanComparatorFactory.getPropertyTest("flag", true))
 *      };
 *      CaseComparator lookupComparator =
 *        BeanComparatorFactory.getCaseComparator(testAndComps);
 *
 *      beanList.sort(lookupComparator);
 *
 * That comparator can then be used as part of a aggregator comparator too.
 */
public class BeanComparatorFactory {

    /**
     * A predicate on a bean; CaseComparator uses it to decide which comparator applies.
     */
    public static interface BeanComparatorTest {
        boolean test(Object bean);
    }

    /** Comparator on beans of any type. */
    public static interface BeanComparator extends Comparator<Object> {
        @Override
        int compare(Object bean1, Object bean2);
    }

    /** Compares one property of 2 beans; non null property values must implement Comparable. */
    public static final class PropertyComparator implements BeanComparator
    {
        private static final Logger LOG = Logger.getLogger(PropertyComparator.class);

        public static final boolean ASCENDING_DEFAULT = true;
        public static final boolean NULL_IS_LOWEST_VALUE_DEFAULT = true;
        public static final boolean NULL_IS_FALSE_DEFAULT = true;

        private boolean ascending = ASCENDING_DEFAULT;
        private boolean nullIsLowestValue = NULL_IS_LOWEST_VALUE_DEFAULT;
        /**
         * When one value is null and the other is a Boolean, the null is compared as false instead
         * of going through the null ordering.
         */
        private boolean nullIsFalse = NULL_IS_FALSE_DEFAULT;
        /**
         * Even-length list of string pairs, or null for no replacement.
         */
        private String[] replaceStrs = null;

        private String propName = null;

        PropertyComparator(String propName) {
            this.propName = propName;
        }
        PropertyComparator(String propName, boolean ascending) {
            this.propName = propName;
            this.ascending = ascending;
        }
        PropertyComparator(String propName, boolean ascending, boolean nullIsLowestValue) {
            this.propName = propName;
            this.ascending = ascending;
            this.nullIsLowestValue = nullIsLowestValue;
        }
        PropertyComparator(String propName, boolean ascending, boolean nullIsLowestValue, boolean nullIsFalse) {
            this.propName = propName;
            this.ascending = ascending;
            this.nullIsLowestValue = nullIsLowestValue;
            this.nullIsFalse = nullIsFalse;
        }
        /** <code>replaceStrs</code> holds pairs of strings which are applied to String property values before they are compared,
         * e.g. to sort them in a non natural order. It must have an even number of elements.
          */
        PropertyComparator(String propName, boolean ascending, boolean nullIsLowestValue, boolean nullIsFalse, String[] replaceStrs) {
            this.propName = propName;
            this.ascending = ascending;
            this.nullIsLowestValue = nullIsLowestValue;
            this.nullIsFalse = nullIsFalse;
            // A null or empty array means no replacement; an odd length such as 3 is rejected
            // here, before the comparator exists.
            if (replaceStrs != null && replaceStrs.length > 0 && replaceStrs.length % 2 != 0) {
                throw new IllegalArgumentException("The replaceStrs array must have an even number of elements!");
            }
            this.replaceStrs = replaceStrs;
        }
        // whether null sorts before or after non null values is determined by nullIsLowestValue
        @Override
        public int compare(Object bean1, Object bean2) {
            Object prop1, prop2;
            try {
                // Any failure while reading the property becomes a RuntimeException, which ends
                // the sort that called this comparator.
                prop1 = MISBeanUtils.getValueForProperty(bean1, propName);
                prop2 = MISBeanUtils.getValueForProperty(bean2, propName);
            } catch (Exception e) {
                LOG.error("test: could not get getter for property=" + propName, e);
                throw new RuntimeException("Could not get getter for property=" + propName, e);
            }
            int result = 0;

            // if 1 is null, and nullIsFalse is true, and other value is boolean -> set null to false
            if (nullIsFalse) {
                // Example: prop1 null and prop2 TRUE makes prop1 false, and false.compareTo(true)
                // gives -1. When both are null, nothing changes and the null rule below gives 0.
                if (prop1 == null && prop2 != null && prop2 instanceof Boolean) {
                    prop1 = (Boolean)false;
                } else if (prop1 != null && prop2 == null && prop1 instanceof Boolean) {
                    prop2 = (Boolean)false;
                }
            }

            if(prop1 == null){
                if(prop2 == null){
                    result = 0;
                }else{
                    // With nullIsLowestValue true, null against "a" gives -1 (null first); with
                    // false it gives 1. Direction is applied afterwards.
                    result = this.nullIsLowestValue ? -1 : 1;
                }
            }else{
                if(prop2 == null){
                    result = this.nullIsLowestValue ? 1 : -1;
                }else{
                    // Replacements only run when both values are strings; other types are compared
                    // as read.
                    if (replaceStrs != null && replaceStrs.length > 0 && prop1 instanceof String && prop2 instanceof String) {
                        prop1 = MISStringUtils.replaceFirstInStr((String)prop1, replaceStrs);
                        prop2 = MISStringUtils.replaceFirstInStr((String)prop2, replaceStrs);
                    }
                    // Both values must be Comparable with each other, otherwise the cast or
                    // compareTo throws ClassCastException.
                    result = ((Comparable)prop1).compareTo(prop2);
                }
            }

            // The sign flip also covers the null results: a descending comparator with
            // nullIsLowestValue true puts nulls last.
            if(!this.ascending)
                result = -result;

            // The guard keeps both beans from being turned into strings unless debug logging is
            // on.
            if (LOG.isDebugEnabled()) {
                LOG.debug("compare: result=" + result + " for propName=" + propName + ", ascending=" + ascending + ", nullIsLowestValue=" + nullIsLowestValue + ", prop1=" + prop1 + ", prop2=" + prop2 + ", bean1=" + MISBeanUtils.beanToString(bean1) + ", bean2=" + MISBeanUtils.beanToString(bean2));
            }

            return result;
        }
    }

    public static final class AggregateComparator implements BeanComparator
    {
        /**
         * The list order is the priority order: the first comparator decides and later ones only
         * break ties.
         */
        List<BeanComparator> comps = new ArrayList<BeanComparator>();

        public void addComp(BeanComparator comp) {
            comps.add(comp);
        }

        AggregateComparator(){

        }

        AggregateComparator(BeanComparator... comps){
            for(BeanComparator voComparator : comps)
            {
                this.comps.add(voComparator);
            }
        }

        @Override
        public int compare(Object bean1, Object bean2) {
            MISCheckUtils.assertParam(comps, "comps");
            int result = 0;
            // The loop stops at the first non-zero result: if the first comparator gives 0 and the
            // second gives -1, the answer is -1 and any third comparator is not called.
            for(Iterator<BeanComparator> it=comps.iterator();(it.hasNext() && result == 0);){
                BeanComparator comp = it.next();
                result = comp.compare(bean1, bean2);
            }
            return result;
        }
    }

    public static class PropertyTest implements BeanComparatorTest {
        private static final Logger LOG = Logger.getLogger(PropertyTest.class);
        /**
         * When true, the test result is inverted, so a null or false property counts as true.
         */
        private boolean negate = false;
        private String propName = null;

        PropertyTest(String propName) {
            this.propName = propName;
        }
        PropertyTest(String propName, boolean negate) {
            this.propName = propName;
            this.negate = negate;
        }

        @Override
        public boolean test(Object bean) {
            Object prop;
            try {
                prop = MISBeanUtils.getValueForProperty(bean, propName);
            } catch (Exception e) {
                LOG.error("test: could not get getter for property=" + propName, e);
                throw new RuntimeException("Could not get getter for property=" + propName, e);
            }
            // A null property is accepted, but any non-Boolean value throws, so the property must
            // be declared Boolean.
            if (prop != null && !(prop instanceof Boolean)) {
                throw new RuntimeException("Type of property=" + propName + " is not Boolean!");
            }
            boolean result = MISBooleanUtils.booleanVal((Boolean)prop);
            if (negate) {
                result = !result;
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("test: result=" + result + " for propName=" + propName + ", prop=" + prop + ", bean=" + MISBeanUtils.beanToString(bean));
            }
            return result;
        }
    }

    /** Pairs a test with the comparator to use when the test holds. */
    public static class CaseComparatorTest {
        /**
         * The comparator must be set for any case whose test can hold, because compare calls it
         * directly; a null test counts as always true.
         */
        public BeanComparator comparator = null;
        public BeanComparatorTest test = null;

        public CaseComparatorTest(BeanComparator comparator, BeanComparatorTest test) {
            this.comparator = comparator;
            this.test = test;
        }
    }
    /** Uses the comparator of the first case whose test holds for the beans (a case without a test always holds).
     * Both beans must give the same test results, otherwise an IllegalArgumentException is thrown.
     * Returns 0 if no case holds.
     */
    public static final class CaseComparator implements BeanComparator
    {
        private static final Logger LOG = Logger.getLogger(CaseComparator.class);

        /**
         * Cases are tried in list order, and the first one whose test holds decides.
         */
        List<CaseComparatorTest> comps = new ArrayList<CaseComparatorTest>();

        /**
         * The arguments are test then comparator, the reverse of the CaseComparatorTest
         * constructor.
         */
        public void addComp(BeanComparatorTest test, BeanComparator comp) {
            comps.add(new CaseComparatorTest(comp, test));
        }

        CaseComparator(){

        }

        CaseComparator(CaseComparatorTest... caseComparatorTests){
            for(CaseComparatorTest caseComparatorTest : caseComparatorTests)
            {
                comps.add(caseComparatorTest);
            }
        }

        @Override
        public int compare(Object bean1, Object bean2) {
            MISCheckUtils.assertParam(comps, "comps");

            for(Iterator<CaseComparatorTest> it=comps.iterator();it.hasNext();){
                CaseComparatorTest comp = it.next();
                // The same test runs on both beans. Example: flag true on bean1 and false on bean2
                // makes the two results differ, and compare throws instead of choosing a case.
                boolean test1 = (comp.test == null ? true : comp.test.test(bean1));
                boolean test2 = (comp.test == null ? true : comp.test.test(bean2));
                if (test1 != test2) {
                    LOG.error("compare: objects to compare are not in identical state: bean1=" + MISBeanUtils.beanToString(bean1) + ", bean2=" + MISBeanUtils.beanToString(bean2));
                    throw new IllegalArgumentException("Objects to compare are not in identical state!");
                }
                // Later cases are not tested once one holds, so a case with a null test placed
                // first hides every case after it.
                if (test1) {
                    return comp.comparator.compare(bean1, bean2);
                }
            }
            // No case held, so the beans count as equal for this comparator.
            return 0;
        }
    }
    
    // === Factory methods ===
    public static PropertyComparator getPropertyComparator(String propName){
        // Each factory call returns a new instance, with every setting not passed left at the
        // PropertyComparator defaults.
        return new PropertyComparator(propName);
    }

    public static PropertyComparator getPropertyComparator(String propName, boolean ascending){
        return new PropertyComparator(propName, ascending);
    }

    public static PropertyComparator getPropertyComparator(String propName, boolean ascending, boolean nullIsLowestValue){
        return new PropertyComparator(propName, ascending, nullIsLowestValue);
    }

    public static PropertyComparator getPropertyComparator(String propName, boolean ascending, boolean nullIsLowestValue, boolean nullIsFalse){
        return new PropertyComparator(propName, ascending, nullIsLowestValue, nullIsFalse);
    }

    public static PropertyComparator getPropertyComparator(String propName, boolean ascending, boolean nullIsLowestValue, boolean nullIsFalse, String[] replaceStrs){
        return new PropertyComparator(propName, ascending, nullIsLowestValue, nullIsFalse, replaceStrs);
    }

    /**
     * An empty aggregate; add comparators with addComp before sorting, in priority order.
     */
    public static AggregateComparator getAggregateComparator(){
        return new AggregateComparator();
    }

    public static AggregateComparator getAggregateComparator(BeanComparator... comps){
        return new AggregateComparator(comps);
    }

    /**
     * An empty case comparator to be filled through addComp; cases added first are tried first.
     */
    public static CaseComparator getCaseComparator(){
        return new CaseComparator();
    }

    public static CaseComparator getCaseComparator(CaseComparatorTest... comps){
        return new CaseComparator(comps);
    }

    public static PropertyTest getPropertyTest(String propName){
        return new PropertyTest(propName);
    }

    /**
     * With negate true, the result is inverted after the Boolean property has been read.
     */
    public static PropertyTest getPropertyTest(String propName, boolean negate){
        return new PropertyTest(propName, negate);
    }

}
