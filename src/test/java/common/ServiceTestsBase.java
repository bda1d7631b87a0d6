package common;

import com.vmops.model.AccountType;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.AccountTypeDAO;
import com.vmops.persistence.TenantDAO;
import com.vmops.persistence.UserDAO;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.annotation.Transactional;

/**
 * Base of the tests that run against the module's Spring context and the test data; each test
 * runs in a transaction that is rolled back at its end.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = { "classpath:/applicationContext-workflow-test.xml",
		"classpath:/applicationContext-workflow-customizations.xml" })
@Transactional
public abstract class ServiceTestsBase {

	@Autowired
	protected TenantDAO tenantDAO;

	@Autowired
	protected AccountTypeDAO accountTypeDAO;

	@Autowired
	protected PortalEventCollector eventListener;

	@Autowired
	private UserDAO userDAO;

	@Before
	public void clearEvents() {
		// Events accumulate until cleared, so clearing before each test leaves only that test's
		// events in the list.
		eventListener.clear();
	}

	/**
	 * @return the test data's default tenant, which has an owner
	 */
	protected Tenant getDefaultTenant() {
		// Relies on a tenant with id 1 in the test data.
		return tenantDAO.find(1L);
	}

	/**
	 * @return a stored NEW tenant of that type, without an owner
	 */
	protected Tenant createTestTenant(AccountType accountType) {
		Tenant tenant = new Tenant();
		// The name is fixed, so several test tenants made in one test share it.
		tenant.setName("test tenant");
		tenant.setAccountType(accountType);
		// Only the name and account type are set; everything else is left to Tenant's defaults.
		return tenantDAO.save(tenant);
	}

	/**
	 * @return a stored user of the tenant
	 */
	protected User createTestUserInTenant(Tenant tenant) {
		User user = new User();
		// The username is fixed, so two users made in one test share it.
		user.setUsername("test user");
		user.setTenant(tenant);
		return userDAO.save(user);
	}
}
