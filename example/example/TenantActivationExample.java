/*
 * Drives one tenant activation through the workflow module using the beans of two Spring XML
 * files, and prints each step to standard output. main stores the portal's data, triggers a NEW to
 * ACTIVE tenant change and hands it to the orchestrator. It then alternates engine passes with the
 * customer's task, printing the workflow after each pass. Every database read or write goes
 * through the shared TransactionTemplate, and that template needs the context to be loaded first,
 * so main sets both static fields before it calls any other method. The run ends by offering an
 * ACTIVE to ACTIVE change to the orchestrator and printing whether it started a workflow.
 */
package example;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.Task;
import com.citrix.cpbm.core.workflow.model.TenantStateChangeTransaction;
import com.citrix.cpbm.core.workflow.service.BusinessTransactionService;
import com.citrix.cpbm.workflow.engine.WorkflowEngine;
import com.citrix.cpbm.workflow.model.Workflow;
import com.citrix.cpbm.workflow.model.WorkflowActivity;
import com.citrix.cpbm.workflow.orchestrator.WorkflowOrchestrator;
import com.citrix.cpbm.workflow.service.WorkflowService;
import com.vmops.event.PortalEvent;
import com.vmops.model.AccountType;
import com.vmops.model.Service;
import com.vmops.model.ServiceInstance;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.AccountTypeDAO;
import com.vmops.persistence.ServiceDAO;
import com.vmops.persistence.ServiceInstanceDao;
import com.vmops.persistence.TenantDAO;
import com.vmops.persistence.UserDAO;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Runs a tenant activation end to end on the in-memory database, doing the part of the portal
 * that loads the module: it stores what the portal would hold, triggers the change, starts its
 * workflow, runs the engine, does the customer's task and prints each step.
 */
public class TenantActivationExample {

	/** Enough engine passes for the workflow's two buckets, with room to spare. */
	private static final int MAX_PASSES = 10;

	private static ClassPathXmlApplicationContext context;

	private static TransactionTemplate inTransaction;

	public static void main(String[] args) {
		// Raises the root logger's level so that library info messages do not mix with the printed
		// steps; only warnings and above still show.
		Logger.getLogger("").setLevel(Level.WARNING);
		// Each getBean(Class) call below expects exactly one bean of the requested type across
		// both files.
		context = new ClassPathXmlApplicationContext("applicationContext-workflow.xml",
				"applicationContext-workflow-customizations.xml");
		// Prints the payload type of every PortalEvent, for example TriggerTransaction when the
		// change is triggered and TenantActivation when a change to ACTIVE completes.
		context.addApplicationListener(event -> {
			if (event instanceof PortalEvent) {
				System.out.println("  event published: " + ((PortalEvent) event).getPayload().getClass().getSimpleName());
			}
		});
		// Each execute call runs its lambda in its own database transaction and returns the
		// lambda's result.
		inTransaction = new TransactionTemplate(context.getBean(PlatformTransactionManager.class));
		BusinessTransactionService businessTransactionService = context.getBean(BusinessTransactionService.class);
		WorkflowOrchestrator workflowOrchestrator = context.getBean(WorkflowOrchestrator.class);
		WorkflowEngine workflowEngine = context.getBean(WorkflowEngine.class);

		// The data is stored first, in its own transaction, so the tenant has an id before a
		// business transaction and a workflow refer to it.
		Tenant tenant = inTransaction.execute(status -> storePortalData());
		System.out.println("Stored tenant '" + tenant.getName() + "' (" + tenant.getState() + ") of account type '"
				+ tenant.getAccountType().getName() + "', paying by " + tenant.getAccountType().getSupportedPaymentModes());

		System.out.println("Triggering the change of the tenant from NEW to ACTIVE");
		BusinessTransaction transaction = businessTransactionService
				.trigger(new TenantStateChangeTransaction(tenant, Tenant.State.NEW, Tenant.State.ACTIVE));
		// The returned transaction is kept because the workflow id is read from it.
		transaction = workflowOrchestrator.start(transaction);
		String workflowId = transaction.getWorkflowId();
		System.out.println("Orchestrator started the workflow; transaction " + transaction.getState());
		printWorkflow(workflowId, "Workflow as started");

		// The customer's task is read only after this first pass, and completeCustomerTask
		// dereferences it with no null check.
		workflowEngine.run();
		printWorkflow(workflowId, "After engine pass 1");
		// The task is marked SUCCESS inside the transaction and is not saved explicitly.
		Task task = inTransaction.execute(status -> completeCustomerTask(workflowId));
		System.out.println("The customer did the task " + task.getType() + ": " + task.getState());
		Workflow.State state;
		// Starts at 1 because one pass has already run; with MAX_PASSES at 10, the loop below adds
		// at most 9 passes, so pass 10 is the last one printed.
		int pass = 1;
		do {
			workflowEngine.run();
			// ++pass increments before the heading is built, so the first loop pass prints as pass
			// 2.
			state = printWorkflow(workflowId, "After engine pass " + ++pass);
		} while (state == Workflow.State.RUNNING && pass < MAX_PASSES);

		// The tenant is found again by id so that the printed state is the stored one, not that of
		// the object returned at the start.
		System.out.println("Transaction "
				+ inTransaction.execute(status -> businessTransactionService.getBusinessTransaction(workflowId).getState())
				+ "; tenant " + inTransaction.execute(status -> context.getBean(TenantDAO.class).find(tenant.getId()).getState()));

		System.out.println("Asking for a change of the tenant from ACTIVE to ACTIVE");
		// Stored with save rather than trigger, so no TriggerTransaction event is published for
		// it; a null result from start is printed as a refusal.
		BusinessTransaction refused = workflowOrchestrator.start(businessTransactionService
				.save(new TenantStateChangeTransaction(tenant, Tenant.State.ACTIVE, Tenant.State.ACTIVE)));
		System.out.println("Orchestrator " + (refused == null ? "refused it: no rule starts a workflow for it" : "started it"));
		context.close();
	}

