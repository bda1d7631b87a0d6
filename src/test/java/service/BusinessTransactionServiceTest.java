/*
 * Exercises the business transaction service against the Spring context built from the two
 * workflow XML files, using fixture rows from the test database together with the DAOs, event
 * listener and tenant factory inherited from ServiceTestsBase. Most tests create or locate a
 * transaction, drive it through save, update, trigger, complete or terminate, then read it back
 * and check its state, dates, linked workflow and task, and the portal events the listener
 * recorded. For the complete paths, collaborators inside the service are replaced with EasyMock
 * mocks by unwrapping the AOP proxy and writing the private field on its target, so the service's
 * own logic runs against scripted success or failure. Several tests read and change the same
 * fixture transaction 41813 and subscription 1730, and most of them assert the starting state they
 * need before acting.
 */
package service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.citrix.cpbm.core.workflow.event.TriggerTransaction;
import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.SubscriptionActivationTransaction;
import com.citrix.cpbm.core.workflow.model.Task;
import com.citrix.cpbm.core.workflow.model.TenantAccountTypeConversionTransaction;
import com.citrix.cpbm.core.workflow.model.TenantStateChangeTransaction;
import com.citrix.cpbm.core.workflow.service.BusinessTransactionService;
import com.citrix.cpbm.core.workflow.service.NoSuchBusinessTransactionException;
import com.citrix.cpbm.core.workflow.service.TaskService;
import com.citrix.cpbm.workflow.model.Workflow;
import com.citrix.cpbm.workflow.service.WorkflowService;
import com.vmops.event.AccountConverted;
import com.vmops.event.PortalEvent;
import com.vmops.event.ProvisionResourceFailedEvent;
import com.vmops.event.TenantActivation;
import com.vmops.internal.service.SubscriptionService;
import com.vmops.model.AccountType;
import com.vmops.model.Subscription;
import com.vmops.model.Tenant;
import com.vmops.model.Tenant.State;
import com.vmops.persistence.SubscriptionDAO;
import com.vmops.service.TenantService;
import com.vmops.service.billing.BillingAdminService;
import com.vmops.service.exceptions.ProvisionResourceFailedException;

import common.ServiceTestsBase;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.easymock.EasyMock;
import org.easymock.IAnswer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.aop.framework.Advised;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.test.util.ReflectionTestUtils;

