/*
 * Exercises MISBeanUtils property paths (nested, list-indexed, map-keyed and array-indexed),
 * setting, deep copying, equality and dumping, then BeanComparatorFactory's property, aggregate
 * and case comparators and property tests. Person and Scores are plain JavaBeans with public
 * no-argument constructors and getter and setter pairs, the form reflective property access works
 * through. Person.toString returns the name alone, so a sorted list can be checked against a
 * string such as "[b, c, a, d]".
 */
package fr.bridavo.utils.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class MISBeanUtilsTest {

    /**
     * One bean holds each kind of path target: a nested bean, a List, a Map and an array.
     */
    public static class Person {
        private String name;
        private Integer age;
        private Boolean active;
        private Person boss;
        /**
         * Created eagerly so the test can add friends and tags without calling a setter first.
         */
        private List friends = new ArrayList();
        private Map tags = new HashMap();
        private String[] phones;
        public Person() {}
        Person(String name, Integer age, Boolean active) { this.name = name; this.age = age; this.active = active; }
        public String getName() { return name; }
        public void setName(String name) { this.name = name; }
        public Integer getAge() { return age; }
        public void setAge(Integer age) { this.age = age; }
        public Boolean getActive() { return active; }
        public void setActive(Boolean active) { this.active = active; }
        public Person getBoss() { return boss; }
        public void setBoss(Person boss) { this.boss = boss; }
        public List getFriends() { return friends; }
        public void setFriends(List friends) { this.friends = friends; }
        public Map getTags() { return tags; }
        public void setTags(Map tags) { this.tags = tags; }
        public String[] getPhones() { return phones; }
        public void setPhones(String[] phones) { this.phones = phones; }
        public String toString() { return name; }
    }

    /**
     * A primitive int array, to show that equality compares array contents.
     */
    public static class Scores {
        private int[] values;
        public int[] getValues() { return values; }
        public void setValues(int[] values) { this.values = values; }
    }

    @Test
    public void pathsSetCopyCompareAndDump() throws Exception {
        Person ann = new Person("Ann", 40, Boolean.TRUE);
        Person bob = new Person("Bob <b>", 30, null);
        bob.setBoss(ann);
        bob.getFriends().add(new Person("Carl", 20, null));
        bob.getFriends().add(ann);
        bob.getTags().put("team", "red");
        bob.setPhones(new String[] {"111", "222"});

        // "boss.name" walks a nested bean, "friends[1].age" the second list element (40),
        // "tags['team']" a map key and "phones[1]" an array element.
        assertEquals("Ann", MISBeanUtils.getValueForProperty(bob, "boss.name"));
        assertEquals(40, MISBeanUtils.getValueForProperty(bob, "friends[1].age"));
        assertEquals("red", MISBeanUtils.getValueForProperty(bob, "tags['team']"));
        assertEquals("222", MISBeanUtils.getValueForProperty(bob, "phones[1]"));
        // With true, the null boss of this bean gives null instead of failing the path.
        assertNull(MISBeanUtils.getValueForProperty(ann, "boss.name", true));
        // The names are split on ",", their values joined with " / ", and true escapes HTML, so
        // "Bob <b>" shows as "Bob &lt;b&gt;".
        assertEquals("Bob &lt;b&gt; / Ann", MISBeanUtils.getStrValueForProperties(bob, "name,boss.name", ",", " / ", true));

        MISBeanUtils.setProperty(bob, "age", 31);
        assertEquals(Integer.valueOf(31), bob.getAge());

        Person copy = new Person();
        MISBeanUtils.copyBeanProperties(bob, copy, true);
        assertEquals("Bob <b>", copy.getName());
        assertNotSame(bob.getPhones(), copy.getPhones());
        assertNotSame(bob.getFriends(), copy.getFriends());
        // ArrayList.equals compares elements, and the copied list holds the same Person objects,
        // so it is equal.
        assertEquals(bob.getFriends(), copy.getFriends());
        // Equality is by property values: identical after the copy, different once age changes to
        // 32.
        assertTrue(MISBeanUtils.areBeansEqual(bob, copy));
        copy.setAge(32);
        assertFalse(MISBeanUtils.areBeansEqual(bob, copy));
        Scores first = new Scores();
        first.setValues(new int[] {1, 2});
        Scores second = new Scores();
        second.setValues(new int[] {1, 2});
        // Two distinct arrays with contents {1, 2} count as equal; changing one element breaks
        // equality.
        assertTrue(MISBeanUtils.areBeansEqual(first, second));
        second.getValues()[1] = 3;
        assertFalse(MISBeanUtils.areBeansEqual(first, second));
        assertTrue(MISBeanUtils.beanToString(ann).contains("Ann"));
    }

    @Test
    public void badPathsFail() throws Exception {
        Person bob = new Person("Bob", 30, null);
        try {
            // A path indexing the plain String property "name" fails with
            // IllegalArgumentException.
            MISBeanUtils.getValueForProperty(bob, "name[0]");
            org.junit.Assert.fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Cannot access collection propery name[0]", e.getMessage());
        }
        try {
            // A path naming no getter fails with NoSuchMethodException.
            MISBeanUtils.getValueForProperty(bob, "unknown");
            org.junit.Assert.fail();
        } catch (NoSuchMethodException e) {
            // expected
        }
    }

    @Test
    public void comparatorsSortByPropertiesAndNulls() {
        Person a = new Person("a", 30, Boolean.TRUE);
        Person b = new Person("b", null, Boolean.FALSE);
        Person c = new Person("c", 20, null);
        Person d = new Person("d", 30, Boolean.FALSE);
        List list = new ArrayList(Arrays.asList(new Person[] {a, b, c, d}));

        // Ascending by age with null first: b (null), c (20), then a and d (both 30) in their
        // prior order, as Collections.sort is stable.
        Collections.sort(list, BeanComparatorFactory.getPropertyComparator("age"));
        assertEquals("[b, c, a, d]", list.toString());
        // With false each key sorts descending and null goes last: d and a (age 30, name
        // descending), c (20), then b (null).
        Collections.sort(list, BeanComparatorFactory.getAggregateComparator(
                BeanComparatorFactory.getPropertyComparator("age", false),
                BeanComparatorFactory.getPropertyComparator("name", false)));
        assertEquals("[d, a, c, b]", list.toString());
        // A null Boolean counts as false.
        Collections.sort(list, BeanComparatorFactory.getAggregateComparator(
                BeanComparatorFactory.getPropertyComparator("active"),
                BeanComparatorFactory.getPropertyComparator("name")));
        // Active ascending with the null of c as false: the false group b, c, d by name, then a
        // (true).
        assertEquals("[b, c, d, a]", list.toString());
        // With these three flags and the list {"b", "z"}, the listed name b sorts after the
        // unlisted a, c and d.
        Collections.sort(list, BeanComparatorFactory.getPropertyComparator("name", true, true, true, new String[] {"b", "z"}));
        assertEquals("[a, c, d, b]", list.toString());
        // The case comparator applies name descending only when both objects give the same result
        // for the "active" test.
        BeanComparatorFactory.CaseComparator byCase = BeanComparatorFactory.getCaseComparator(
                new BeanComparatorFactory.CaseComparatorTest(BeanComparatorFactory.getPropertyComparator("name", false),
                        BeanComparatorFactory.getPropertyTest("active")));
        // Both active: name descending puts a after b, so the result is positive.
        assertTrue(byCase.compare(a, new Person("b", null, Boolean.TRUE)) > 0);
        // b (false) and c (null) both fail the test, so the comparison gives 0.
        assertEquals(0, byCase.compare(b, c));
        try {
            // a passes the test and b fails it, so the comparator refuses to order them.
            byCase.compare(a, b);
            org.junit.Assert.fail();
        } catch (IllegalArgumentException e) {
            assertEquals("Objects to compare are not in identical state!", e.getMessage());
        }
        // With true, the test passes for c, whose active is null.
        assertTrue(BeanComparatorFactory.getPropertyTest("active", true).test(c));
    }
}
