/*
 * Plugs workflow tasks into the generic DAO test base. createEntity builds a fresh Corporate
 * tenant, a user in it and a saved tenant state-change transaction. It then creates a pending
 * FINANCE_APPROVAL task tied to all three and records each value in the shared closure map.
 * updateEntity marks the task SUCCESS with a memo, and validateUpdate reuses validate plus a memo
 * check. Two extra tests look up a saved task by uuid and query tasks of a fixed transaction with
 * and without a state filter.
 */
package persistence;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.Task;
import com.citrix.cpbm.core.workflow.model.TenantStateChangeTransaction;
import com.citrix.cpbm.core.workflow.service.BusinessTransactionService;
import com.citrix.cpbm.core.workflow.service.NoSuchBusinessTransactionException;
import com.vmops.model.Authority;
import com.vmops.model.Tenant;
import com.vmops.model.User;
import com.vmops.persistence.AuthorityDAO;
import com.vmops.persistence.TaskDAO;

import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

/**
 * Three contexts are loaded because the task DAO, the business transaction service and the
 * workflow customizations all have to be available for autowiring.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = { "classpath:/applicationContext-workflow.xml",
        "classpath:/applicationContext-workflow-customizations.xml", "classpath:/applicationContext-workflow-test.xml" })
public class TaskDAOTest extends DAOTestBase<Task> {
    @Autowired
    private TaskDAO dao;
    
    @Autowired
    private AuthorityDAO authorityDAO;

    @Autowired
    private BusinessTransactionService businessTransactionService;

    @PostConstruct
    public void init() {
        this.setDao(dao);
    }

    @Override
    protected Task createEntity() throws Exception {
        // A new tenant is created on each call, so every entity gets its own tenant, user and
        // transaction rather than sharing fixture rows.
        Tenant tenant = createTestTenant(accountTypeDAO.getAccountTypeByName("Corporate"));
        User user = createTestUserInTenant(tenant);
        // The transaction is saved through the service before the task is built, so the task
        // references a persisted transaction.
        BusinessTransaction businessTransaction =
                businessTransactionService.save(new TenantStateChangeTransaction(tenant, tenant.getState(), Tenant.State.ACTIVE));
        // The role is looked up by name and must exist in the test data; a null here would be
        // stored as the task's actor role and make the actorRole check compare against null.
        Authority authority = authorityDAO.findByAuthority("ROLE_FINANCE_CRUD");
        Task task = new Task("FINANCE_APPROVAL", tenant, user, businessTransaction, Task.State.PENDING, authority, Task.DisplayMode.POPUP);
        closure.put("type", "FINANCE_APPROVAL");
        closure.put("tenant", tenant);
        closure.put("user", user);
        closure.put("businessTransaction", businessTransaction);
        closure.put("state", Task.State.PENDING);
        closure.put("actorRole", authority);
        closure.put("displayMode",  Task.DisplayMode.POPUP);
        return task;
    }

    @Override
    protected Task copyEntity(Task entity) throws Exception {
        // The copy does not carry over the uuid, memo or creation time.
        Task task = new Task();
        task.setActorRole(entity.getActorRole());
        task.setState(entity.getState());
        task.setBusinessTransaction(entity.getBusinessTransaction());
        task.setUser(entity.getUser());
        task.setTenant(entity.getTenant());
        task.setType(entity.getType());
        task.setDisplayMode(entity.getDisplayMode());
        return task;
    }

    @Override
    protected void validate(Task entity) throws Exception {
        Assert.assertEquals(closure.get("type"), entity.getType());
        Assert.assertEquals(closure.get("tenant"), entity.getTenant());
        Assert.assertEquals(closure.get("user"), entity.getUser());
        Assert.assertEquals(closure.get("businessTransaction"), entity.getBusinessTransaction());
        Assert.assertEquals(closure.get("state"), entity.getState());
        Assert.assertEquals(closure.get("actorRole"), entity.getActorRole());
        // The creation time is checked only against the current time, because createEntity never
        // records it in the closure.
        Assert.assertTrue("created should be before current date", entity.getCreatedAt().before(new Date()));
        Assert.assertEquals(closure.get("type"), entity.getType());
        Assert.assertEquals(closure.get("displayMode"), entity.getDisplayMode());
    }

    @Override
    protected void updateEntity(Task entity) throws Exception {
        entity.setState(Task.State.SUCCESS);
        entity.setMemo("test memo");
        // Updating the closure's state to SUCCESS lets validateUpdate reuse validate unchanged.
        closure.put("state", Task.State.SUCCESS);
        closure.put("memo", "test memo");
    }

    @Override
    protected void validateUpdate(Task entity) throws Exception {
        // validate now reads the SUCCESS state stored by updateEntity, so one call covers every
        // field from creation plus the new state.
        validate(entity);
        Assert.assertEquals(closure.get("memo"), entity.getMemo());
    }

    @Test
    public void testFindbyUuid() throws Exception {
        // createEntity also creates and saves the tenant, user and transaction, so only the task
        // itself needs saving here.
        final Task task = createEntity();
        dao.save(task);
        final Task newTask = dao.findByUuid(task.getUuid());
        // The task is created by this test, so it must be found by its uuid and compare equal to
        // the saved instance.
        Assert.assertEquals(task, newTask);
    }

    @Test
    public void testGetTasks() throws NoSuchBusinessTransactionException {
        // The transaction is located by a fixed id and must exist in the test data; exactly one
        // task, with id 5, is expected for it.
        BusinessTransaction businessTransaction = businessTransactionService.locate(41815L);
        List<Task> tasks = dao.getTasks(businessTransaction, new Task.State[] { Task.State.PENDING,
                Task.State.SUCCESS });
        Assert.assertNotNull(tasks);
        Assert.assertEquals(1, tasks.size());
        Assert.assertEquals(new Long(5), tasks.get(0).getId());
        tasks = dao.getTasks(businessTransaction, new Task.State[] { Task.State.PENDING, Task.State.SUCCESS });
        Assert.assertNotNull(tasks);
        Assert.assertEquals(1, tasks.size());
        Assert.assertEquals(new Long(5), tasks.get(0).getId());
        // With a null state filter the query is still expected to return only that one task for
        // this transaction.
        tasks = dao.getTasks(businessTransaction, null);
        Assert.assertNotNull(tasks);
        Assert.assertEquals(1, tasks.size());
        Assert.assertEquals(new Long(5), tasks.get(0).getId());
    }
}