/**
 * Unit tests for the Spring managed implementation of the
 * <code>com.citrix.cpbm.core.workflow.service.BusinessTransactionService</code>
 * interface.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = {
	"classpath:/applicationContext-workflow-test.xml",
	"classpath:/applicationContext-workflow-customizations.xml" })
public class BusinessTransactionServiceTest extends ServiceTestsBase {

	// Injected by bean name, so this is the Spring-managed bean itself; unwrapProxy casts it to
	// Advised, so these tests depend on the context wrapping it in a Spring AOP proxy.
	private @Resource(name = "businessTransactionService")
	BusinessTransactionService businessTransactionService;
	
	// Loads fixture subscriptions by id, and in the error-path tests saves a changed state before
	// the service reads the subscription through a transaction.
	@Autowired
	private SubscriptionDAO subscriptionDao;
	
	// Reads task state directly so the terminate tests can check that a pending task moved to
	// TERMINATED.
	@Autowired
	private TaskService taskService;
	
	// Reads workflow state either by numeric id or by the workflow id string held on a
	// transaction.
	@Autowired
	private WorkflowService workflowService;
	
	// A freshly saved transaction must get an id, start in NEW with a start date, and have no
	// workflow id; the subscription case checks the same id and workflow fields for the other
	// subtype.
	@Test
	public void testSave() {

		// Account Status Change Business Transaction
		Tenant tenant = tenantDAO.find( 5L );
		// save returns the base type, so the result is cast back to the subtype passed in; the
		// initial state is whatever tenant 5 has in the fixtures, which is why the check compares
		// against the tenant rather than a fixed value.
		TenantStateChangeTransaction asct = (TenantStateChangeTransaction) this.businessTransactionService.save( new TenantStateChangeTransaction( tenant, tenant.getState(), State.ACTIVE ) );

		assertNotNull( asct );
		assertNotNull( asct.getId() );
		assertEquals( tenant.getState(), asct.getTenantInitialState() );
		assertEquals( State.ACTIVE, asct.getTenantTargetState() );
		// save alone attaches no workflow; the workflow id is set only by later calls, as in
		// testUpdate and testGetBusinessTransactionByWorkflowId.
		assertNull( asct.getWorkflowId() );
		assertEquals( BusinessTransaction.State.NEW, asct.getState() );
		assertNotNull( asct.getStartDate() );

		// Subscription Status Change Business Transaction
		Subscription subscription = this.subscriptionDao.find( 11L );
		// Subscription.State is written out in full because the bare name State is imported as
		// Tenant.State.
		SubscriptionActivationTransaction ssct = (SubscriptionActivationTransaction) this.businessTransactionService.save( new SubscriptionActivationTransaction( subscription, subscription.getState(), com.vmops.model.Subscription.State.CANCELED, false ) );

		assertNotNull( ssct );
		assertNotNull( ssct.getId() );
		assertEquals( subscription.getState(), ssct.getSubscriptionInitialState() );
		assertEquals( com.vmops.model.Subscription.State.CANCELED, ssct.getSubscriptionTargetState() );
		assertNull( ssct.getWorkflowId() );
	}

	

	// Relies on fixture transaction 41813 being a SubscriptionActivationTransaction; if the row is
	// missing, the checked exception is turned into a plain test failure.
	@Test
	public void testLoad() {

		try {
			SubscriptionActivationTransaction businessTransaction = (SubscriptionActivationTransaction) this.businessTransactionService.locate( 41813L );
			// Calling toString makes the test fail if rendering the loaded transaction throws.
			businessTransaction.toString();
			// A positive id shows that the linked subscription came back with the transaction.
			assertTrue( businessTransaction.getSubscription().getId() > 0L );
		}
		catch( NoSuchBusinessTransactionException e ) {
			fail();
		}
	}

	// Saves a new tenant state change transaction, sets a workflow id on it and passes it to
	// update.
	@Test
	public void testUpdate() {

		// Create a new Tenant State Change business Transaction.
		Tenant tenant = tenantDAO.find( 5L );
		TenantStateChangeTransaction asct = (TenantStateChangeTransaction) this.businessTransactionService.save( new TenantStateChangeTransaction( tenant, tenant.getState(), State.ACTIVE ) );

		assertNotNull( asct );
		assertNotNull( asct.getId() );
		assertEquals( tenant.getState(), asct.getTenantInitialState() );
		assertEquals( State.ACTIVE, asct.getTenantTargetState() );
		assertNull( asct.getWorkflowId() );

		// Set the Workflow ID of the businessTransaction and upate it.
		asct.setWorkflowId( "1e42822b-cad6-4dc0-bb77-99abb9395j1a" );
		// update receives the instance with the workflow id already set; the check below reads
		// that same instance after the call.
		this.businessTransactionService.update( asct );

		// Assert that the Worklfow ID has been set.
		assertEquals( "1e42822b-cad6-4dc0-bb77-99abb9395j1a", asct.getWorkflowId() );
	}

	

	/**
	 * 
	 * @throws NoSuchBusinessTransactionException
	 */
	@Test
	public void testLocate() throws NoSuchBusinessTransactionException {

		// Create a new Tenant State Change business Transaction.
		Tenant tenant = tenantDAO.find( 5L );
		// Only the generated id is kept, so the object checked below comes from locate and not
		// from save.
		Long triggerId = this.businessTransactionService.save( new TenantStateChangeTransaction( tenant, tenant.getState(), State.ACTIVE ) ).getId();

		TenantStateChangeTransaction asct = (TenantStateChangeTransaction) this.businessTransactionService.locate( triggerId );

		assertNotNull( asct );
		assertNotNull( asct.getId() );
		assertEquals( tenant.getState(), asct.getTenantInitialState() );
		assertEquals( State.ACTIVE, asct.getTenantTargetState() );
		assertNull( asct.getWorkflowId() );
	}

	

	/**
	 * 
	 * @throws NoSuchBusinessTransactionException
	 */
	@Test(expected = NoSuchBusinessTransactionException.class)
	public void testLocateWithException() throws NoSuchBusinessTransactionException {

		// Id 99 must have no row in the fixture data; locate reports that with
		// NoSuchBusinessTransactionException, which the annotation expects.
		this.businessTransactionService.locate( 99L );
	}

	

	/**
	 * 
	 * @throws NoSuchBusinessTransactionException
	 */
	@Test
	public void testTrigger() throws NoSuchBusinessTransactionException {

		// Create a new Account Status Change business Transaction.
		Tenant tenant = this.createTestTenant( this.accountTypeDAO.getDefaultRegistrationAccountType() );
		// Forcing NEW on the helper tenant makes the transaction's initial state NEW whatever
		// state createTestTenant gave it.
		tenant.setState( State.NEW );
		TenantStateChangeTransaction transaction = new TenantStateChangeTransaction( tenant, tenant.getState(), State.ACTIVE );
		// trigger both persists the transaction, which gives it an id, and publishes an event; the
		// equality check uses the transaction classes' equals on the input and the returned
		// object.
		TenantStateChangeTransaction newTransaction = (TenantStateChangeTransaction) this.businessTransactionService.trigger( transaction );

		assertNotNull( newTransaction );
		assertNotNull( newTransaction.getId() );
		assertEquals( transaction, newTransaction );

		// Assert that a portal event has been raised.
		assertNotNull( eventListener.getEvents() );
		// A count of exactly one requires the listener to hold no events from the tenant setup
		// above, and trigger to publish a single event.
		assertEquals( 1, eventListener.getEvents().size() );

		PortalEvent event = eventListener.getEvents().get( 0 );
		assertNotNull( event );
		assertEquals( TriggerTransaction.class, event.getPayload().getClass() );

		// The event payload carries only the transaction id, so locate is used to show that the id
		// points to a stored TenantStateChangeTransaction equal to the one triggered.
		TriggerTransaction triggerTransaction = (TriggerTransaction) event.getPayload();
		BusinessTransaction tenantStateChangeTransaction = this.businessTransactionService.locate( triggerTransaction.getBusinessTransactionId() );
		assertEquals( TenantStateChangeTransaction.class, tenantStateChangeTransaction.getClass() );
		assertEquals( transaction, tenantStateChangeTransaction );
	}

	

	// Looks up a transaction by its workflow id string instead of its numeric id.
	@Test
	public void testGetBusinessTransactionByWorkflowId() {

		// Create a new Account Status Change business Transaction.
		Tenant tenant = this.createTestTenant( this.accountTypeDAO.getDefaultRegistrationAccountType() );
		tenant.setState( State.NEW );
		TenantStateChangeTransaction transaction = new TenantStateChangeTransaction( tenant, tenant.getState(), State.ACTIVE );
		BusinessTransaction businessTransaction = this.businessTransactionService.save( transaction );
		businessTransaction.setWorkflowId( "1e42822b-cad6-4dc0-bb77-99abb9395h1a" );
		// The second save writes the workflow id set on the already stored transaction; its return
		// value replaces the reference, so the comparison below uses the saved instance.
		businessTransaction = this.businessTransactionService.save( businessTransaction );

		// The lookup key is the same literal set above, so the test depends on it matching exactly
		// one stored transaction.
		BusinessTransaction foundTransaction = this.businessTransactionService.getBusinessTransaction( "1e42822b-cad6-4dc0-bb77-99abb9395h1a" );
		assertEquals( businessTransaction, foundTransaction );
	}

	

	// Checks that listing by tenant includes newly saved transactions and that the two numeric
	// arguments limit the result.
	@Test
	public void testGetAllBusinessTransactions() {
		Tenant tenant = tenantDAO.find( 5L );
		// Arguments 0, 0 return the whole list, which the size check relies on: if tenant 5
		// already had N transactions, the list must hold N + 2 after the two saves.
		List<BusinessTransaction> existingList = businessTransactionService.getAllBusinessTransactions( tenant, 0, 0 );
		TenantStateChangeTransaction tsct = new TenantStateChangeTransaction( tenant, State.NEW, Tenant.State.ACTIVE );
		businessTransactionService.save( tsct );
		TenantStateChangeTransaction tsct2 = new TenantStateChangeTransaction( tenant, State.ACTIVE, Tenant.State.SUSPENDED );
		businessTransactionService.save( tsct2 );
		List<BusinessTransaction> newList = businessTransactionService.getAllBusinessTransactions( tenant, 0, 0 );
		assertEquals( existingList.size() + 2, newList.size() );

		// With at least two rows now present, 1, 1 returns one row and 1, 2 returns two, which
		// fits the arguments acting as page number and page size.
		assertEquals( businessTransactionService.getAllBusinessTransactions( tenant, 1, 1 ).size(), 1 );
		assertEquals( businessTransactionService.getAllBusinessTransactions( tenant, 1, 2 ).size(), 2 );
		// Every row in the full list must belong to the tenant queried.
		for( BusinessTransaction tsc : newList ) {
			assertEquals( tenant, tsc.getTenant() );
		}

	}

	

	/**
	 * 
	 * @throws Exception
	 */
	@Test
	public void testCompleteSubscriptionActivationTransaction() throws Exception {

		// Load the Unique workflow transaction.
		BusinessTransaction businessTransaction = this.businessTransactionService.locate( 41813L );
		Subscription subscription;

		// A default mock throws on any call not recorded here; verify is never called on it, so
		// provisionResource returning null and activateSubscription returning true are allowed
		// without being required.
		SubscriptionService subscriptionService = EasyMock.createMock( SubscriptionService.class );
		EasyMock.expect( subscriptionService.provisionResource( EasyMock.anyObject( Subscription.class ) ) ).andReturn( null );
		EasyMock.expect( subscriptionService.activateSubscription( EasyMock.anyObject( Subscription.class ) ) ).andReturn( true );
		EasyMock.replay( subscriptionService );

		// The field is written on the target behind the proxy, since writing to the proxy object
		// would not reach the instance that calls are delegated to; the type argument also
		// requires the field to be of type SubscriptionService.
		ReflectionTestUtils.setField( this.unwrapProxy( this.businessTransactionService ), "subscriptionService", subscriptionService, SubscriptionService.class );

		// complete runs the service's own activation logic with the mocked collaborator in place
		// of the real one.
		this.businessTransactionService.complete( businessTransaction );

		// Subscription 1730 is the one behind transaction 41813;
		// testTerminateSubscriptionWithWorkflow and testGetWorkflowForSubscription reach the same
		// transaction and workflow through it.
		subscription = this.subscriptionDao.find( 1730L );
		assertNotNull( subscription );
		// The subscription is read back through the DAO after complete, so ACTIVE here is the
		// state as stored.
		assertEquals( Subscription.State.ACTIVE, subscription.getState() );

		// load the transaction and assert it's state and endDate
		BusinessTransaction afterCompletion = businessTransactionService.locate( new Long( 41813 ) );
		// The transaction itself records the outcome: SUCCESS plus an end date.
		assertEquals( BusinessTransaction.State.SUCCESS, afterCompletion.getState() );
		assertNotNull( afterCompletion.getEndDate() );
	}

	/**
	 * 
	 * @throws Exception
	 */
	@Test
	public void testCompleteAccountTypeChangeTransaction() throws Exception {

		// Tenant 5 is looked up by its string id here, unlike the numeric lookups above.
		Tenant tenant = tenantDAO.find( "5" );
		AccountType initialAccountType = accountTypeDAO.getAccountTypeByName( "RETAIL" );
		AccountType targetAccountType = accountTypeDAO.getAccountTypeByName( "Corporate" );
		// Guards the fixture assumption that tenant 5 starts as RETAIL; the billing mock below
		// depends on this conversion not starting from a trial account.
		assertEquals( initialAccountType, tenant.getAccountType() );

		// Create the account type conversion transaction.
		TenantAccountTypeConversionTransaction tatcTransaction = new TenantAccountTypeConversionTransaction( tenant, targetAccountType, "PAYMENT INFO UPDATE" );
		businessTransactionService.save( tatcTransaction );

		// Recording preAccountTypeConversion with no return value makes it an expected void call,
		// once by default; verify at the end fails unless complete made it with this tenant and
		// target type.
		TenantService mockTenantService = EasyMock.createMock( TenantService.class );
		mockTenantService.preAccountTypeConversion( tenant, targetAccountType );
		EasyMock.expectLastCall();
		EasyMock.replay( mockTenantService );

		// Without a type argument the field is found by name alone.
		ReflectionTestUtils.setField( this.unwrapProxy( this.businessTransactionService ), "tenantService", mockTenantService );

		BillingAdminService billingAdminService = EasyMock.createMock( BillingAdminService.class );
		billingAdminService.resetStatement( tenant );
		// Any call to resetStatement runs this answer, which throws an AssertionError at the call
		// site; anyTimes lets verify pass when it is never called, so the mock demands that a
		// non-trial conversion skips the statement reset.
		EasyMock.expectLastCall().andAnswer( new IAnswer<Object>() {

			public Object answer() throws Throwable {
				fail( "resetStatement method should not be called as it is not a trial account" );
				return null;
			}
		} ).anyTimes();

		EasyMock.replay( billingAdminService );
		ReflectionTestUtils.setField( this.unwrapProxy( this.businessTransactionService ), "billingAdminService", billingAdminService );

		// complete runs the conversion with both mocks in place.
		businessTransactionService.complete( tatcTransaction );

		// assert the transaction's state and endDate
		assertEquals( BusinessTransaction.State.SUCCESS, tatcTransaction.getState() );
		// Account type, payment info and payment mode are read from the tenant object the test
		// holds, so complete must change that same tenant; the expected mode is the first one the
		// Corporate type supports.
		assertEquals( targetAccountType, tenant.getAccountType() );
		assertEquals( tatcTransaction.getPaymentInfo(), tenant.getTenantExtraInformation().getPaymentInfo() );
		assertEquals( targetAccountType.getSupportedPaymentModes().get( 0 ), tenant.getTenantExtraInformation().getPaymentMode() );
		assertNotNull( tenant.getTenantExtraInformation().getPaymentInfoEffectiveChangeDate() );
		assertNotNull( tatcTransaction.getEndDate() );

		assertNotNull( eventListener.getEvents() );
		// Exactly one event, an AccountConverted whose tenant uuid matches the converted tenant,
		// is published on success.
		assertEquals( 1, eventListener.getEvents().size() );
		assertEquals( AccountConverted.class, eventListener.getEvents().get( 0 ).getPayload().getClass() );

		assertEquals( tenant.getUuid(), ( (AccountConverted) eventListener.getEvents().get( 0 ).getPayload() ).getTenantUuid() );

		EasyMock.verify( mockTenantService );
		EasyMock.verify( billingAdminService );
	}

	/**
	 * 
	 * @throws Exception
	 */
	@Test
	public void testCompleteAccountTypeChangeTransactionTrialToCorporate() throws Exception {

		// Tenant 1729 must start as a Trial account, which is what makes the statement reset below
		// expected rather than forbidden.
		Tenant tenant = tenantDAO.find( "1729" );
		AccountType initialAccountType = accountTypeDAO.getAccountTypeByName( "Trial" );
		AccountType targetAccountType = accountTypeDAO.getAccountTypeByName( "Corporate" );
		assertEquals( initialAccountType, tenant.getAccountType() );

		// Create the account type conversion transaction.
		TenantAccountTypeConversionTransaction tatcTransaction = new TenantAccountTypeConversionTransaction( tenant, targetAccountType, "PAYMENT INFO UPDATE" );
		businessTransactionService.save( tatcTransaction );

		TenantService mockTenantService = EasyMock.createMock( TenantService.class );
		mockTenantService.preAccountTypeConversion( tenant, targetAccountType );
		EasyMock.expectLastCall();
		EasyMock.replay( mockTenantService );

		ReflectionTestUtils.setField( this.unwrapProxy( this.businessTransactionService ), "tenantService", mockTenantService );

		BillingAdminService billingAdminService = EasyMock.createMock( BillingAdminService.class );
		billingAdminService.resetStatement( tenant );
		// Here resetStatement is recorded once with no anyTimes, so verify fails unless the trial
		// conversion calls it exactly once for this tenant.
		EasyMock.expectLastCall();
		EasyMock.replay( billingAdminService );
		ReflectionTestUtils.setField( this.unwrapProxy( this.businessTransactionService ), "billingAdminService", billingAdminService );

		// Same completion path as the RETAIL case; only the starting account type and the billing
		// expectation differ.
		businessTransactionService.complete( tatcTransaction );

		// assert the transaction's state and endDate
		assertEquals( BusinessTransaction.State.SUCCESS, tatcTransaction.getState() );
		assertEquals( targetAccountType, tenant.getAccountType() );
		assertEquals( tatcTransaction.getPaymentInfo(), tenant.getTenantExtraInformation().getPaymentInfo() );
		assertEquals( targetAccountType.getSupportedPaymentModes().get( 0 ), tenant.getTenantExtraInformation().getPaymentMode() );
		assertNotNull( tenant.getTenantExtraInformation().getPaymentInfoEffectiveChangeDate() );
		assertNotNull( tatcTransaction.getEndDate() );

		assertNotNull( eventListener.getEvents() );
		assertEquals( 1, eventListener.getEvents().size() );
		assertEquals( AccountConverted.class, eventListener.getEvents().get( 0 ).getPayload().getClass() );

		assertEquals( tenant.getUuid(), ( (AccountConverted) eventListener.getEvents().get( 0 ).getPayload() ).getTenantUuid() );

		EasyMock.verify( mockTenantService );
		EasyMock.verify( billingAdminService );
	}

	/**
	 * 
	 * @throws Exception
	 */
	@Test
	public void testCompleteAccountTypeChangeTransactionError() throws Exception {

		// Same RETAIL tenant and Corporate target as the success case, with the pre-conversion
		// step made to fail.
		Tenant tenant = tenantDAO.find( "5" );
		AccountType initialAccountType = accountTypeDAO.getAccountTypeByName( "RETAIL" );
		AccountType targetAccountType = accountTypeDAO.getAccountTypeByName( "Corporate" );
		assertEquals( initialAccountType, tenant.getAccountType() );

		// Create the account type conversion transaction.
		TenantAccountTypeConversionTransaction tatcTransaction = new TenantAccountTypeConversionTransaction( tenant, targetAccountType, "PAYMENT INFO UPDATE" );
		businessTransactionService.save( tatcTransaction );
		TenantService mockTenantService = EasyMock.createMock( TenantService.class );
		mockTenantService.preAccountTypeConversion( tenant, targetAccountType );
		// The mock throws from preAccountTypeConversion, yet complete returns normally afterwards,
		// so the service absorbs the failure and records it on the transaction.
		EasyMock.expectLastCall().andThrow( new RuntimeException( "some random exception" ) );
		EasyMock.replay( mockTenantService );
		ReflectionTestUtils.setField( this.unwrapProxy( this.businessTransactionService ), "tenantService", mockTenantService );
		businessTransactionService.complete( tatcTransaction );

		// assert the transaction's state and endDate
		assertEquals( BusinessTransaction.State.ERROR, tatcTransaction.getState() );
		assertEquals( initialAccountType, tenant.getAccountType() );
		// assertNotSame compares references only, so it checks that the tenant does not hold the
		// very object stored on the transaction.
		assertNotSame( tatcTransaction.getPaymentInfo(), tenant.getTenantExtraInformation().getPaymentInfo() );
		assertEquals( initialAccountType.getSupportedPaymentModes().get( 0 ), tenant.getTenantExtraInformation().getPaymentMode() );
		assertNotNull( tenant.getTenantExtraInformation().getPaymentInfoEffectiveChangeDate() );
		assertNotNull( tatcTransaction.getEndDate() );
		assertNotNull( eventListener.getEvents() );
		// No event at all is published when the conversion fails, in contrast with the single
		// AccountConverted on success.
		assertEquals( 0, eventListener.getEvents().size() );
		EasyMock.verify( mockTenantService );
	}

	/**
	 * Returns the target object behind the Spring AOP proxy.
	 * 
	 * @param businessTransactionService
	 * @return
	 * @throws Exception
	 */
	private BusinessTransactionService unwrapProxy( BusinessTransactionService businessTransactionService ) throws Exception {

		// The cast throws ClassCastException if the bean is not a Spring AOP proxy; the target
		// source then hands back the object the proxy delegates to.
		Advised advised = (Advised) businessTransactionService;
		Object target = advised.getTargetSource().getTarget();
		return (BusinessTransactionService) target;
	}

	
	
	/**
	 * 
	 * @throws Exception
	 */
	@Test
	public void testCompleteSubscriptionActivationTransactionError() throws Exception {

		// Load the Unique workflow transaction.
		BusinessTransaction businessTransaction = this.businessTransactionService.locate( 41813L );

		// load the subscription Entity
		Subscription subscription = subscriptionDao.find( 1730L );

		// A strict mock also checks the order of calls; setting the field before recording is fine
		// because the field holds the mock reference, and only replay switches it from recording
		// to checking.
		SubscriptionService subscriptionService = EasyMock.createStrictMock( SubscriptionService.class );
		ReflectionTestUtils.setField( this.unwrapProxy( this.businessTransactionService ), "subscriptionService", subscriptionService, SubscriptionService.class );
		// Activation fails with a runtime exception to drive the service's error path.
		EasyMock.expect( subscriptionService.activateSubscription( EasyMock.anyObject( Subscription.class ) ) )
				.andThrow( new RuntimeException( "some runtime exception on activate" ) );
		// cancelSubscription may be called any number of times, zero included, after the failed
		// activation; a call to any other method fails because it was not recorded.
		subscriptionService.cancelSubscription( EasyMock.anyObject( Subscription.class ) );
		EasyMock.expectLastCall().anyTimes();

		EasyMock.replay( subscriptionService );
		this.businessTransactionService.complete( businessTransaction );

		// Reread after complete so the activation date checked is the stored value, which stays
		// null when activation fails.
		subscription = subscriptionDao.find( 1730L );
		assertNotNull( subscription );
		assertNull( subscription.getActivationDate() );

		// load the transaction and assert it's state and endDate
		BusinessTransaction afterCompletion = businessTransactionService.locate( new Long( 41813 ) );
		// The failure is recorded as ERROR with an end date on the stored transaction.
		assertEquals( BusinessTransaction.State.ERROR, afterCompletion.getState() );
		assertNotNull( afterCompletion.getEndDate() );
	}

	

	/**
	 * 
	 * @throws NoSuchBusinessTransactionException
	 */
	@Test
	public void testTerminate() throws NoSuchBusinessTransactionException {

		// Preconditions: transaction 41815 is NEW, its task is PENDING and workflow 10 is RUNNING
		// before terminate.
		BusinessTransaction businessTransaction = this.businessTransactionService.locate( 41815L );
		assertNotNull( businessTransaction );
		assertEquals( BusinessTransaction.State.NEW, businessTransaction.getState() );
		
		Task task = this.taskService.get( "6866D6BB-46BB-41DA-B2FD-F721FE7B00D9" );
		assertNotNull( task );
		assertEquals( Task.State.PENDING, task.getState() );
		
		Workflow workflow = this.workflowService.locate( 10L );
		assertNotNull( workflow );
		assertEquals( Workflow.State.RUNNING, workflow.getState() );
		
		Tenant tenant = this.tenantDAO.find( 9L );
		// Terminating by tenant reaches transaction 41815, its pending task and workflow 10, which
		// the rereads below show all moved to TERMINATED.
		this.businessTransactionService.terminate( tenant );

		businessTransaction = this.businessTransactionService.locate( 41815L );
		assertNotNull( businessTransaction );
		assertEquals( BusinessTransaction.State.TERMINATED, businessTransaction.getState() );
		
		task = this.taskService.get( "6866D6BB-46BB-41DA-B2FD-F721FE7B00D9" );
		assertNotNull( task );
		assertEquals( Task.State.TERMINATED, task.getState() );
		
		workflow = this.workflowService.locate( 10L );
		assertNotNull( workflow );
		assertEquals( Workflow.State.TERMINATED, workflow.getState() );
	}

	

	/**
	 * 
	 * @throws NoSuchBusinessTransactionException
	 */
	@Test
	public void testTerminateSubscriptionWithWorkflow() throws NoSuchBusinessTransactionException {

		// Subscription 1730 is the entity whose transaction, workflow and task this test expects
		// terminate to stop.
		Subscription subscription = this.subscriptionDao.find( 1730L );
		
		BusinessTransaction businessTransaction = this.businessTransactionService.locate( 41813L );
		assertNotNull( businessTransaction );
		assertEquals( BusinessTransaction.State.RUNNING, businessTransaction.getState() );
		
		// The workflow is found through the workflow id string stored on the transaction, not by a
		// fixed number.
		Workflow workflow = this.workflowService.locate( businessTransaction.getWorkflowId() );
		assertNotNull( workflow );
		assertEquals( Workflow.State.RUNNING, workflow.getState() );

		Task task = this.taskService.get( "6866D6BC-46BB-41DA-B2FD-F721FE7B00D9" );
		assertNotNull( task );
		assertEquals( Task.State.PENDING, task.getState() );
		
		// Terminating by subscription must cascade to the transaction, its workflow and its
		// pending task, as the checks below show.
		this.businessTransactionService.terminate( subscription );

		businessTransaction = this.businessTransactionService.locate( 41813L );
		assertNotNull( businessTransaction );
		assertEquals( BusinessTransaction.State.TERMINATED, businessTransaction.getState() );
		
		workflow = this.workflowService.locate( businessTransaction.getWorkflowId() );
		assertNotNull( workflow );
		assertEquals( Workflow.State.TERMINATED, workflow.getState() );
		
		task = this.taskService.get( "6866D6BC-46BB-41DA-B2FD-F721FE7B00D9" );
		assertNotNull( task );
		assertEquals( Task.State.TERMINATED, task.getState() );
	}

	@Test
	public void testGetBusinessTransactions() {

		// Tenant 9 owns five fixture transactions in NEW or ERROR state with tenant scope; every
		// count below is derived from that set.
		Tenant tenant = this.tenantDAO.find( "9" );

		// NEW and ERROR in tenant scope with paging 0, 0 returns all five matching rows.
		List<BusinessTransaction> transactions = businessTransactionService.getBusinessTransactions( tenant, new BusinessTransaction.State[] { BusinessTransaction.State.NEW, BusinessTransaction.State.ERROR }, BusinessTransaction.Scope.TENANT, 0, 0 );
		assertNotNull(transactions );
		assertEquals( 5, transactions.size() );

		// Page 1 of size 2 returns two rows, both NEW, so in the order the query returns, the
		// first page holds only NEW rows.
		transactions = businessTransactionService.getBusinessTransactions( tenant, new BusinessTransaction.State[] { BusinessTransaction.State.NEW, BusinessTransaction.State.ERROR }, BusinessTransaction.Scope.TENANT, 1, 2 );
		assertNotNull(transactions );
		assertEquals( 2, transactions.size() );
		assertEquals( BusinessTransaction.State.NEW, transactions.get( 0 ).getState() );
		assertEquals( BusinessTransaction.State.NEW, transactions.get( 1 ).getState() );
		
		// A page size of 6 exceeds the five matches, so page 1 returns all five.
		transactions = businessTransactionService.getBusinessTransactions( tenant, new BusinessTransaction.State[] { BusinessTransaction.State.NEW, BusinessTransaction.State.ERROR }, BusinessTransaction.Scope.TENANT, 1, 6 );
		assertNotNull(transactions );
		assertEquals( 5, transactions.size() );		
		
		// A null state array still gives five, the same count as filtering on NEW and ERROR.
		transactions = businessTransactionService.getBusinessTransactions( tenant, null, BusinessTransaction.Scope.TENANT, 0, 0 );
		assertNotNull(transactions );
		assertEquals( 5, transactions.size() );
		
		// Filtering on NEW alone still fills a page of two, so at least two of the five are NEW.
		transactions = businessTransactionService.getBusinessTransactions( tenant, new BusinessTransaction.State[] { BusinessTransaction.State.NEW }, BusinessTransaction.Scope.TENANT, 1, 2 );
		assertNotNull(transactions );
		assertEquals( 2, transactions.size() );
		
		// User scope matches none of tenant 9's transactions, whatever the states.
		transactions = businessTransactionService.getBusinessTransactions( tenant, new BusinessTransaction.State[] { BusinessTransaction.State.NEW, BusinessTransaction.State.ERROR }, BusinessTransaction.Scope.USER, 0, 0 );
		assertNotNull(transactions );
		assertEquals( 0, transactions.size() );
		
		transactions = businessTransactionService.getBusinessTransactions( tenant, null, BusinessTransaction.Scope.TENANT, 0, 0 );
		assertNotNull(transactions );
		assertEquals( 5, transactions.size() );

		// A null scope gives five, the same as tenant scope.
		transactions = businessTransactionService.getBusinessTransactions( tenant, null, null, 0, 0 );
		assertNotNull(transactions );
		assertEquals( 5, transactions.size() );

		// User scope with no state filter still returns nothing for this tenant.
		transactions = businessTransactionService.getBusinessTransactions( tenant, null, BusinessTransaction.Scope.USER, 0, 0 );
		assertNotNull(transactions );
		assertEquals( 0, transactions.size() );
	}

	/**
	 * 
	 * @throws NoSuchBusinessTransactionException
	 */
	@Test
	public void testGetWorkflowForSubscription() throws NoSuchBusinessTransactionException {

		// Subscription 1730 is linked to the running transaction 41813 and its workflow.
		Subscription subscription = this.subscriptionDao.find( 1730L );
		
		BusinessTransaction businessTransaction = this.businessTransactionService.locate( 41813L );
		assertNotNull( businessTransaction );
		assertEquals( BusinessTransaction.State.RUNNING, businessTransaction.getState() );
		
		Workflow workflow = this.workflowService.locate( businessTransaction.getWorkflowId() );
		assertNotNull( workflow );
		assertEquals( Workflow.State.RUNNING, workflow.getState() );

		// The uuid returned for the subscription must equal that of the workflow reached through
		// the transaction's workflow id.
		String workflowUuid = this.businessTransactionService.getWorkflowUuid( subscription );
		assertEquals( workflow.getUuid(), workflowUuid );
	}

	
	
	/**
	 * 
	 * @throws Exception
	 */
	@Test
	public void testCompleteTenantStateChangeTransaction() throws Exception {
		
		// load the transaction
		BusinessTransaction transaction = businessTransactionService.locate(new Long(41000));
		// Fixture transaction 41000 must be a tenant state change transaction for the cast below.
		assertTrue(transaction instanceof TenantStateChangeTransaction);
		TenantStateChangeTransaction tsct = (TenantStateChangeTransaction) transaction;
		
		// Clearing first means index 0 below is an event raised by complete.
		eventListener.clear();
		
		// complete the transaction
		businessTransactionService.complete(transaction);
		
		// assert tenant status
		Tenant tenant = transaction.getTenant();
		// The tenant is taken from the transaction after complete and must now be in the target
		// state the transaction records.
		assertEquals(tsct.getTenantTargetState(), tenant.getState());
		
		assertTrue("There should be an event raised", eventListener.getEvents().size() > 0);
		// The first event's payload must be a TenantActivation.
		assertTrue("Event should be AccountActivation event", eventListener.getEvents().get(0).getPayload().getClass().equals(TenantActivation.class));
	}
	
	/**
	 * 
	 * @throws Exception
	 */
	@Test
	public void testCompleteErrorOnProvisionResource() throws Exception{
		
		//Reset the subscription state to NEW
		Subscription subscription = this.subscriptionDao.find(1730L);
		// Setting NEW and saving before locate makes the transaction's subscription read NEW, the
		// state the activation path starts from.
		subscription.setState(com.vmops.model.Subscription.State.NEW);
		this.subscriptionDao.save(subscription);
		
		BusinessTransaction businessTransaction = this.businessTransactionService.locate(41813L);
		assertNotNull(businessTransaction);
		// The transaction must still be RUNNING for complete to act on it.
		assertEquals(BusinessTransaction.State.RUNNING, businessTransaction.getState());
		
		//reload the transaction
		businessTransaction = this.businessTransactionService.locate(new Long(41813));
		SubscriptionActivationTransaction subscriptionActivationTransaction = (SubscriptionActivationTransaction) businessTransaction;
		
		assertEquals(com.vmops.model.Subscription.State.NEW,  subscriptionActivationTransaction.getSubscription().getState());

		SubscriptionService subscriptionService = EasyMock.createMock(SubscriptionService.class);
		// activateSubscription is expected once with the transaction's own subscription, matched
		// by equals, and provisionResource throws once; verify at the end fails unless both ran
		// exactly once.
		EasyMock.expect(subscriptionService.activateSubscription(subscriptionActivationTransaction.getSubscription())).andReturn(true).once();
		EasyMock.expect(subscriptionService.provisionResource(EasyMock.anyObject(Subscription.class))).andThrow(new ProvisionResourceFailedException("Throwing Runtime Exception")).once();
		EasyMock.replay(subscriptionService);

		ReflectionTestUtils.setField(this.unwrapProxy( this.businessTransactionService ), "subscriptionService", subscriptionService);
		
		this.businessTransactionService.complete(businessTransaction);
		
		subscription = this.subscriptionDao.find(subscriptionActivationTransaction.getSubscription().getId());
		assertNotNull(subscription);
		// The stored state reads ACTIVE despite the provisioning failure, so a failed
		// provisionResource does not undo activation.
		assertEquals(com.vmops.model.Subscription.State.ACTIVE, subscription.getState());
		
		EasyMock.verify(subscriptionService);
		
		// verify the event published
		assertNotNull(this.eventListener.getEvents());
		assertEquals(1, this.eventListener.getEvents().size());
		// The provisioning failure is published as exactly one ProvisionResourceFailedEvent.
		assertEquals(ProvisionResourceFailedEvent.class, this.eventListener.getEvents().get(0).getPayload().getClass());
	}
	
	/**
	 * 
	 * @throws Exception
	 */
	@Test
	public void testCompleteErrorOnUpdateResource() throws Exception{
		
		//Set Derived from as subscription id 1730
		Subscription subscription = this.subscriptionDao.find(1731L);
		// Making 1731 derived from 1730 and resetting it to NEW sets up the case where transaction
		// 41814 activates a subscription built from another.
		subscription.setState(com.vmops.model.Subscription.State.NEW);
		subscription.setDerivedFrom(this.subscriptionDao.find(1730L));
		this.subscriptionDao.save(subscription);
		
		BusinessTransaction businessTransaction = this.businessTransactionService.locate(41814L);
		assertNotNull(businessTransaction);
		assertEquals(BusinessTransaction.State.RUNNING, businessTransaction.getState());
		
		SubscriptionActivationTransaction subscriptionActivationTransaction = (SubscriptionActivationTransaction) businessTransaction;
		assertEquals(com.vmops.model.Subscription.State.NEW,  subscriptionActivationTransaction.getSubscription().getState());


		SubscriptionService subscriptionService = EasyMock.createMock(SubscriptionService.class);
		EasyMock.expect(subscriptionService.activateSubscription(subscriptionActivationTransaction.getSubscription())).andReturn(true).once();
		// Here updateResource, not provisionResource, is expected; the default mock throws on an
		// unrecorded provisionResource call, so the test requires a derived subscription to take
		// the update path.
		EasyMock.expect(subscriptionService.updateResource(subscriptionActivationTransaction.getSubscription())).andThrow(new ProvisionResourceFailedException("Throwing Runtime Exception")).once();
		EasyMock.replay(subscriptionService);

		ReflectionTestUtils.setField(this.unwrapProxy( this.businessTransactionService ), "subscriptionService", subscriptionService);
		
		this.businessTransactionService.complete(businessTransaction);
		
		subscription = this.subscriptionDao.find(subscriptionActivationTransaction.getSubscription().getId());
		assertNotNull(subscription);
		// As with provisioning, a failed updateResource leaves the stored subscription ACTIVE.
		assertEquals(com.vmops.model.Subscription.State.ACTIVE, subscription.getState());
		
		EasyMock.verify(subscriptionService);
		
		// verify the event published
		assertNotNull(this.eventListener.getEvents());
		assertEquals(1, this.eventListener.getEvents().size());
		// The update failure is reported with the same event type as a provisioning failure, and
		// only once.
		assertEquals(ProvisionResourceFailedEvent.class, this.eventListener.getEvents().get(0).getPayload().getClass());
	}
	
	/**
	 * 
	 * @throws NoSuchBusinessTransactionException
	 */
	@Test
	public void testGetModelAttributesForDetailsNonSubscription() throws NoSuchBusinessTransactionException{
		// load the transaction
		BusinessTransaction transaction = businessTransactionService.locate(new Long(41000));
		assertTrue(transaction instanceof TenantStateChangeTransaction);
    	// A tenant state change transaction yields an empty, non-null attribute map.
    	Map <String, Object>attributes = businessTransactionService.getModelAttributesForDetails(transaction);
    	assertNotNull(attributes);
    	assertEquals(0, attributes.size());
	}
	
	/**
	 * 
	 * @throws NoSuchBusinessTransactionException
	 */
	@Test
	public void testGetModelAttributesForDetailsSubscription() throws NoSuchBusinessTransactionException{
		// load the transaction
		BusinessTransaction transaction = businessTransactionService.locate(new Long(41814));
		assertTrue(transaction instanceof SubscriptionActivationTransaction);
    	Map <String, Object>attributes = businessTransactionService.getModelAttributesForDetails(transaction);
    	assertNotNull(attributes);
    	// A subscription activation transaction yields exactly three attributes, under the keys
    	// onetime, recurring and recurring_charge_type, each non-null.
    	assertEquals(3, attributes.size());
    	assertNotNull(attributes.get("onetime"));
    	assertNotNull(attributes.get("recurring"));
    	assertNotNull(attributes.get("recurring_charge_type"));
	}
	
	
}