	/**
	 * Stores what the portal would already hold: an account type paid by credit card, a NEW tenant
	 * with its owner and an OSS ticket service instance.
	 */
	private static Tenant storePortalData() {
		AccountType accountType = new AccountType();
		accountType.setName("Retail by credit card");
		accountType.setPaymentModes(2);
		// save's result replaces the local object, so the tenant below refers to what the DAO
		// returned.
		accountType = context.getBean(AccountTypeDAO.class).save(accountType);

		Tenant tenant = new Tenant();
		tenant.setName("Example tenant");
		tenant.setAccountType(accountType);
		tenant = context.getBean(TenantDAO.class).save(tenant);
		User owner = new User();
		owner.setUsername("example-owner");
		owner.setTenant(tenant);
		// The owner is saved after the tenant because it refers to the tenant; the tenant is not
		// saved again, and its owner is set within the open transaction.
		tenant.setOwner(context.getBean(UserDAO.class).save(owner));

		Service ticketing = new Service();
		ticketing.setName("Ticket");
		ticketing.setType(Service.Type.OSS);
		ticketing.setCategory("TICKET");
		ServiceInstance instance = new ServiceInstance();
		// The service is saved before the instance that refers to it.
		instance.setService(context.getBean(ServiceDAO.class).save(ticketing));
		context.getBean(ServiceInstanceDao.class).save(instance);
		return tenant;
	}

	/**
	 * Prints the workflow's state and each activity's status and task.
	 *
	 * @return the workflow's state
	 */
	private static Workflow.State printWorkflow(String workflowId, String heading) {
		// Locating and reading the workflow, its activities and their tasks all happen in one
		// transaction.
		return inTransaction.execute(status -> {
			Workflow workflow = context.getBean(WorkflowService.class).locate(workflowId);
			System.out.println(heading + ": workflow '" + workflow.getWorkflowName() + "' " + workflow.getState()
					+ " at bucket " + workflow.getCurrentBucket());
			for (WorkflowActivity activity : workflow.getWorkflowActivities()) {
				// getActivityRecord is dereferenced directly; only the task may be null, and in
				// that case the task part of the line is left out.
				Task task = activity.getActivityRecord().getTask();
				System.out.println("  bucket " + activity.getBucket().getOrder() + " " + activity.getActivityId() + ": "
						+ activity.getStatus() + (task == null ? ""
								: ", task " + task.getType() + " " + task.getState() + " (" + task.getDisplayMode()
										+ ") for " + task.getUser().getUsername()));
			}
			return workflow.getState();
		});
	}

	/**
	 * Does what the customer does in the portal: enters the credit card info the task asks for.
	 */
	private static Task completeCustomerTask(String workflowId) {
		// The first activity in the list is taken as the customer's, and its record's task must
		// exist by now.
		Task task = context.getBean(WorkflowService.class).locate(workflowId).getWorkflowActivities().get(0)
				.getActivityRecord().getTask();
		task.setState(Task.State.SUCCESS);
		return task;
	}
}
