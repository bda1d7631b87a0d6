/*
 * Plugs payment-info change transactions into the generic DAO test base. createEntity builds a
 * transaction for a fixed tenant and records the expected field values in the shared closure map.
 * updateEntity changes the payment info and workflow id and records the new values, and validate
 * and validateUpdate compare a loaded entity against that map. copyEntity rebuilds an entity field
 * by field, uuid included. Two extra tests check that saved transactions raise the tenant's
 * business-transaction count, and that complete pushes the target payment info onto the tenant.
 */
package persistence;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.PaymentInfoChangeTransaction;
import com.citrix.cpbm.workflow.persistence.BusinessTransactionDAO;
import com.citrix.cpbm.workflow.persistence.PaymentInfoChangeTransactionDAO;
import com.vmops.model.Tenant;

import java.util.List;
import java.util.UUID;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

public class PaymentInfoChangeTransactionDAOTest extends DAOTestBase<PaymentInfoChangeTransaction> {
    @Autowired
    private PaymentInfoChangeTransactionDAO dao;
    
    @Autowired
    private BusinessTransactionDAO businessTransactionDAO;
 
    @PostConstruct
    public void init() {
        this.setDao(dao);
    }
    @Override
    protected PaymentInfoChangeTransaction createEntity() throws Exception {
        // The tenant is looked up by a fixed id and must exist in the loaded test data, otherwise
        // getTenant().getId() below throws a NullPointerException.
        Tenant tenant = tenantDAO.find(5L);
        // Only the target payment info is passed. testComplete shows that the initial payment info
        // is taken from the tenant's current payment info when the transaction is constructed.
        PaymentInfoChangeTransaction paymentInfoChangeTransaction = new  PaymentInfoChangeTransaction(tenant, "Target Payment info");
        paymentInfoChangeTransaction.setWorkflowId("1e42822b-cad6-4dc0-bb77-99abb9395h1a");
        // These closure entries are read back in validate, so validate only checks something
        // meaningful after createEntity has filled the map on the same test instance.
        closure.put("workflowId", paymentInfoChangeTransaction.getWorkflowId());
        closure.put("tenantId", paymentInfoChangeTransaction.getTenant().getId());
        closure.put("paymentInfoInitial", paymentInfoChangeTransaction.getPaymentInfoInitial());
        closure.put("paymentInfo", paymentInfoChangeTransaction.getPaymentInfo());
        closure.put("scope", paymentInfoChangeTransaction.getScope());
        return paymentInfoChangeTransaction;
    }

    @Override
    protected PaymentInfoChangeTransaction copyEntity(PaymentInfoChangeTransaction entity) throws Exception {
        PaymentInfoChangeTransaction paymentInfoChangeTransaction = new PaymentInfoChangeTransaction();
        // Copying the uuid makes the copy refer to the same transaction; no id is set on the copy.
        paymentInfoChangeTransaction.setUuid(entity.getUuid());
        paymentInfoChangeTransaction.setPaymentInfoInitial(entity.getPaymentInfoInitial());
        paymentInfoChangeTransaction.setPaymentInfo(entity.getPaymentInfo());
        paymentInfoChangeTransaction.setScope(entity.getScope());
        paymentInfoChangeTransaction.setTenant(entity.getTenant());
        paymentInfoChangeTransaction.setWorkflowId(entity.getWorkflowId());
        return paymentInfoChangeTransaction;
    }

    @Override
    protected void validate(PaymentInfoChangeTransaction entity) throws Exception {
        Assert.assertEquals(closure.get("workflowId"), entity.getWorkflowId());
        Assert.assertEquals(closure.get("tenantId"), entity.getTenant().getId());
        Assert.assertEquals(closure.get("paymentInfoInitial"), entity.getPaymentInfoInitial());
        Assert.assertEquals(closure.get("paymentInfo"), entity.getPaymentInfo());
        // Scope and type are checked against constants rather than the closure, because
        // createEntity never sets them and they come from the transaction class itself.
        Assert.assertEquals(BusinessTransaction.Scope.TENANT, entity.getScope());
        Assert.assertEquals(BusinessTransaction.Type.paymentInfoChange, entity.getType());
        Assert.assertEquals(entity.getTenant(), entity.getTenant());
    }

    @Override
    protected void updateEntity(PaymentInfoChangeTransaction entity) throws Exception {
        entity.setPaymentInfo("UPDATE PAYMENT INFO");
        // A random workflow id makes the updated value differ from the fixed one set in
        // createEntity, so validateUpdate notices if the update was not persisted.
        entity.setWorkflowId(UUID.randomUUID().toString());
        closure.put("workflowId", entity.getWorkflowId());
        closure.put("paymentInfo", entity.getPaymentInfo());
    }

    @Override
    protected void validateUpdate(PaymentInfoChangeTransaction entity) throws Exception {
        Assert.assertEquals(closure.get("workflowId"), entity.getWorkflowId());
        Assert.assertEquals(closure.get("paymentInfo"), entity.getPaymentInfo());
        Assert.assertEquals(BusinessTransaction.Scope.TENANT, entity.getScope());
        // The tenant id still comes from the value stored by createEntity, which holds because
        // updateEntity never changes the tenant.
        Assert.assertEquals(closure.get("tenantId"), entity.getTenant().getId());
        Assert.assertEquals(BusinessTransaction.Type.paymentInfoChange, entity.getType());
    }

    @SuppressWarnings("deprecation")
    @Test
    public void testGetAllStateChangeTransactions() {
        Tenant tenant = tenantDAO.find(5L);
        // The same arguments are used before and after the two saves, so only the difference in
        // count matters. The size taken here is the baseline.
        List<BusinessTransaction> existingList = businessTransactionDAO.getBusinessTransactions(tenant, null, BusinessTransaction.Scope.TENANT, 0, 0);
        dao.save(new PaymentInfoChangeTransaction(tenant, "PAYMENT INFO 1"));
        dao.save(new PaymentInfoChangeTransaction(tenant, "Payment Info 2"));
        List<BusinessTransaction> newList = businessTransactionDAO.getBusinessTransactions(tenant, null, BusinessTransaction.Scope.TENANT, 0, 0);
        // For example, 3 transactions in the baseline and two saves mean 5 are expected in the new
        // list.
        Assert.assertEquals(existingList.size()+2, newList.size());
    }
    
    @Test
    public void testComplete() {
        Tenant tenant = tenantDAO.find(5L);
        // Nothing is saved here; complete is checked purely on the in-memory transaction and the
        // tenant's extra information.
        PaymentInfoChangeTransaction paymentInfoChangeTransaction = new PaymentInfoChangeTransaction(tenant, "PAYMENT INFO");
        
        Assert.assertEquals(tenant.getTenantExtraInformation().getPaymentInfo(),
                paymentInfoChangeTransaction.getPaymentInfoInitial());
        // After complete, the tenant's payment info must equal the transaction's target value, and
        // an effective change date must have been set.
        paymentInfoChangeTransaction.complete();
        Assert.assertEquals(tenant.getTenantExtraInformation().getPaymentInfo(),
                paymentInfoChangeTransaction.getPaymentInfo());
        Assert.assertNotNull(tenant
                .getTenantExtraInformation().getPaymentInfoEffectiveChangeDate());
    }
}
