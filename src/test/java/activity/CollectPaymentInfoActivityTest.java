package activity;

import com.citrix.cpbm.core.workflow.model.Task;
import com.citrix.cpbm.core.workflow.model.TenantStateChangeTransaction;
import com.citrix.cpbm.platform.admin.service.exceptions.ConnectorManagementServiceException;
import com.citrix.cpbm.workflow.activity.Activity;
import com.citrix.cpbm.workflow.activity.impl.CollectPaymentInfoActivity;
import com.vmops.model.Tenant;
import com.vmops.model.User;

import javax.annotation.Resource;

import org.easymock.EasyMock;
import org.joda.time.DateTime;
import org.joda.time.Hours;

/**
 * sample test case to illustrate usage of ActivityTestBase, and to make sure
 * all base cases are covered. tests a basic scenario where an Activity is
 * considered successful but does nothing if there is already a payment type
 * added to the tenant.
 * 
 */
public class CollectPaymentInfoActivityTest extends ActivityTestBase {

	@Resource(name = "collectPaymentInfoActivity")
	private Activity collectPaymentInfoActivity;

	private TenantStateChangeTransaction ascTrig;

	@Override
	public void initializeActivity() {
		setActivity(collectPaymentInfoActivity);
	}

	@Override
	public void initializeTransaction()
			throws ConnectorManagementServiceException {
		Tenant tenant = createTestTenant(accountTypeDAO
				.getAccountTypeByName("Corporate"));
		User user = createTestUserInTenant(tenant);
		tenantService.setOwner(tenant, user);
		ascTrig = new TenantStateChangeTransaction(tenant, tenant.getState(),
				Tenant.State.ACTIVE);
		setTransaction(ascTrig);
	}

	@Override
	public void succeedActivity() {
		// Both the task state and the tenant's payment info are set, so the activity sees success
		// whichever of the two it checks.
		getActivityRecord().getTask().setState(Task.State.SUCCESS);
		ascTrig.getTenant().getTenantExtraInformation()
				.setPaymentInfo("TEST PAYMENT INFO");
	}

	@Override
	public void errorActivity() {
		// The mock throws on getTenant, so any run that reads the tenant ends in an exception,
		// which testRunError expects.
		TenantStateChangeTransaction mock = EasyMock
				.createMock(TenantStateChangeTransaction.class);
		EasyMock.expect(mock.getTenant()).andThrow(
				new RuntimeException("some runtime exception"));
		EasyMock.replay(mock);
		setTransaction(mock);
	}

	@Override
	public void failActivity() {
		// Failure is brought about by pushing the threshold back to the start time, so this case
		// is the same as testRunAfterThreshold.
		setThresholdToStartTime();
	}

	@Override
	public void makeActivityToBeInProgress() {
		// sample activity doesn't add any relevant in progress case
	}

	@Override
	public void waitForActivity() {
		ascTrig.getTenant().getTenantExtraInformation().setPaymentInfo(null);
	}
	
	@Override
	public void setThresholdToStartTime() {
		// Whole hours between start and now; with a start time only minutes old this gives 0,
		// making the threshold zero hours so any elapsed time goes past it.
		int hoursSinceStart = Hours.hoursBetween(new DateTime(getActivityRecord().getStartedAt()), new DateTime()).getHours();
		((CollectPaymentInfoActivity) collectPaymentInfoActivity)
		.setFailureThresholdInHours(hoursSinceStart);
	}
}
