/*
 * Tests how workflows and their activities are saved and read back through the workflow DAO. The
 * base class drives the generic cases through five hooks: createEntity builds a workflow,
 * copyEntity clones one, and updateEntity changes one. Those two builders record what they set in
 * the shared closure map, which validate and validateUpdate then compare against the entity that
 * was read back. The added tests cover fetching by state, linking a Task to an activity record,
 * filtering activities by status and bucket, and reading workflows stored under ids 1 and 8 before
 * the test runs.
 */
package persistence;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.Task;
import com.citrix.cpbm.core.workflow.model.Task.DisplayMode;
import com.citrix.cpbm.core.workflow.model.TenantStateChangeTransaction;
import com.citrix.cpbm.workflow.activity.Activity;
import com.citrix.cpbm.workflow.model.Workflow;
import com.citrix.cpbm.workflow.model.Workflow.State;
import com.citrix.cpbm.workflow.model.WorkflowActivity;
import com.citrix.cpbm.workflow.persistence.BusinessTransactionDAO;
import com.citrix.cpbm.workflow.persistence.WorkflowDAO;
import com.vmops.model.Tenant;
import com.vmops.persistence.TaskDAO;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class WorkflowDAOTest extends DAOTestBase<Workflow> {
	/**
	 * Workflow DAO under test; init also passes it to the base class.
	 */
	@Autowired
	private WorkflowDAO dao;
	/**
	 * Used only to save the business transaction that a Task refers to, before that task is
	 * created.
	 */
	@Autowired
	private BusinessTransactionDAO businessTransactionDAO;
	
	/**
	 * Used once, in testWorkflowWithTask, to save a task so it has an id before it is attached;
	 * testWorkflowWithTaskNotSaved does not use it.
	 */
	@Autowired
	private TaskDAO taskDAO;
	
	/**
	 * Runs after Spring has injected the fields, so setDao receives the wired DAO rather than
	 * null.
	 */
	@PostConstruct
	public void init() {
		setDao(dao);
	}
	
	@Override
	protected Workflow createEntity() throws Exception {
		Workflow workflow = new Workflow();
		workflow.setCreatedAt(new Date());
		workflow.setCurrentBucket(1l);
		// The deprecated Date(year, month, day) constructor counts the year from 1900 and the
		// month from zero, and rolls an out-of-range day such as 100 forward into later months.
		workflow.setLastRun(new Date(5,5, 100));
		workflow.setState(State.RUNNING);
		workflow.setWorkflowName("subscription-activation-test");
		workflow.setMemo("memo");

		// One activity is attached so that later tests can call get(0) on the activity list; it is
		// linked both ways, to the workflow and in the workflow's list.
		WorkflowActivity wfact = new WorkflowActivity();
		wfact.setWorkflow(workflow);
		wfact.setActivityId("testActivity");
		workflow.addWorkflowActivity(wfact);
		
		// Each value set above is written to closure so that validate can compare it with the
		// entity read back.
		closure.put("createdAt", workflow.getCreatedAt());
		closure.put("currentBucket", workflow.getCurrentBucket());
		closure.put("lastRun", workflow.getLastRun());
		closure.put("state", workflow.getState());
		closure.put("workflowName", workflow.getWorkflowName());
		closure.put("memo", workflow.getMemo());
		return workflow;
	}

	@Override
	protected Workflow copyEntity(Workflow entity) throws Exception {
		Workflow workflow = new Workflow();
		workflow.setCreatedAt(entity.getCreatedAt());
		workflow.setCurrentBucket(entity.getCurrentBucket());
		workflow.setLastRun(entity.getLastRun());
		workflow.setState(entity.getState());
		// The name is set to the same literal createEntity uses, not read from the entity; the
		// uuid is carried over.
		workflow.setWorkflowName("subscription-activation-test");
		workflow.setUuid(entity.getUuid());
		workflow.setMemo(entity.getMemo());
		// The copy receives the same activity objects, added to its own list.
		workflow.getWorkflowActivities().addAll(entity.getWorkflowActivities());
		return workflow;
	}

	@Override
	protected void updateEntity(Workflow entity) throws Exception {
		entity.setCreatedAt(new Date());
		entity.setCurrentBucket(5l);
		entity.setLastRun(new Date(8,8,100));
		entity.setState(State.ERROR);
		entity.setWorkflowName("updated-definition");
		entity.setMemo("memo");

		// These puts overwrite the values createEntity stored, so validateUpdate checks against
		// the updated values.
		closure.put("createdAt", entity.getCreatedAt());
		closure.put("currentBucket", entity.getCurrentBucket());
		closure.put("lastRun", entity.getLastRun());
		closure.put("state", entity.getState());
		closure.put("workflowName", entity.getWorkflowName());
		closure.put("memo", entity.getMemo());
		
	}

	@Override
	protected void validate(Workflow entity) throws Exception {
		// The dates are compared as GMT strings, which have whole-second precision, so differences
		// below a second do not fail the check; memo is not asserted.
		Assert.assertEquals(((Date)closure.get("createdAt")).toGMTString(), entity.getCreatedAt().toGMTString());
		Assert.assertEquals(closure.get("currentBucket"), entity.getCurrentBucket());
		Assert.assertEquals(((Date)closure.get("lastRun")).toGMTString(), entity.getLastRun().toGMTString());
		Assert.assertEquals(closure.get("state"), entity.getState());
		Assert.assertEquals(closure.get("workflowName"), entity.getWorkflowName());
	}

	@Override
	protected void validateUpdate(Workflow entity) throws Exception {
		Assert.assertEquals(((Date)closure.get("createdAt")).toGMTString(), entity.getCreatedAt().toGMTString());
		Assert.assertEquals(closure.get("currentBucket"), entity.getCurrentBucket());
		Assert.assertEquals(((Date)closure.get("lastRun")).toGMTString(), entity.getLastRun().toGMTString());
		Assert.assertEquals(closure.get("state"), entity.getState());
		Assert.assertEquals(closure.get("workflowName"), entity.getWorkflowName());
	}

	/**
	 * Save two workflows with states RUNNING and COMPLETED and try to fetch
	 * workflows by state RUNNING. Check whether the number of workflows fetched
	 * is same as the workflows created in the same state and assert all the
	 * workflows created in the same state are present in the fetched list.
	 */
	@Test
	public void testGetRunningWorkflows() {
	    // The RUNNING workflows already stored are counted first, so the test works with any
	    // existing data and checks only the increase.
	    List<Workflow> existingWorkflows = dao.getWorkflows(new State[] { State.RUNNING });
		Workflow workflowOne = new Workflow();
		Calendar cal = Calendar.getInstance();
		// Calendar months are zero-based, so 11 is the twelfth month; milliseconds keep their
		// current value because set does not touch them.
		cal.set(2012, 11, 1, 0, 0, 0);
		workflowOne.setCreatedAt(cal.getTime());
		workflowOne.setCurrentBucket(1L);
		workflowOne.setLastRun(cal.getTime());
		workflowOne.setState(State.RUNNING);
		workflowOne.setWorkflowName("subscription-activation-test");
		dao.save(workflowOne);

		Workflow workflowTwo = new Workflow();
		workflowTwo.setCreatedAt(cal.getTime());
		workflowTwo.setCurrentBucket(1L);
		workflowTwo.setLastRun(cal.getTime());
		workflowTwo.setState(State.COMPLETED);
		workflowTwo.setWorkflowName("subscription-activation-test");

		// A COMPLETED workflow is saved as a control case; it must not appear in the RUNNING
		// result, otherwise the count would rise by 2.
		dao.save(workflowTwo);

		dao.clear();
		List<Workflow> workflows = dao.getWorkflows(new State[] { State.RUNNING });
		Assert.assertNotNull(workflows);
		// Expect one more workflow in the same state than before
		Assert.assertEquals(existingWorkflows.size() + 1, workflows.size());
		Assert.assertTrue("List must contain the created workflow",
				workflows.contains(workflowOne));
	}

	/**
	 * Save three workflows with states RUNNING, NEW and COMPLETED and try to
	 * fetch workflows by states RUNNING and NEW Check whether the number of
	 * workflows fetched is same as the workflows created with the same states.
	 */
	@Test
	public void testGetNewAndRunningWorkflows() {
		// Passing two states fetches workflows in either state, so the baseline counts both.
		List<Workflow> existingWorkflows = dao.getWorkflows(new State[] { State.RUNNING, State.NEW });
		Workflow workflowOne = new Workflow();
		Calendar cal = Calendar.getInstance();
		cal.set(2012, 11, 1, 0, 0, 0);
		workflowOne.setCreatedAt(cal.getTime());
		workflowOne.setCurrentBucket(1L);
		workflowOne.setLastRun(cal.getTime());
		workflowOne.setState(State.RUNNING);
		workflowOne.setWorkflowName("subscription-activation-test");
		dao.save(workflowOne);

		Workflow workflowTwo = new Workflow();
		workflowTwo.setCreatedAt(cal.getTime());
		workflowTwo.setCurrentBucket(1L);
		workflowTwo.setLastRun(cal.getTime());
		workflowTwo.setState(State.COMPLETED);
		workflowTwo.setWorkflowName("subscription-activation-test");
		dao.save(workflowTwo);

		Workflow workflowThree = new Workflow();
		workflowThree.setCreatedAt(cal.getTime());
		workflowThree.setCurrentBucket(1L);
		workflowThree.setLastRun(cal.getTime());
		workflowThree.setState(State.NEW);
		workflowThree.setWorkflowName("subscription-activation-test");
		// Of the three saved, only the RUNNING and NEW workflows match, which gives the +2 checked
		// below.
		dao.save(workflowThree);

		dao.clear();
		List<Workflow> workflows = dao.getWorkflows(new State[] { State.RUNNING, State.NEW });
		Assert.assertNotNull(workflows);
		// Expect two more workflows in the same states than before
		Assert.assertEquals(existingWorkflows.size() + 2, workflows.size());
	}
	
	@Test
	   public void testWorkflowWithTask() throws Exception{
	      Workflow workflow = this.createEntity();
	      workflow = dao.save(workflow);
	      
	      Workflow workflowFound = dao.find(workflow.getId());
	      // A freshly saved activity record starts with no task.
	      Assert.assertNull(workflowFound.getWorkflowActivities().get(0).getActivityRecord().getTask());
	      
	      Tenant tenant = this.getDefaultTenant();
	      BusinessTransaction businessTransaction = new TenantStateChangeTransaction(tenant, tenant.getState(), Tenant.State.ACTIVE);
	      businessTransactionDAO.save(businessTransaction);
	      // The transaction was saved first, so the task refers to a persisted transaction when
	      // taskDAO saves it.
	      Task task =  new Task("NO_TYPE_DEFINED", tenant, tenant.getOwner(), businessTransaction,  Task.State.PENDING, null, DisplayMode.NAVIGATE);
		     task = taskDAO.save(task);
		  WorkflowActivity activity = workflow.getWorkflowActivities().get(0);
		  Assert.assertEquals(false, activity.isNullified());
		  // The task is attached to the in-memory workflow's activity record, and saving the
		  // workflow writes the link.
		  activity.getActivityRecord().setTask(task);
	      dao.save(workflow);

	      workflowFound = dao.find(workflow.getId());
	      Assert.assertNotNull(workflowFound.getWorkflowActivities().get(0).getActivityRecord().getTask());
	      // An id of 0 is what an unsaved task keeps, as testWorkflowWithTaskNotSaved shows.
	      Assert.assertFalse(workflowFound.getWorkflowActivities().get(0).getActivityRecord().getTask().getId().equals(new Long(0)));
	      // The task loaded from the workflow has the same id the task received when taskDAO saved
	      // it.
	      Assert.assertEquals(task.getId(), workflowFound.getWorkflowActivities().get(0).getActivityRecord().getTask().getId());
	   }
	
	@Test
	   public void testWorkflowWithTaskNotSaved() throws Exception{
	      Workflow workflow = this.createEntity();
	      workflow = dao.save(workflow);
	      
	      Workflow workflowFound = dao.find(workflow.getId());
	      Assert.assertNull(workflowFound.getWorkflowActivities().get(0).getActivityRecord().getTask());
	      
	      Tenant tenant = this.getDefaultTenant();
	      BusinessTransaction businessTransaction = new TenantStateChangeTransaction(tenant, tenant.getState(), Tenant.State.ACTIVE);
	      businessTransactionDAO.save(businessTransaction);
	      // Unlike the previous test, the display mode is null and the task is not saved before
	      // being linked.
	      Task  task =  new Task("NO_TYPE_DEFINED", tenant, tenant.getOwner(), businessTransaction,  Task.State.PENDING, null, null);
	      WorkflowActivity activity = workflow.getWorkflowActivities().get(0);
	      // This task is attached without being saved through taskDAO first.
	      activity.getActivityRecord().setTask(task);
	      dao.save(workflow);

	      workflowFound = dao.find(workflow.getId());
	      Assert.assertNotNull(workflowFound.getWorkflowActivities().get(0).getActivityRecord().getTask());
	      // After the save, the found workflow still returns a task, while the local task object
	      // keeps id 0.
	      Assert.assertEquals(new Long(0),task.getId());
	   }
	
	/**
	 * Test the getWorkflowActivitiesOfStatus with different parameters
	 */
	@Test
	public void testWorkflowActivities() throws Exception {
		Workflow workflow = createEntity();
		workflow = dao.save(workflow);
		List<WorkflowActivity> wfact = workflow.getWorkflowActivities();
		Assert.assertNotNull(wfact);
		Assert.assertFalse(wfact.isEmpty());

		WorkflowActivity firstWfact = wfact.get(0);
		// Both activities are placed in the same bucket order, so the bucket filter below returns
		// both of them.
		final int bucketNumber = 2;
		firstWfact.getBucket().setOrder(bucketNumber);
		
		WorkflowActivity wfActTwo = new WorkflowActivity();
		// Only the second activity has an explicit status; the first keeps whatever status a new
		// WorkflowActivity starts with.
		wfActTwo.setStatus(Activity.Status.IN_PROGRESS);
        wfActTwo.setWorkflow(workflow);
        wfActTwo.setActivityId("testActivity-two");
        wfActTwo.getBucket().setOrder(bucketNumber);
        workflow.addWorkflowActivity(wfActTwo);
		
		workflow = dao.save(workflow);
		// With NEW, WAITING and IN_PROGRESS in bucket 2, both activities match, so the first one's
		// default status must be one of these three.
		List<WorkflowActivity> foundActivities = workflow.getWorkflowActivitiesOfStatus(new Activity.Status[]{
				Activity.Status.NEW,
				Activity.Status.WAITING,
				Activity.Status.IN_PROGRESS,},
				new Long(bucketNumber), false);
		Assert.assertEquals(2, foundActivities.size());
		
		// With only IN_PROGRESS, just wfActTwo matches, which shows the status filter excludes the
		// first activity.
		foundActivities = workflow.getWorkflowActivitiesOfStatus(new Activity.Status[]{
				Activity.Status.IN_PROGRESS,},
				new Long(bucketNumber), false);
		Assert.assertEquals(1, foundActivities.size());
		Assert.assertTrue(foundActivities.contains(wfActTwo));
	}
	
	@Test
	public void testWorkflowRead() {
		// Reads a workflow stored under id 1 before the test runs; it is expected to have exactly
		// one activity, and that activity a record.
		Workflow workflow = dao.find(1L);
		Assert.assertNotNull(workflow);
		Assert.assertNotNull(workflow.getWorkflowActivities());
		Assert.assertEquals(1, workflow.getWorkflowActivities().size());
		Assert.assertNotNull(workflow.getWorkflowActivities().get(0));
		Assert.assertNotNull(workflow.getWorkflowActivities().get(0).getActivityRecord());
	}
	
	@Test
	public void testErrorActivitiesWithNullified() {
		// Workflow 8 is stored with two activities, both of which match FAILURE or ERROR in bucket
		// 1 when the last flag is true.
		Workflow workflow = dao.find(8L);
		Assert.assertNotNull(workflow);
		Assert.assertNotNull(workflow.getWorkflowActivities());
		Assert.assertEquals(2, workflow.getWorkflowActivities().size());
		
		Assert.assertNotNull(workflow.getWorkflowActivitiesOfStatus(
				new Activity.Status[]{Activity.Status.FAILURE, Activity.Status.ERROR}, 
				Long.valueOf(1), true));
		Assert.assertEquals(2, workflow.getWorkflowActivitiesOfStatus(
				new Activity.Status[]{Activity.Status.FAILURE, Activity.Status.ERROR}, 
				Long.valueOf(1), true).size());
		
		// With the flag false, one of the two is left out, so the flag decides whether the second
		// activity counts.
		Assert.assertNotNull(workflow.getWorkflowActivitiesOfStatus(
				new Activity.Status[]{Activity.Status.FAILURE, Activity.Status.ERROR}, 
				Long.valueOf(1), false));
		Assert.assertEquals(1, workflow.getWorkflowActivitiesOfStatus(
				new Activity.Status[]{Activity.Status.FAILURE, Activity.Status.ERROR}, 
				Long.valueOf(1), false).size());
		
		// getErrorActivities returns the same single activity count as the query with the flag
		// false.
		Assert.assertNotNull(workflow.getErrorActivities());
		Assert.assertEquals(1, workflow.getErrorActivities().size());
	}
}
