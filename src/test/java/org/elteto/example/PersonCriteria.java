package org.elteto.example;

import org.elteto.Criteria;

/**
 * The example's criteria: an optional prefix that the people's names start with.
 */
public class PersonCriteria implements Criteria {

	private final String namePrefix;

	/**
	 * Null or blank means no narrowing, so every person is listed.
	 */
	public PersonCriteria(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	public String getNamePrefix() {
		return namePrefix;
	}
}
