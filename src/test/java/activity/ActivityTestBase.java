package activity;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.platform.admin.service.exceptions.ConnectorManagementServiceException;
import com.citrix.cpbm.workflow.activity.Activity;
import com.vmops.service.TenantService;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import workflow.common.WorkflowServiceTestsBase;

/**
 * base abstract class for all activity JUnit test classes, sub-class of
 * WorkflowServiceTestsBase.
 * 
 * each sub-class must provide an initializeTransaction() and
 * initializeActivity() implementation to initialize the transaction and
 * activity to be tested.
 * 
 * additionally, some of the tests require sub-classes to implement a (usually
 * very short) code block to simulate the activity
 * result (see concrete method descriptions).
 */
public abstract class ActivityTestBase extends WorkflowServiceTestsBase {

	@Autowired
	TenantService tenantService;
	
	/**
	 * the BusinessTransaction to be used for testing the run method of the activity. must be set in either the initializeTransaction method of the sub-class, or the setTransaction method.
	 */
	private BusinessTransaction businessTransaction;

	/**
	 * the history object which stores the started time and the state record of the activity
	 */
	private final Activity.Record activityRecord = new Activity.Record();

	/**
	 * actual implementation of the Activity to be tested in the run method. must be set in either the initializeActivity method of the sub-class, or the setActivity method.
	 */
	private Activity activity;

	protected void setTransaction(BusinessTransaction businessTransaction) {
		this.businessTransaction = businessTransaction;
	}

	protected Activity.Record getActivityRecord() {
		return activityRecord;
	}

	protected void setActivity(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * method run before each test, initializes {@link #activity} and {@link #businessTransaction} through the initializeActivity and initializeTransaction sub-class methods if they have not been set yet.
	 * @throws ConnectorManagementServiceException
	 */
	@Before
	public void setUp() throws ConnectorManagementServiceException {
		// Only fills fields still null, so a test that calls setActivity or setTransaction
		// beforehand keeps its own objects instead of having them replaced here.
		if (activity == null) {
			initializeActivity();
		}
		if (businessTransaction == null) {
			initializeTransaction();
		}
	}

	@After
	public void tearDown() {
		// Both fields are cleared after every test so the null checks in setUp call the
		// initializers again; without this, a mock transaction set by errorActivity would carry
		// into the next test.
		activity = null;
		businessTransaction = null;
	}

	/**
	 * subclass to implement, should set the activity to be tested
	 */
	public abstract void initializeActivity();

	/**
	 * specific implementation for each transaction, or leave to setTransaction
	 * if setTransaction is used for initialization
	 * 
	 * @throws ConnectorManagementServiceException
	 */
	public abstract void initializeTransaction()
			throws ConnectorManagementServiceException;

	/**
	 * implement in test class, should perform the steps such that the activity will return SUCCESS when run
	 */
	public abstract void succeedActivity();

	/**
	 * implement in test class, should perform the steps such that the activity
	 * will return ERROR when run
	 */
	public abstract void errorActivity();
	
	/**
	 * implement in test class, should perform the steps such that the activity will return FAILURE when run. this is activity specific
	 */
	public abstract void failActivity();

	public abstract void makeActivityToBeInProgress();

	/**
	 * implement in test class, should perform the steps such that the activity
	 * will return WAITING when run
	 */
	public abstract void waitForActivity();
	
	/**
	 * the run method will usually return FAILURE when amount of time passed since activity start time passes some threshold. these tests include calling a protected set method in tested code to set threshold to the start time.
	 */
	public abstract void setThresholdToStartTime();

	/**
	 * FIRST TEST CASE - the transaction requested is being successfully done in
	 * the activity
	 * 
	 * @throws Exception
	 */
	@Test
	public void testRunSuccess() throws Exception {
		/* activity.start() and run() must be called to set activityRecord's startTime and the time of run */
		activity.start(businessTransaction, activityRecord);
		// The start time is overwritten with the mocked clock so that threshold checks in run
		// measure time against the mocked date rather than whatever start() recorded.
		activityRecord.setStartedAt(mockDateTimeServiceSetter.getCurrentDate());
		// This first run happens before succeedActivity, so the activity has already gone through
		// one pass in its unsatisfied state; the SUCCESS asserted below comes from the second run.
		activity.run(businessTransaction, activityRecord);

		succeedActivity();

		Activity.Status activityStatus = activity.run(businessTransaction,
				activityRecord);
		Assert.assertEquals(Activity.Status.SUCCESS, activityStatus);
	}

	/**
	 * SECOND TEST CASE - the transaction requested is failing (for any reason
	 * including timeout) in the activity
	 * 
	 * @throws Exception
	 */
	@Test
	public void testRunFailure() throws Exception {
		/* activity.start() must be called and the start time set on activityRecord */
		activity.start(businessTransaction, activityRecord);
		activityRecord.setStartedAt(mockDateTimeServiceSetter.getCurrentDate());

		// Must come after start and the start time are set, since implementations such as a
		// threshold change may read the recorded start time.
		failActivity();

		Activity.Status activityStatus = activity.run(businessTransaction,
				activityRecord);
		Assert.assertEquals(Activity.Status.FAILURE, activityStatus);
	}

	/**
	 * THIRD TEST CASE - the transaction requested is still waiting or in
	 * progress.
	 * 
	 * @throws Exception
	 */
	@Test
	public void testRunWaitingOrInProgress() throws Exception {

		/* activity.start() must be called and the start time set on activityRecord */
		activity.start(businessTransaction, activityRecord);
		activityRecord.setStartedAt(mockDateTimeServiceSetter.getCurrentDate());

		waitForActivity();
		// Both hooks run, so an activity only needs to implement one of them; the other may be
		// left empty.
		makeActivityToBeInProgress();

		Activity.Status activityStatus = activity.run(businessTransaction,
				activityRecord);
		/*
		 * we will accept either one of the statuses
		 */
		ArrayList<Activity.Status> expected = new ArrayList<Activity.Status>();
		// Either status passes, because whether an unfinished activity reports WAITING or
		// IN_PROGRESS is left to each implementation.
		expected.add(Activity.Status.WAITING);
		expected.add(Activity.Status.IN_PROGRESS);

		Assert.assertTrue(
				"activity status should either be waiting or in progress",
				expected.contains(activityStatus));
	}
	
	/**
	 * FOURTH TEST CASE - an itemized version of the second case, making sure the activity will always return FAILURE after its timeout has elapsed
	 * @throws Exception
	 */
	@Test
	public void testRunAfterThreshold() throws Exception {
		activity.start(businessTransaction, activityRecord);
		activityRecord.setStartedAt(mockDateTimeServiceSetter.getCurrentDate());

		// Called after the start time is set, because implementations work out the threshold from
		// the elapsed time since getStartedAt.
		setThresholdToStartTime();
		Activity.Status activityStatus = activity.run(businessTransaction,
				activityRecord);
		Assert.assertEquals(Activity.Status.FAILURE, activityStatus);
	}

	/**
	 * LAST TEST CASE - some exception is thrown during the run of the activity
	 * 
	 * @throws Exception
	 */
	@Test(expected = Exception.class)
	public void testRunError() throws Exception {
		// No start time is set here, because this case only checks that run throws once
		// errorActivity has swapped in a transaction that fails.
		activity.start(businessTransaction, activityRecord);

		errorActivity();

		Activity.Status activityStatus = activity.run(businessTransaction,
				activityRecord);
		// Reached only if run returns normally; the expected Exception on the annotation means a
		// thrown exception is what makes this test pass.
		Assert.assertEquals(Activity.Status.ERROR, activityStatus);
	}
}
