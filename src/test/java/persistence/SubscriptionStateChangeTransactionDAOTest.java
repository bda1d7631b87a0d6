/*
 * Plugs subscription activation transactions into the generic DAO test base. createEntity builds a
 * transaction for a fixed subscription that moves it from its current state to ACTIVE, and records
 * the expected values in the shared closure map. updateEntity rewrites the states and workflow id
 * and records the new values. validate and validateUpdate compare a loaded entity against the map,
 * and also require USER scope, the subscriptionActivation type and a tenant equal to the
 * subscription's tenant. copyEntity rebuilds an entity field by field, uuid and tenant included.
 */
package persistence;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.SubscriptionActivationTransaction;
import com.citrix.cpbm.workflow.persistence.SubscriptionActivationTransactionDAO;
import com.vmops.model.Subscription;
import com.vmops.persistence.SubscriptionDAO;

import java.util.UUID;

import javax.annotation.PostConstruct;

import junit.framework.Assert;

import org.springframework.beans.factory.annotation.Autowired;

public class SubscriptionStateChangeTransactionDAOTest extends DAOTestBase<SubscriptionActivationTransaction> {
    @Autowired
    private SubscriptionActivationTransactionDAO dao;
    
    @Autowired
    private SubscriptionDAO subscriptionDao;

    /**
     * Runs after injection so the autowired DAO is non-null when it is handed to the base class.
     */
    @PostConstruct
    public void init() {
        this.setDao(dao);
    }

    @Override
    protected SubscriptionActivationTransaction createEntity() throws Exception {
        // The subscription is looked up by a fixed id and must exist in the test data, because its
        // state and id are read straight away.
        Subscription subscription = subscriptionDao.find(11L);
        // The initial state is the subscription's current state and the target is ACTIVE. The
        // closure captures these values so validate can compare the reloaded entity with them.
        SubscriptionActivationTransaction subscriptionTrigger = new  SubscriptionActivationTransaction(subscription, subscription.getState(), Subscription.State.ACTIVE, false);
        subscriptionTrigger.setWorkflowId("1e42822b-cad6-4dc0-bb77-99abb9395j1a");
        closure.put("workflowId", subscriptionTrigger.getWorkflowId());
        closure.put("subscriptionId", subscriptionTrigger.getSubscription().getId());
        closure.put("subscriptionInitialState", subscriptionTrigger.getSubscriptionInitialState());
        closure.put("subscriptionTargetState", subscriptionTrigger.getSubscriptionTargetState());
        return subscriptionTrigger;
    }

    @Override
    protected SubscriptionActivationTransaction copyEntity(SubscriptionActivationTransaction entity) throws Exception {
        SubscriptionActivationTransaction transaction = new SubscriptionActivationTransaction();
        transaction.setSubscription(entity.getSubscription());
        transaction.setSubscriptionInitialState(entity.getSubscriptionInitialState());
        transaction.setSubscriptionTargetState(entity.getSubscriptionTargetState());
        transaction.setWorkflowId(entity.getWorkflowId());
        transaction.setUuid(entity.getUuid());
        // The tenant is copied as well, because validate requires the transaction's tenant to
        // equal its subscription's tenant.
        transaction.setTenant(entity.getTenant());
        return transaction;
    }

    @Override
    protected void updateEntity(SubscriptionActivationTransaction entity) throws Exception {
        // A second subscription supplies only the new initial state; the transaction keeps its
        // original subscription, which is why validateUpdate does not check subscriptionId.
        Subscription subscription = subscriptionDao.find(12L);
        entity.setSubscriptionInitialState(subscription.getState());
        // CANCELED as the target makes the update visible, since createEntity targeted ACTIVE.
        entity.setSubscriptionTargetState(Subscription.State.CANCELED);
        // A random workflow id guarantees a value that differs from the fixed one set at creation.
        entity.setWorkflowId(UUID.randomUUID().toString());
        closure.put("workflowId", entity.getWorkflowId());
        closure.put("subscriptionInitialState", entity.getSubscriptionInitialState());
        closure.put("subscriptionTargetState", entity.getSubscriptionTargetState());
    }

    @Override
    protected void validate(SubscriptionActivationTransaction entity) throws Exception {
        Assert.assertEquals(closure.get("workflowId"), entity.getWorkflowId());
        Assert.assertEquals(closure.get("subscriptionId"), entity.getSubscription().getId());
        Assert.assertEquals(closure.get("subscriptionInitialState"), entity.getSubscriptionInitialState());
        Assert.assertEquals(closure.get("subscriptionTargetState"), entity.getSubscriptionTargetState());
        // Scope and type are not stored in the closure; they are fixed for this transaction class,
        // so they are checked against constants.
        Assert.assertEquals(BusinessTransaction.Scope.USER, entity.getScope());
        Assert.assertEquals(entity.getSubscription().getTenant(), entity.getTenant());
        Assert.assertEquals(BusinessTransaction.Type.subscriptionActivation, entity.getType());
    }

    @Override
    protected void validateUpdate(SubscriptionActivationTransaction entity) throws Exception {
        Assert.assertEquals(closure.get("workflowId"), entity.getWorkflowId());
        Assert.assertEquals(closure.get("subscriptionInitialState"), entity.getSubscriptionInitialState());
        Assert.assertEquals(closure.get("subscriptionTargetState"), entity.getSubscriptionTargetState());
        // The same class-level checks are repeated here because validateUpdate does not call
        // validate.
        Assert.assertEquals(BusinessTransaction.Scope.USER, entity.getScope());
        Assert.assertEquals(entity.getSubscription().getTenant(), entity.getTenant());
        Assert.assertEquals(BusinessTransaction.Type.subscriptionActivation, entity.getType());
    }
}
