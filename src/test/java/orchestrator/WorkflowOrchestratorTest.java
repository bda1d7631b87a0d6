/*
 * Exercises the workflow orchestrator's start call against a Spring test context. Each test first
 * saves a tenant state-change transaction through the DAO, then hands the saved instance to start.
 * A NEW-to-ACTIVE change must return a transaction that reloads by id as the same subclass. An
 * ACTIVE-to-ACTIVE change must return null. A Trial-account tenant must end up in a running
 * credit-card activation workflow whose first activity collects card details.
 */
package orchestrator;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.TenantStateChangeTransaction;
import com.citrix.cpbm.core.workflow.service.NoSuchBusinessTransactionException;
import com.citrix.cpbm.workflow.model.Workflow;
import com.citrix.cpbm.workflow.orchestrator.WorkflowOrchestrator;
import com.citrix.cpbm.workflow.persistence.BusinessTransactionDAO;
import com.citrix.cpbm.workflow.persistence.WorkflowDAO;
import com.vmops.model.Tenant;

import common.ServiceTestsBase;

import junit.framework.Assert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * The two XML contexts supply the orchestrator, the DAOs and the workflow definitions that are
 * autowired into the fields below.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = {"classpath:/applicationContext-workflow-test.xml",
"classpath:/applicationContext-workflow-customizations.xml"})
public class WorkflowOrchestratorTest extends ServiceTestsBase {

    @Autowired
    private WorkflowOrchestrator workflowOrchestrator;
    
    @Autowired
    private BusinessTransactionDAO businessTransactionDAO;

    @Autowired
    private WorkflowDAO workflowDAO;

    @Test
    public void testTriggerServiceStart() throws NoSuchBusinessTransactionException {
        Tenant tenant = getDefaultTenant();

        TenantStateChangeTransaction transaction = new TenantStateChangeTransaction(tenant, Tenant.State.NEW, Tenant.State.ACTIVE);
        // The transaction is saved before start so that it carries a persisted id. The cast is
        // needed because save is declared to return the base type, and reassigning keeps the
        // instance that save returned.
        transaction = (TenantStateChangeTransaction) businessTransactionDAO.save(transaction);
        
        /*
         * Test trigger service start
         */
        BusinessTransaction retTrigger = workflowOrchestrator.start(transaction);
        Assert.assertNotNull(retTrigger);
        
        // Reloading by the returned id shows that start left the transaction persisted. The class
        // check confirms the stored row comes back as TenantStateChangeTransaction rather than as
        // a plain BusinessTransaction.
        BusinessTransaction findTrigger = businessTransactionDAO.find(retTrigger.getId());
        Assert.assertNotNull(findTrigger);
        Assert.assertEquals(retTrigger, findTrigger);
        Assert.assertSame(TenantStateChangeTransaction.class, findTrigger.getClass());
    }

    @Test
    public void testTriggerServiceStartFailure() throws NoSuchBusinessTransactionException{
        Tenant tenant = getDefaultTenant();

        // Initial and target state are both ACTIVE, so there is no transition to make, and start
        // is expected to return null for it rather than throw.
        TenantStateChangeTransaction transaction = new TenantStateChangeTransaction(tenant, Tenant.State.ACTIVE, Tenant.State.ACTIVE);
        transaction = (TenantStateChangeTransaction) businessTransactionDAO.save(transaction);
       
        /*
         * Test Failure Scenario
         */
        BusinessTransaction retTrigger = workflowOrchestrator.start(transaction);
        Assert.assertNull(retTrigger);
    }

    @Test
    public void testTriggerServiceStartCreditCard() {
        // Trial accounts pay by credit card, so the activation collects credit card info first.
        Tenant tenant = createTestTenant(accountTypeDAO.getAccountTypeByName("Trial"));
        BusinessTransaction transaction = workflowOrchestrator.start(
                businessTransactionDAO.save(new TenantStateChangeTransaction(tenant, Tenant.State.NEW, Tenant.State.ACTIVE)));

        // RUNNING means the workflow was launched and is still open. The transaction's workflowId
        // is the uuid used to load the Workflow record on the next line.
        Assert.assertEquals(BusinessTransaction.State.RUNNING, transaction.getState());
        Workflow workflow = workflowDAO.findByUuid(transaction.getWorkflowId());
        Assert.assertEquals("tenant-activation-credit-card", workflow.getWorkflowName());
        // get(0) is the first entry of the workflow's activity list, so this assertion fails if
        // the credit-card template gains a step before card collection.
        Assert.assertEquals("collectCreditCardInfoActivity", workflow.getWorkflowActivities().get(0).getActivityId());
    }
}
