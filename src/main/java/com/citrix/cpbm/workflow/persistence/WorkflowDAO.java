package com.citrix.cpbm.workflow.persistence;

import com.citrix.cpbm.workflow.model.Workflow;
import com.vmops.persistence.HibernateGenericDAO;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * Stores workflows with their activities.
 */
@Repository
public class WorkflowDAO extends HibernateGenericDAO<Workflow> {

	public WorkflowDAO() {
		super(Workflow.class);
	}

	/**
	 * @return the workflows in any of the states, oldest first
	 */
	public List<Workflow> getWorkflows(Workflow.State[] states) {
		// states must not be null here, because Arrays.asList then throws. Unlike the transaction
		// DAOs, there is no "any state" form.
		return query("from Workflow w where w.state in (:states) order by w.id")
				.setParameterList("states", Arrays.asList(states)).list();
	}

	/**
	 * @return the workflow with that uuid, or null
	 */
	public Workflow findByUuid(String uuid) {
		// More than one workflow with this uuid makes uniqueResult throw.
		return findBy("uuid", uuid);
	}
}
