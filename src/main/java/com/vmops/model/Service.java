package com.vmops.model;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

/**
 * An outside service the portal works with: a cloud, or an OSS system such as ticketing, whose
 * category names its connector type.
 */
@Entity
public class Service {

	/** The kinds of service. */
	public enum Type {
		OSS, CLOUD
	}

	@Id
	@GeneratedValue
	private Long id;

	private String name;

	/**
	 * Stored by name, so renaming a constant leaves stored rows unreadable, while reordering does
	 * no harm.
	 */
	@Enumerated(EnumType.STRING)
	private Type type;

	private String category;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}
}
