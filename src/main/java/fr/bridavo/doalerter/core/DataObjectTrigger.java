/*
 * Base for the triggers that decide whether a rule fires; subclasses supply testTrigger over
 * results grouped by class name, and setValue. match tests one comparison result against the
 * configured kind, property and value, and does not check className.
 */
package fr.bridavo.doalerter.core;

import java.util.Map;

public abstract class DataObjectTrigger {

	protected String className;
	protected String property;
	protected Object value;
	protected String kind;

	public abstract boolean testTrigger(Map results);

	public boolean match(ComparatorResult result) {

		// A kind of "*" matches any kind; kind must be non-null.
		boolean isSameKind = this.kind.equals(result.getKind())
				|| this.kind.equals("*");
		// The property is compared exactly, with no wildcard.
		boolean isSameProperty = this.property.equals(result.getProperty());

		// A value of "*" matches anything; otherwise it must equal the old or the new value, so a
		// trigger on 5 matches a change from 5 to 6 and one from 6 to 5.
		boolean isSameValue = this.value.equals("*");
		isSameValue = isSameValue || ((result.getOldValue() != null) && this.value.equals(result.getOldValue()));

		isSameValue = isSameValue || ((result.getNewValue() != null) && this.value.equals(result.getNewValue()));

		return isSameKind && isSameProperty && isSameValue;

	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public Object getValue() {
		return value;
	}

	public abstract void setValue(Object value);

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String toString() {
		return "Trigger(" + this.className + ", " + this.property + ", " + this.value + ", " + this.kind + ")";
	}
}
