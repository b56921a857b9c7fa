package org.elteto.example;

/**
 * The example's mapped entity: a row of the PEOPLE table.
 */
public class Person {

	/**
	 * Plain bean: the criteria query reaches these properties by name, as in Order.asc("name").
	 */
	private Long id;

	private String name;

	private String city;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
