/*
 * Integration test of the DAO for tenant state change transactions, using the same base-class
 * hooks and closure map as other DAO tests: createEntity and updateEntity record expected values,
 * and validate and validateUpdate check loaded entities against them. Further tests check the
 * workflow id lookup, that new transactions show up in the tenant's business transaction list, and
 * the filtering and paging of business transactions by tenant id, type and state.
 */
package persistence;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.BusinessTransaction.Scope;
import com.citrix.cpbm.core.workflow.model.BusinessTransaction.State;
import com.citrix.cpbm.core.workflow.model.BusinessTransaction.Type;
import com.citrix.cpbm.core.workflow.model.TenantStateChangeTransaction;
import com.citrix.cpbm.workflow.persistence.BusinessTransactionDAO;
import com.citrix.cpbm.workflow.persistence.TenantStateChangeTransactionDAO;
import com.vmops.model.Tenant;

import java.util.List;
import java.util.UUID;

import javax.annotation.PostConstruct;

import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertNotNull;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class TenantStateChangeTransactionDAOTest extends DAOTestBase<TenantStateChangeTransaction> {

    @Autowired
    private TenantStateChangeTransactionDAO dao;

    @Autowired
    private BusinessTransactionDAO businessTransactionDAO;

    @PostConstruct
    public void init() {
        setDao(dao);
    }

    @Override
    protected TenantStateChangeTransaction createEntity() throws Exception {
        Tenant tenant = tenantDAO.find(5L);
        // Moves tenant 5 from whatever state the fixture gives it to ACTIVE, so the initial state
        // is read from the data rather than fixed.
        TenantStateChangeTransaction accountTrigger = new TenantStateChangeTransaction(tenant, tenant.getState(), Tenant.State.ACTIVE);
        accountTrigger.setWorkflowId("1e42822b-cad6-4dc0-bb77-99abb9395h1a");
        accountTrigger.setMemo("memo");
        closure.put("workflowId", accountTrigger.getWorkflowId());
        closure.put("tenantId", accountTrigger.getTenant().getId());
        closure.put("tenantInitialState", accountTrigger.getTenantInitialState());
        closure.put("tenantTargetState", accountTrigger.getTenantTargetState());
        closure.put("memo", accountTrigger.getMemo());
        return accountTrigger;
    }

    @Override
    protected TenantStateChangeTransaction copyEntity(TenantStateChangeTransaction entity) throws Exception {
        // Every persisted field set in createEntity, including the uuid, is copied so the copy
        // stands for the same record.
        TenantStateChangeTransaction transaction = new TenantStateChangeTransaction();
        transaction.setTenantInitialState(entity.getTenantInitialState());
        transaction.setTenant(entity.getTenant());
        transaction.setTenantTargetState(entity.getTenantTargetState());
        transaction.setWorkflowId(entity.getWorkflowId());
        transaction.setUuid(entity.getUuid());
        transaction.setMemo(entity.getMemo());
        return transaction;
    }

    @Override
    protected void updateEntity(TenantStateChangeTransaction entity) throws Exception {
        // Only the target state and workflow id change; the initial state and tenant stay as
        // created.
        entity.setTenantTargetState(Tenant.State.LOCKED);
        entity.setWorkflowId(UUID.randomUUID().toString());
        closure.put("workflowId", entity.getWorkflowId());
        closure.put("tenantTargetState", entity.getTenantTargetState());
        // The memo is not changed, but it is re-recorded so validateUpdate checks that the update
        // kept it.
        closure.put("memo", entity.getMemo());
    }

    @Override
    protected void validate(TenantStateChangeTransaction entity) throws Exception {
        assertEquals(closure.get("workflowId"), entity.getWorkflowId());
        assertEquals(closure.get("tenantId"), entity.getTenant().getId());
        assertEquals(closure.get("tenantInitialState"), entity.getTenantInitialState());
        assertEquals(closure.get("tenantTargetState"), entity.getTenantTargetState());
        assertEquals(closure.get("memo"), entity.getMemo());
        assertEquals(Scope.TENANT, entity.getScope());
        // The scope is compared to the constant because createEntity never records it in closure.
        assertEquals(entity.getTenant(), entity.getTenant());
        assertEquals(Type.tenantStateChange, entity.getType());
    }

    @Override
    protected void validateUpdate(TenantStateChangeTransaction entity) throws Exception {
        assertEquals(closure.get("workflowId"), entity.getWorkflowId());
        assertEquals(closure.get("tenantTargetState"), entity.getTenantTargetState());
        assertEquals(closure.get("memo"), entity.getMemo());
        assertEquals(Scope.TENANT, entity.getScope());
        assertEquals(closure.get("tenantId"), entity.getTenant().getId());
        assertEquals(Type.tenantStateChange, entity.getType());
    }

    @Test
    public void testGetWorkflowId() {
        Tenant tenant = tenantDAO.find(5L);
        TenantStateChangeTransaction transaction = new TenantStateChangeTransaction(tenant, Tenant.State.NEW, Tenant.State.ACTIVE);
        dao.save(transaction);
        // The workflow id is set only after the first save, so the merge must write it for the
        // lookup to find it.
        String workflowUUID = UUID.randomUUID().toString();
        transaction.setWorkflowId(workflowUUID);
        dao.merge(transaction);
        // The lookup is passed a fresh, unsaved transaction with the same tenant and states, so
        // the test relies on the DAO matching on those values and not on the saved instance.
        String workflowId = dao.getWorkflowId(new TenantStateChangeTransaction(tenant, Tenant.State.NEW, Tenant.State.ACTIVE));
        assertEquals(workflowUUID, workflowId);
    }

    @Test
    public void testGetAllStateChangeTransactions() {
        Tenant tenant = tenantDAO.find(5L);
        List<BusinessTransaction> existingList = businessTransactionDAO.getBusinessTransactions(tenant, null, Scope.TENANT, 0, 0);
        TenantStateChangeTransaction transaction1 = new TenantStateChangeTransaction(tenant, Tenant.State.NEW, Tenant.State.ACTIVE);
        dao.save(transaction1);
        // A second transaction with a different pair of states is added, so two more rows are
        // expected, not one.
        TenantStateChangeTransaction transaction2 = new TenantStateChangeTransaction(tenant, Tenant.State.ACTIVE, Tenant.State.SUSPENDED);
        dao.save(transaction2);
        List<BusinessTransaction> newList = businessTransactionDAO.getBusinessTransactions(tenant, null, Scope.TENANT, 0, 0);
        assertEquals(existingList.size() + 2, newList.size());
    }

    @Test
    public void testGetBusinessTransactions() {
        List<BusinessTransaction> transactions;
        // The expected counts rely on the fixture having five tenantStateChange transactions for
        // tenant id 9 in state NEW or ERROR; with 0, 0 as the last two arguments all five come
        // back.
        transactions = businessTransactionDAO.getBusinessTransactions(9l, BusinessTransaction.Type.tenantStateChange, new State[] { BusinessTransaction.State.NEW, BusinessTransaction.State.ERROR }, 0, 0);
        assertNotNull(transactions);
        assertEquals(5, transactions.size());
        // With 1 and 2 the result is cut to two rows, and both are asserted to be NEW, so this
        // slice of the ordering holds only NEW transactions.
        transactions = businessTransactionDAO.getBusinessTransactions(9l, BusinessTransaction.Type.tenantStateChange, new State[] { BusinessTransaction.State.NEW, BusinessTransaction.State.ERROR }, 1, 2);
        assertNotNull(transactions);
        assertEquals(2, transactions.size());
        assertEquals(BusinessTransaction.State.NEW, transactions.get(0).getState());
        assertEquals(BusinessTransaction.State.NEW, transactions.get(1).getState());
        // Asking for 1 and 6 against five matches returns all five, so a window larger than the
        // match count is not padded or rejected.
        transactions = businessTransactionDAO.getBusinessTransactions(9l, BusinessTransaction.Type.tenantStateChange, new State[] { BusinessTransaction.State.NEW, BusinessTransaction.State.ERROR }, 1, 6);
        assertNotNull(transactions);
        assertEquals(5, transactions.size());
        // A null state array applies no state filter; the count is still five, so the fixture
        // holds no other states for this type and tenant.
        transactions = businessTransactionDAO.getBusinessTransactions(9l, BusinessTransaction.Type.tenantStateChange, null, 0, 0);
        assertNotNull(transactions);
        assertEquals(5, transactions.size());
        // Filtering on NEW alone with 1 and 2 still yields two rows, so the fixture has at least
        // two NEW transactions.
        transactions = businessTransactionDAO.getBusinessTransactions(9l, BusinessTransaction.Type.tenantStateChange, new State[] { BusinessTransaction.State.NEW }, 1, 2);
        assertNotNull(transactions);
        assertEquals(2, transactions.size());
    }

}
