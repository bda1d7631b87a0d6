package com.vmops.persistence;

/**
 * Finds and stores entities of one type.
 *
 * @param <T> the entity type
 */
public interface GenericDAO<T> {

	/**
	 * @return the entity with that id, or null
	 */
	T find(Long id);

	/**
	 * @param id the id as text
	 * @return the entity with that id, or null
	 */
	T find(String id);

	/**
	 * Stores the entity by merging it.
	 *
	 * @return the stored instance, which need not be the argument
	 */
	T save(T entity);

	/**
	 * Merges the entity's state into the stored instance, storing a new one if it has no id.
	 *
	 * @return the stored instance
	 */
	T merge(T entity);

	/**
	 * Writes pending changes to the database, then forgets every loaded instance.
	 */
	void clear();
}
