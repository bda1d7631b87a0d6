package com.vmops.persistence;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The {@link GenericDAO} on the current Hibernate session, with helpers for the queries of the
 * DAOs that extend it.
 *
 * @param <T> the entity type
 */
public abstract class HibernateGenericDAO<T> implements GenericDAO<T> {

	private final Class<T> type;

	@Autowired
	private SessionFactory sessionFactory;

	protected HibernateGenericDAO(Class<T> type) {
		this.type = type;
	}

	protected Session getSession() {
		return sessionFactory.getCurrentSession();
	}

	/**
	 * @param hql a query whose parameters are named
	 * @return the query, returning entities of this DAO's type
	 */
	protected Query<T> query(String hql) {
		return getSession().createQuery(hql, type);
	}

	/**
	 * @return the one entity whose property has the value, or null
	 */
	protected T findBy(String property, Object value) {
		// The property name becomes part of the query text, so it must be a mapped property. Only
		// the value is bound. More than one match throws.
		return query("from " + type.getName() + " e where e." + property + " = :value")
				.setParameter("value", value).uniqueResult();
	}

	/**
	 * Lists one page of the query's results.
	 *
	 * @param page the page, counting from 1
	 * @param perPage rows per page; 0 lists all rows
	 */
	protected static <R> List<R> list(Query<R> query, int page, int perPage) {
		// perPage of 0 or below leaves the query unpaged, returning every row.
		if (perPage > 0) {
			// Pages count from 1, and page 0 or below is read as page 1. For example, page 3 with
			// 20 per page skips 40 rows.
			query.setFirstResult(Math.max(page - 1, 0) * perPage);
			query.setMaxResults(perPage);
		}
		return query.list();
	}

	@Override
	public T find(Long id) {
		return getSession().get(type, id);
	}

	@Override
	public T find(String id) {
		// Text that is not a number throws NumberFormatException.
		return find(Long.valueOf(id));
	}

	@Override
	public T save(T entity) {
		return merge(entity);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T merge(T entity) {
		// The returned instance is the one attached to the session. Later changes to a detached
		// argument are not stored.
		return (T) getSession().merge(entity);
	}

	@Override
	public void clear() {
		// Flushing before clearing writes pending changes that clear would otherwise drop.
		getSession().flush();
		getSession().clear();
	}
}
