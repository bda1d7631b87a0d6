/*
 * Integration test of the DAO that stores tenant account-type conversion transactions, built on a
 * generic DAO test base that supplies tenantDAO, accountTypeDAO, a shared closure map and the
 * overridden create, copy, update and validate hooks. The hooks talk only through closure:
 * createEntity and updateEntity record the values they set, and validate and validateUpdate
 * compare a loaded entity against them, so the recording hook must run before its validator. Two
 * extra tests check that a saved conversion appears in the tenant's business transaction list and
 * that complete() copies the target account type and payment info onto the tenant.
 */
package persistence;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.BusinessTransaction.Scope;
import com.citrix.cpbm.core.workflow.model.BusinessTransaction.Type;
import com.citrix.cpbm.core.workflow.model.TenantAccountTypeConversionTransaction;
import com.citrix.cpbm.workflow.persistence.BusinessTransactionDAO;
import com.citrix.cpbm.workflow.persistence.TenantAccountTypeConversionTransactionDAO;
import com.vmops.model.Tenant;

import java.util.List;
import java.util.UUID;

import javax.annotation.PostConstruct;

import static junit.framework.Assert.assertEquals;
import static junit.framework.Assert.assertNotNull;
import static junit.framework.Assert.assertNotSame;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class TenantAccountTypeConversionTransactionDAOTest extends
        DAOTestBase<TenantAccountTypeConversionTransaction> {

    @Autowired
    private TenantAccountTypeConversionTransactionDAO dao;

    @Autowired
    private BusinessTransactionDAO businessTransactionDAO;

    /**
     * Runs after Spring has injected the fields, so the base class receives the typed DAO before
     * any test uses it.
     */
    @PostConstruct
    public void init() {
        setDao(dao);
    }

    @Override
    protected TenantAccountTypeConversionTransaction createEntity() throws Exception {
        // Tenant 5 must exist in the test data; the constructor takes the tenant's current account
        // type as the initial one, as testComplete asserts.
        Tenant tenant = tenantDAO.find(5L);
        TenantAccountTypeConversionTransaction tenantAccountTypeConversionTransaction = new TenantAccountTypeConversionTransaction(tenant, accountTypeDAO.getAccountTypeByName("Corporate"),
        		"PAYMENT INFO");
        // A fixed workflow id lets validate compare the stored value exactly.
        tenantAccountTypeConversionTransaction.setWorkflowId("1e42822b-cad6-4dc0-bb77-99abb9395h1a");
        // Each expected value is recorded under the key its validator reads, so renaming a key
        // here requires the same change in validate or validateUpdate.
        closure.put("workflowId", tenantAccountTypeConversionTransaction.getWorkflowId());
        closure.put("tenantId", tenantAccountTypeConversionTransaction.getTenant().getId());
        closure.put("accountTypeInitial", tenantAccountTypeConversionTransaction.getAccountTypeInitial());
        closure.put("accountType", tenantAccountTypeConversionTransaction.getAccountType());
        closure.put("paymentInfo", tenantAccountTypeConversionTransaction.getPaymentInfo());
        // Recorded for completeness, but validate checks the scope against Scope.TENANT directly
        // rather than against this entry.
        closure.put("scope", tenantAccountTypeConversionTransaction.getScope());
        return tenantAccountTypeConversionTransaction;
    }

    @Override
    protected TenantAccountTypeConversionTransaction copyEntity(TenantAccountTypeConversionTransaction entity) throws Exception {
        // Builds a new instance field by field rather than reusing the original, and carries the
        // uuid so the copy has the same identifier as the stored entity.
        TenantAccountTypeConversionTransaction tenantAccountTypeConversionTransaction = new TenantAccountTypeConversionTransaction();
        tenantAccountTypeConversionTransaction.setUuid(entity.getUuid());
        tenantAccountTypeConversionTransaction.setAccountTypeInitial(entity.getAccountTypeInitial());
        tenantAccountTypeConversionTransaction.setAccountType(entity.getAccountType());
        tenantAccountTypeConversionTransaction.setScope(entity.getScope());
        tenantAccountTypeConversionTransaction.setTenant(entity.getTenant());
        tenantAccountTypeConversionTransaction.setWorkflowId(entity.getWorkflowId());
        tenantAccountTypeConversionTransaction.setPaymentInfo(entity.getPaymentInfo());
        return tenantAccountTypeConversionTransaction;
    }

    @Override
    protected void validate(TenantAccountTypeConversionTransaction entity) throws Exception {
        // The tenant is compared by id rather than by object, so a reloaded Tenant instance still
        // matches.
        assertEquals(closure.get("workflowId"), entity.getWorkflowId());
        assertEquals(closure.get("tenantId"), entity.getTenant().getId());
        assertEquals(closure.get("accountTypeInitial"), entity.getAccountTypeInitial());
        assertEquals(closure.get("accountType"), entity.getAccountType());
        assertEquals(Scope.TENANT, entity.getScope());
        assertEquals(entity.getTenant(), entity.getTenant());
        assertEquals(closure.get("paymentInfo"), entity.getPaymentInfo());
        // The type is never set in createEntity or copyEntity, so this checks the value the entity
        // class fixes for itself.
        assertEquals(Type.tenantAccountTypeConversion, entity.getType());
    }

    @Override
    protected void updateEntity(TenantAccountTypeConversionTransaction entity) throws Exception {
        // Switches the target from Corporate to Trial, so validateUpdate can tell an updated row
        // from the original.
        entity.setAccountType(accountTypeDAO.getAccountTypeByName("Trial"));
        entity.setPaymentInfo("NEW Payment INFO");
        // A random workflow id makes sure the stored value changed rather than matching the fixed
        // one from createEntity.
        entity.setWorkflowId(UUID.randomUUID().toString());
        // Overwrites only the changed keys; tenantId and accountTypeInitial keep the values
        // recorded at creation.
        closure.put("workflowId", entity.getWorkflowId());
        closure.put("accountType", entity.getAccountType());
        closure.put("paymentInfo", entity.getPaymentInfo());
    }

    @Override
    protected void validateUpdate(TenantAccountTypeConversionTransaction entity) throws Exception {
        assertEquals(closure.get("workflowId"), entity.getWorkflowId());
        assertEquals(closure.get("accountType"), entity.getAccountType());
        assertEquals(closure.get("paymentInfo"), entity.getPaymentInfo());
        assertEquals(Scope.TENANT, entity.getScope());
        // The tenant is not touched by updateEntity, so the id recorded at creation must still
        // hold.
        assertEquals(closure.get("tenantId"), entity.getTenant().getId());
        assertEquals(Type.tenantAccountTypeConversion, entity.getType());
    }
    
    @Test
    public void testGetAllStateChangeTransactions() {
        Tenant tenant = tenantDAO.find(5L);
        // The size is taken before the save so the test compares counts and does not depend on how
        // many transactions the fixture already has for tenant 5.
        List<BusinessTransaction> existingList = businessTransactionDAO.getBusinessTransactions(tenant, null, Scope.TENANT, 0, 0);
        dao.save(new TenantAccountTypeConversionTransaction(tenant, accountTypeDAO.getAccountTypeByName("Corporate"), "PAYMENT INFO"));

        List<BusinessTransaction> newList =  businessTransactionDAO.getBusinessTransactions(tenant, null, Scope.TENANT, 0, 0);
        // Exactly one more transaction is expected, so the save must be visible to the same query
        // within the test.
        assertEquals(existingList.size()+1, newList.size());    
    }

    @Test
    public void testComplete() {
        Tenant tenant = tenantDAO.find(5L);
        TenantAccountTypeConversionTransaction tenantAccountTypeConversionTransaction = new TenantAccountTypeConversionTransaction(tenant, accountTypeDAO.getAccountTypeByName("Corporate"),
        		"PAYMENT INFO");
        // assertNotSame compares references: before completion the initial and target account
        // types must be different objects.
        assertNotSame(tenantAccountTypeConversionTransaction.getAccountTypeInitial(), tenantAccountTypeConversionTransaction.getAccountType());
        assertEquals(tenant.getAccountType(), tenantAccountTypeConversionTransaction.getAccountTypeInitial());
        assertNotSame(tenant.getAccountType(), tenantAccountTypeConversionTransaction.getAccountType());
        // complete() is expected to apply the conversion to the in-memory tenant; no save is
        // needed for the assertions that follow.
        tenantAccountTypeConversionTransaction.complete();
        assertEquals(tenant.getAccountType(), tenantAccountTypeConversionTransaction.getAccountType());
        assertNotSame(tenant.getAccountType(), tenantAccountTypeConversionTransaction.getAccountTypeInitial());
        // Besides the account type, completion must copy the payment info into the tenant's extra
        // information and set an effective change date.
        assertEquals(tenant.getTenantExtraInformation().getPaymentInfo(), tenantAccountTypeConversionTransaction.getPaymentInfo());
        assertNotNull(tenant.getTenantExtraInformation().getPaymentInfoEffectiveChangeDate());
    }
}
