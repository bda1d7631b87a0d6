package persistence;

import com.vmops.persistence.GenericDAO;

import common.ServiceTestsBase;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Assert;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Runs one entity type through its DAO: create, store, read back and check; update, store, read
 * back and check; and a copy equals the stored entity. Subclasses build, copy, update and check
 * the entity, keeping the expected values in {@link #closure}.
 *
 * @param <T> the entity type
 */
public abstract class DAOTestBase<T> extends ServiceTestsBase {

	/**
	 * JUnit 4 makes a new instance for each test method, so every test starts with an empty map.
	 * Within a test, the update steps overwrite the created values.
	 */
	protected final Map<String, Object> closure = new HashMap<String, Object>();

	private GenericDAO<T> dao;

	@Autowired
	private SessionFactory sessionFactory;

	/**
	 * Must be called before any test runs, because every test uses dao.
	 */
	protected void setDao(GenericDAO<T> dao) {
		this.dao = dao;
	}

	protected abstract T createEntity() throws Exception;

	protected abstract T copyEntity(T entity) throws Exception;

	protected abstract void validate(T entity) throws Exception;

	protected abstract void updateEntity(T entity) throws Exception;

	protected abstract void validateUpdate(T entity) throws Exception;

	@Test
	public void testCreate() throws Exception {
		validate(readBack(dao.save(createEntity())));
	}

	@Test
	public void testUpdate() throws Exception {
		T entity = dao.save(createEntity());
		updateEntity(entity);
		// The update is saved on the same instance that was created, so this stores changes to an
		// existing row rather than a new entity.
		validateUpdate(readBack(dao.save(entity)));
	}

	@Test
	public void testCopy() throws Exception {
		T entity = dao.save(createEntity());
		// The copy is a separate object, so this passes only if the entity's equals compares
		// values rather than identity.
		Assert.assertEquals(entity, copyEntity(entity));
	}

	/**
	 * Reads the entity back from the database; its associations stay the session's instances.
	 * The clock moves on before it returns, so creation times read as past.
	 */
	private T readBack(T entity) throws InterruptedException {
		Session session = sessionFactory.getCurrentSession();
		// Flushing first writes pending inserts and updates, so the find below can read them from
		// the database.
		session.flush();
		// This cast requires every entity tested here to have a Long identifier.
		Long id = (Long) session.getIdentifier(entity);
		// Once evicted, the entity is no longer in the session, so find has to load a new instance
		// instead of returning this one.
		session.evict(entity);
		// Waiting 5 ms makes a creation time stamped during save strictly earlier than a Date
		// taken after this returns.
		Thread.sleep(5);
		return dao.find(id);
	}
}
