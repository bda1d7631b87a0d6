package com.citrix.cpbm.workflow.service;

import com.citrix.cpbm.workflow.model.Workflow;
import com.citrix.cpbm.workflow.persistence.WorkflowDAO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Looks up workflows.
 */
@Service
public class WorkflowService {

	@Autowired
	private WorkflowDAO workflowDAO;

	/**
	 * @return the workflow with that id, or null
	 */
	public Workflow locate(Long id) {
		// The session's get returns null for an unknown id instead of throwing.
		return workflowDAO.find(id);
	}

	/**
	 * @return the workflow with that uuid, or null
	 */
	public Workflow locate(String uuid) {
		return workflowDAO.findByUuid(uuid);
	}
}
