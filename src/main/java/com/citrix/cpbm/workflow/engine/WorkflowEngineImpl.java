/*
 * Advances each RUNNING workflow by one step per call: it runs every unfinished, non-nullified
 * activity of the current bucket, then decides what happens to the workflow. Any non-nullified
 * FAILURE or ERROR activity, in any bucket, puts the workflow and its business transaction into
 * ERROR. Otherwise, once the current bucket has no unfinished activity left, the workflow moves to
 * the next higher bucket order or, if there is none, completes along with its transaction.
 * Activity progress lives in each WorkflowActivity's status and record, which the closing save
 * stores with the workflow.
 */
package com.citrix.cpbm.workflow.engine;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.service.BusinessTransactionService;
import com.citrix.cpbm.workflow.activity.Activity;
import com.citrix.cpbm.workflow.model.Workflow;
import com.citrix.cpbm.workflow.model.WorkflowActivity;
import com.citrix.cpbm.workflow.persistence.BusinessTransactionDAO;
import com.citrix.cpbm.workflow.persistence.WorkflowDAO;
import com.vmops.service.DateTimeService;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The {@link WorkflowEngine} in one database transaction per run, joining the caller's. Each
 * activity is the Spring bean named by its activity id.
 */
@Service("workflowEngine")
@Transactional
public class WorkflowEngineImpl implements WorkflowEngine {

	private static final Logger LOG = Logger.getLogger(WorkflowEngineImpl.class.getName());

	/**
	 * An activity left in any of these statuses holds up its bucket.
	 */
	private static final Activity.Status[] UNFINISHED = { Activity.Status.NEW, Activity.Status.WAITING,
			Activity.Status.IN_PROGRESS };

	@Autowired
	private WorkflowDAO workflowDAO;

	@Autowired
	private BusinessTransactionDAO businessTransactionDAO;

	@Autowired
	private BusinessTransactionService businessTransactionService;

	@Autowired
	private DateTimeService dateTimeService;

	@Autowired
	private BeanFactory beanFactory;

	@Override
	public void run() {
		for (Workflow workflow : workflowDAO.getWorkflows(new Workflow.State[] { Workflow.State.RUNNING })) {
			BusinessTransaction businessTransaction = businessTransactionDAO.findByWorkflowId(workflow.getUuid());
			Long bucket = workflow.getCurrentBucket();
			// An activity that fails does not stop the loop; the rest of the bucket still runs in
			// this pass.
			for (WorkflowActivity activity : workflow.getWorkflowActivitiesOfStatus(UNFINISHED, bucket, false)) {
				run(activity, businessTransaction);
			}
			Date now = dateTimeService.getCurrentDate();
			if (!workflow.getErrorActivities().isEmpty()) {
				workflow.setState(Workflow.State.ERROR);
				businessTransaction.setState(BusinessTransaction.State.ERROR);
				businessTransaction.setEndDate(now);
			} else if (workflow.getWorkflowActivitiesOfStatus(UNFINISHED, bucket, false).isEmpty()) {
				Long next = nextBucket(workflow);
				if (next == null) {
					workflow.setState(Workflow.State.COMPLETED);
					businessTransactionService.complete(businessTransaction);
				} else {
					workflow.setCurrentBucket(next);
				}
			}
			workflow.setLastRun(now);
			workflowDAO.save(workflow);
		}
	}

	/**
	 * Starts the activity if it is NEW, then runs it; an exception puts it in ERROR.
	 */
	private void run(WorkflowActivity activity, BusinessTransaction businessTransaction) {
		Activity.Record record = activity.getActivityRecord();
		try {
			Activity implementation = beanFactory.getBean(activity.getActivityId(), Activity.class);
			if (activity.getStatus() == Activity.Status.NEW) {
				implementation.start(businessTransaction, record);
			}
			// Counted after start and before run, so an activity that throws in run still shows
			// the attempt, while one that throws in start or in the bean lookup does not.
			record.setNumberOfexecutions(record.getNumberOfexecutions() + 1);
			activity.setStatus(implementation.run(businessTransaction, record));
		} catch (Exception e) {
			LOG.log(Level.WARNING, "activity " + activity.getActivityId() + " ended in error", e);
			activity.setStatus(Activity.Status.ERROR);
		}
	}

	/**
	 * @return the lowest bucket after the current one, or null when the current one is the last
	 */
	private static Long nextBucket(Workflow workflow) {
		Long next = null;
		for (WorkflowActivity activity : workflow.getWorkflowActivities()) {
			long order = activity.getBucket().getOrder();
			// Bucket orders may skip numbers: with orders 1, 3 and 5 and current bucket 1, the
			// loop settles on 3.
			if (order > workflow.getCurrentBucket() && (next == null || order < next)) {
				next = order;
			}
		}
		return next;
	}
}
