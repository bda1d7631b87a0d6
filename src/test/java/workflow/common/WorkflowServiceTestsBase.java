package workflow.common;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.TenantStateChangeTransaction;
import com.citrix.cpbm.workflow.model.Workflow;
import com.citrix.cpbm.workflow.model.WorkflowActivity;
import com.citrix.cpbm.workflow.persistence.TenantStateChangeTransactionDAO;
import com.citrix.cpbm.workflow.persistence.WorkflowDAO;
import com.vmops.model.Tenant;

import common.MockDateTimeServiceSetter;
import common.ServiceTestsBase;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * Base of the tests of activities and of the engine: the test clock, and stored workflows and
 * transactions to run.
 */
public abstract class WorkflowServiceTestsBase extends ServiceTestsBase {

	@Autowired
	protected MockDateTimeServiceSetter mockDateTimeServiceSetter;

	@Autowired
	private WorkflowDAO workflowDAO;

	@Autowired
	private TenantStateChangeTransactionDAO tenantStateChangeTransactionDAO;

	/**
	 * @return a stored workflow in that state, at bucket 1, with one activity in bucket 1
	 */
	protected Workflow createWorkflow(Workflow.State state) {
		Workflow workflow = new Workflow();
		workflow.setWorkflowName("test-workflow");
		workflow.setState(state);
		// Set to 1 to match the bucket given to the only activity added below.
		workflow.setCurrentBucket(1L);
		workflow.setCreatedAt(new Date());
		workflow.addWorkflowActivity(
				new WorkflowActivity(1, "collectPaymentInfoActivity", workflow, "Test Activity", "First Bucket"));
		return workflowDAO.save(workflow);
	}

	/**
	 * @return a stored RUNNING change of the tenant from NEW to ACTIVE, run by the workflow
	 */
	protected TenantStateChangeTransaction createTrigger(Workflow workflow, Tenant tenant) {
		// This only describes a move from NEW to ACTIVE. The tenant passed in is not changed here.
		TenantStateChangeTransaction trigger = new TenantStateChangeTransaction(tenant, Tenant.State.NEW,
				Tenant.State.ACTIVE);
		// The trigger refers to its workflow only through the uuid, so pass a workflow returned by
		// createWorkflow.
		trigger.setWorkflowId(workflow.getUuid());
		// RUNNING marks the change as already under way, as if the workflow had been started for
		// it.
		trigger.setState(BusinessTransaction.State.RUNNING);
		return tenantStateChangeTransactionDAO.save(trigger);
	}
}
