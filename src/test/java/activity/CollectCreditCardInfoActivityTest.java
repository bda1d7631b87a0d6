package activity;

import com.citrix.cpbm.core.workflow.model.PaymentInfoChangeTransaction;
import com.citrix.cpbm.core.workflow.model.Task;
import com.citrix.cpbm.workflow.activity.Activity;
import com.citrix.cpbm.workflow.activity.impl.CollectCreditCardInfoActivity;
import com.citrix.cpbm.workflow.engine.WorkflowEngine;
import com.citrix.cpbm.workflow.model.Workflow;
import com.citrix.cpbm.workflow.model.WorkflowActivity;
import com.citrix.cpbm.workflow.persistence.PaymentInfoChangeTransactionDAO;
import com.citrix.cpbm.workflow.persistence.TenantStateChangeTransactionDAO;
import com.citrix.cpbm.workflow.persistence.WorkflowDAO;
import com.vmops.model.Tenant;

import java.io.IOException;

import junit.framework.Assert;

import org.codehaus.jackson.JsonGenerationException;
import org.codehaus.jackson.map.JsonMappingException;
import org.junit.Ignore;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import workflow.common.WorkflowServiceTestsBase;

/**
 * Test cases for {@link CollectCreditCardInfoActivity}
 */

@RunWith(SpringJUnit4ClassRunner.class)
public class CollectCreditCardInfoActivityTest extends
		WorkflowServiceTestsBase {

	@Autowired
	private WorkflowDAO workflowDAO;

	@Autowired
	private TenantStateChangeTransactionDAO tenantStateChangeTransactionDAO;

	@Autowired
	private WorkflowEngine workflowEngine;

	@Autowired
	private PaymentInfoChangeTransactionDAO paymentInfoChangeTransactionDAO;

	@Autowired
	private CollectCreditCardInfoActivity collectCreditCardInfoActivity;
	
	/**
	 * 
	 * @param state
	 * @return workflow creates and add a new workflow and returns it. 
	 */
	private Workflow createNewWorkflow(Workflow.State state){
		Workflow workflow = super.createWorkflow(state);
		// The second argument is the name of the activity bean that the engine runs for this step;
		// it matches the autowired collectCreditCardInfoActivity.
		WorkflowActivity wfact = new WorkflowActivity(1, "collectCreditCardInfoActivity", workflow, "Test Activity","First Bucket");
		wfact.setWorkflow(workflow);
		// Any activities the base helper already added are cleared, so this activity is the only
		// one in the workflow and get(0) in the tests always refers to it.
		workflow.getWorkflowActivities().clear();
		workflow.addWorkflowActivity(wfact);
		// The saved instance is returned in place of the argument, so callers work with the
		// persisted entity and its assigned id.
		workflow = workflowDAO.save(workflow);
		return workflow;
	}



	/**
	 * This is the test case for testing activity Start. The parameters of
	 * activity record are compared and the work flow is checked to see if it
	 * retains its state.
	 * 
	 * @throws JsonMappingException
	 * @throws JsonGenerationException
	 * @throws IOException
	 */
	@Test
	public void testActivityStart() throws JsonGenerationException,
			JsonMappingException, IOException {

		Tenant tenant = createTestTenant(accountTypeDAO
				.getDefaultSelfRegistrationAccountType());
		Workflow workflow = createNewWorkflow(Workflow.State.RUNNING);
		createTrigger(workflow, tenant);
		// The engine is run twice before the state is read back; the tests expect the activity to
		// be started and WAITING only after these two passes.
		workflowEngine.run();

		workflowEngine.run();
		Workflow workflowFromDB = workflowDAO.find(workflow.getId());

		WorkflowActivity startedActivity = workflowFromDB
				.getWorkflowActivities().get(0);
		Assert.assertNotNull(startedActivity);
		Assert.assertEquals(Activity.Status.WAITING,
				startedActivity.getStatus());
		Activity.Record payload = startedActivity.getActivityRecord();
		Assert.assertNotNull(payload);

	}

	/**
	 * This is the test case for testing activity run. The parameters of
	 * activity record are compared and the work flow is checked to see if it
	 * retains its state.
	 * 
	 * @throws JsonMappingException
	 * @throws JsonGenerationException
	 * @throws IOException
	 */

	@Test
	public void testActivityRun() throws JsonGenerationException,
			JsonMappingException, IOException {
		Tenant tenant = createTestTenant(accountTypeDAO
				.getDefaultSelfRegistrationAccountType());
		Workflow workflow = createNewWorkflow(Workflow.State.RUNNING);
		createTrigger(workflow, tenant);
		workflowEngine.run();
		workflowEngine.run();
		Workflow workflowFromDB = workflowDAO.find(workflow.getId());
		WorkflowActivity startedActivity = workflowFromDB
				.getWorkflowActivities().get(0);
		Assert.assertNotNull(startedActivity);
		Assert.assertEquals(Activity.Status.WAITING,
				startedActivity.getStatus());
		Activity.Record payload = startedActivity.getActivityRecord();
		Assert.assertNotNull(payload);
	}

	/**
	 * This is the test case where the workflow engine is run a second time
	 * before the prompt time.
	 * 
	 * @throws JsonMappingException
	 * @throws JsonGenerationException
	 * @throws IOException
	 */
	@Test
	public void testActivitySecondRunBeforeTime() throws JsonGenerationException,
			JsonMappingException, IOException {
		Tenant tenant = createTestTenant(accountTypeDAO
				.getDefaultSelfRegistrationAccountType());
		Workflow workflow = createNewWorkflow(Workflow.State.RUNNING);
		createTrigger(workflow, tenant);
		// The workflow is reloaded before any engine pass, so startedActivity and payload are
		// taken before the activity has run; the assertions below read those same in-memory
		// objects and never reload.
		Workflow workflowFromDB = workflowDAO.find(workflow.getId());

		WorkflowActivity startedActivity = workflowFromDB
				.getWorkflowActivities().get(0);

		Activity.Record payload = startedActivity.getActivityRecord();
		workflowEngine.run();

		workflowEngine.run();

		Assert.assertNotNull(startedActivity);
		Assert.assertEquals(Activity.Status.WAITING,
				startedActivity.getStatus());
		Assert.assertNotNull(payload);

	    // A third pass while the task is still unfinished should leave the activity WAITING rather
	    // than moving it to SUCCESS or FAILURE.
	    workflowEngine.run();
		
		startedActivity = workflowFromDB
				.getWorkflowActivities().get(0);
		Assert.assertNotNull(startedActivity);
		Assert.assertEquals(Activity.Status.WAITING,
				startedActivity.getStatus());
	}

	/**
	 * This is the test case where the workflow engine is run a second time at
	 * the prompt time.
	 * 
	 * @throws JsonMappingException
	 * @throws JsonGenerationException
	 * @throws IOException
	 */
	
	
	@Test
	public void testActivitySecondRunAfterTime() throws JsonGenerationException, JsonMappingException, IOException, InterruptedException {
		Tenant tenant=createTestTenant(accountTypeDAO.getDefaultSelfRegistrationAccountType());
		Workflow workflow = createNewWorkflow(Workflow.State.RUNNING);
		createTrigger(workflow, tenant);
		workflowEngine.run();
		workflowEngine.run();
		Workflow workflowFromDB = workflowDAO.find(workflow.getId());
		WorkflowActivity startedActivity = workflowFromDB.getWorkflowActivities().get(0);
		Assert.assertNotNull(startedActivity);
		Assert.assertEquals(Activity.Status.WAITING,startedActivity.getStatus());
		Activity.Record payload = startedActivity.getActivityRecord();
		Assert.assertNotNull(payload);
		workflowEngine.run();
		// The activity is fetched again from the entity already loaded, not from the DAO, so this
		// sees state changed on the same persistence objects.
		startedActivity=workflowFromDB.getWorkflowActivities().get(0);
		Assert.assertNotNull(startedActivity);
		Assert.assertEquals(Activity.Status.WAITING,startedActivity.getStatus());
	}
	
	

	/**
	 * This is the test case where the task state is set to SUCCESS to say the
	 * customer has entered the CC information. The assertions verify the
	 * activity is converted to success
	 * 
	 * @throws JsonMappingException
	 * @throws JsonGenerationException
	 * @throws IOException
	 */

	@Test
	@Ignore
	public void testActivitySecondRunAfterTimeCCEntered() throws JsonGenerationException, JsonMappingException, IOException, InterruptedException {
		Tenant tenant = createTestTenant(accountTypeDAO.getDefaultSelfRegistrationAccountType());
		Workflow workflow = createNewWorkflow(Workflow.State.RUNNING);
		createTrigger(workflow, tenant);
		workflowEngine.run();
		workflowEngine.run();
		Workflow workflowFromDB = workflowDAO.find(workflow.getId());
		WorkflowActivity startedActivity = workflowFromDB.getWorkflowActivities().get(0);
		Assert.assertNotNull(startedActivity);
		Assert.assertEquals(Activity.Status.WAITING,startedActivity.getStatus());
		Activity.Record payload = startedActivity.getActivityRecord();
		Assert.assertNotNull(payload);
		Assert.assertEquals(Task.DisplayMode.NAVIGATE,payload.getTask().getDisplayMode());
		// The task state is changed directly on the loaded record to stand for the customer
		// finishing the task; the next engine pass should then report SUCCESS.
		startedActivity.getActivityRecord().getTask().setState(Task.State.SUCCESS);
		workflowEngine.run();
		startedActivity=workflowFromDB.getWorkflowActivities().get(0);
		Assert.assertNotNull(startedActivity);
		Assert.assertEquals(Activity.Status.SUCCESS, startedActivity.getStatus());

	}

	/**
	 * This is the test case where the task state is set to FAILURE to say the
	 * customer didn't input the CC information. The assertions verify that
	 * the activity is converted to failure
	 * 
	 * @throws JsonMappingException
	 * @throws JsonGenerationException
	 * @throws IOException
	 */

	@Test
	public void testActivityThirdRunAfterTimeCCNotEntered() throws JsonGenerationException, JsonMappingException, IOException, InterruptedException {
		Tenant tenant=createTestTenant(accountTypeDAO.getDefaultSelfRegistrationAccountType());
		Workflow workflow = createNewWorkflow(Workflow.State.RUNNING);
		createTrigger(workflow, tenant);
		workflowEngine.run();
		workflowEngine.run();
		Workflow workflowFromDB = workflowDAO.find(workflow.getId());
		WorkflowActivity startedActivity = workflowFromDB.getWorkflowActivities().get(0);
		Assert.assertNotNull(startedActivity);
		Assert.assertEquals(Activity.Status.WAITING,startedActivity.getStatus());
		Activity.Record payload = startedActivity.getActivityRecord();
		Assert.assertNotNull(payload);
		workflowEngine.run();
		startedActivity=workflowFromDB.getWorkflowActivities().get(0);
		Assert.assertNotNull(startedActivity);
		Assert.assertEquals(Activity.Status.WAITING,startedActivity.getStatus());
		payload=startedActivity.getActivityRecord();
		Assert.assertEquals(Task.DisplayMode.NAVIGATE,payload.getTask().getDisplayMode());
		// Setting the task to FAILURE stands for the customer not providing the details; the
		// following pass is expected to turn the activity into FAILURE.
		startedActivity.getActivityRecord().getTask().setState(Task.State.FAILURE);
		workflowEngine.run();
		startedActivity=workflowFromDB.getWorkflowActivities().get(0);
		Assert.assertNotNull(startedActivity);
		Assert.assertEquals(Activity.Status.FAILURE, startedActivity.getStatus());
	}

	

	/**
	 * This is the test case where the activity runs for a transaction other
	 * than a tenant state change (a payment info change)
	 */

	@Test
	public void testCollectCreditCardInfoOtherThanTenantStateChange() throws Exception {
		Tenant tenant = createTestTenant(accountTypeDAO
				.getDefaultSelfRegistrationAccountType());

		PaymentInfoChangeTransaction transaction = new PaymentInfoChangeTransaction(
				tenant, "Test PaymentInfo");
		// The saved instance is used from here on, so the activity gets a transaction that has
		// been persisted.
		transaction = paymentInfoChangeTransactionDAO.save(transaction);

		Activity.Record activityRecord = new Activity.Record();
		// The activity is called directly, without the workflow engine, to check that a payment
		// info change transaction also leads to WAITING.
		collectCreditCardInfoActivity.start(transaction, activityRecord);
		Activity.Status status = collectCreditCardInfoActivity.run(transaction,
				activityRecord);
		Assert.assertEquals(Activity.Status.WAITING, status);
		Assert.assertNotNull(status);
	}

}
