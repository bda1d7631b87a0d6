/*
 * Drives stored workflows through the engine one run() call at a time, then checks the state left
 * on the workflow, its transaction, the tenant and the collected events. The first test starts its
 * workflow through the orchestrator from a saved tenant state change, and marks the first
 * activity's task as done between runs. The second stores a RUNNING workflow and its trigger
 * directly through the base class. Both tests rely on the event collector being cleared before
 * each test.
 */
package engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.Task;
import com.citrix.cpbm.core.workflow.model.TenantStateChangeTransaction;
import com.citrix.cpbm.core.workflow.service.BusinessTransactionService;
import com.citrix.cpbm.workflow.activity.Activity;
import com.citrix.cpbm.workflow.engine.WorkflowEngine;
import com.citrix.cpbm.workflow.model.Workflow;
import com.citrix.cpbm.workflow.orchestrator.WorkflowOrchestrator;
import com.citrix.cpbm.workflow.service.WorkflowService;
import com.vmops.event.PortalEvent;
import com.vmops.event.TenantActivation;
import com.vmops.model.Tenant;

import java.util.List;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import workflow.common.WorkflowServiceTestsBase;

/**
 * Runs workflows through the engine: a tenant activation started by the orchestrator to its end,
 * and a workflow whose activity throws to its error.
 */
public class WorkflowEngineTest extends WorkflowServiceTestsBase {

	@Autowired
	private WorkflowOrchestrator workflowOrchestrator;

	@Autowired
	private WorkflowEngine workflowEngine;

	@Autowired
	private WorkflowService workflowService;

	@Autowired
	private BusinessTransactionService businessTransactionService;

	@Test
	public void testRunToTheEnd() {
		// The helper stores the tenant in state NEW, which matches the from-state given to the
		// transaction below.
		Tenant tenant = createTestTenant(accountTypeDAO.getAccountTypeByName("Trial"));
		BusinessTransaction transaction = workflowOrchestrator.start(businessTransactionService
				.save(new TenantStateChangeTransaction(tenant, Tenant.State.NEW, Tenant.State.ACTIVE)));
		// The workflow is looked up by the id the orchestrator set on the started transaction, and
		// this instance is read after each run.
		Workflow workflow = workflowService.locate(transaction.getWorkflowId());

		workflowEngine.run();
		// the customer enters the credit card info that the first bucket asks for
		workflow.getWorkflowActivities().get(0).getActivityRecord().getTask().setState(Task.State.SUCCESS);
		// With the task marked SUCCESS, this run lets the first bucket finish, so the workflow
		// moves on to bucket 2.
		workflowEngine.run();
		assertEquals(Long.valueOf(2), workflow.getCurrentBucket());
		// This final run finishes bucket 2, which completes the workflow, the transaction and the
		// tenant's change to ACTIVE.
		workflowEngine.run();

		assertEquals(Workflow.State.COMPLETED, workflow.getState());
		assertEquals(BusinessTransaction.State.SUCCESS, transaction.getState());
		assertEquals(Tenant.State.ACTIVE, tenant.getState());
		List<PortalEvent> events = eventListener.getEvents();
		// The list was emptied before the test, so it holds only what these runs published, and
		// the activation must come last.
		assertEquals(TenantActivation.class, events.get(events.size() - 1).getPayload().getClass());
	}

	@Test
	public void testActivityExceptionEndsTheWorkflowInError() {
		// The workflow is RUNNING at bucket 1, so a single run reaches its one activity.
		Workflow workflow = createWorkflow(Workflow.State.RUNNING);
		// collecting payment info reads the tenant, which this transaction lacks
		TenantStateChangeTransaction transaction = createTrigger(workflow, null);

		workflowEngine.run();

		assertEquals(Activity.Status.ERROR, workflow.getWorkflowActivities().get(0).getStatus());
		assertEquals(Workflow.State.ERROR, workflow.getState());
		assertEquals(BusinessTransaction.State.ERROR, transaction.getState());
		// The end date is set even though the transaction ended in error.
		assertNotNull(transaction.getEndDate());
	}
}
