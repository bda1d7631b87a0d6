package com.vmops.persistence;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.Task;

import java.util.Arrays;
import java.util.List;

import org.hibernate.query.Query;
import org.springframework.stereotype.Repository;

/**
 * Stores tasks.
 */
@Repository
public class TaskDAO extends HibernateGenericDAO<Task> {

	public TaskDAO() {
		super(Task.class);
	}

	/**
	 * @return the task with that uuid, or null
	 */
	public Task findByUuid(String uuid) {
		// More than one task with this uuid makes uniqueResult throw.
		return findBy("uuid", uuid);
	}

	/**
	 * @param states the states to list; null lists tasks in any state
	 * @return the transaction's tasks, oldest first
	 */
	public List<Task> getTasks(BusinessTransaction businessTransaction, Task.State[] states) {
		// The states clause and its parameter are added together, and only when states is
		// non-null. Results come in id order and are not paged.
		Query<Task> query = query("from Task t where t.businessTransaction = :transaction"
				+ (states == null ? "" : " and t.state in (:states)") + " order by t.id");
		query.setParameter("transaction", businessTransaction);
		if (states != null) {
			query.setParameterList("states", Arrays.asList(states));
		}
		return query.list();
	}
}
