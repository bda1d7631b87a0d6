package com.citrix.cpbm.core.workflow.service;

import com.citrix.cpbm.core.workflow.model.Task;
import com.vmops.persistence.TaskDAO;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Looks up tasks.
 */
@Service
public class TaskService {

	@Autowired
	private TaskDAO taskDAO;

	/**
	 * @return the task with that uuid, or null
	 */
	public Task get(String uuid) {
		// The uuid goes to the DAO as given, with no null check here.
		return taskDAO.findByUuid(uuid);
	}
}
