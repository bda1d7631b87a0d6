/*
 * Tests the OSS account-creation workflow activity by driving one activity record through start
 * and repeated run calls against mocked connector objects. Before each test, init injects a mocked
 * ConnectorManagementService into the activity bean. That service returns a TICKET connector whose
 * lifecycle handler each test can make throw or succeed, and null for PAYMENT_GATEWAY. Between
 * runs the tests move a mocked clock forward 24 hours, then read the retry count back from the
 * record's JSON data. Each test calls start before run and reuses the same record, so retry state
 * carries from one run to the next.
 */
package activity;

import static com.citrix.cpbm.workflow.activity.Activity.Status.FAILURE;
import static com.citrix.cpbm.workflow.activity.Activity.Status.IN_PROGRESS;
import static com.citrix.cpbm.workflow.activity.Activity.Status.SUCCESS;
import static org.easymock.EasyMock.anyObject;
import static org.easymock.EasyMock.createMock;
import static org.easymock.EasyMock.eq;
import static org.easymock.EasyMock.expect;
import static org.easymock.EasyMock.expectLastCall;
import static org.easymock.EasyMock.replay;
import static org.easymock.EasyMock.resetToDefault;

import com.citrix.cpbm.core.workflow.model.TenantStateChangeTransaction;
import com.citrix.cpbm.platform.admin.service.ConnectorManagementService;
import com.citrix.cpbm.platform.spi.AccountLifecycleHandler;
import com.citrix.cpbm.platform.spi.CloudConnectorFactory.ConnectorType;
import com.citrix.cpbm.platform.spi.Connector;
import com.citrix.cpbm.workflow.activity.AbstractRetriableActivity.ActivityRecordData;
import com.citrix.cpbm.workflow.activity.Activity;
import com.citrix.cpbm.workflow.activity.Activity.Record;
import com.citrix.cpbm.workflow.activity.Activity.Status;
import com.citrix.cpbm.workflow.activity.impl.CreateOSSAccountsActivity;
import com.citrix.cpbm.workflow.model.Workflow;
import com.citrix.cpbm.workflow.model.Workflow.State;
import com.citrix.cpbm.workflow.model.WorkflowActivity;
import com.vmops.model.ServiceInstance;
import com.vmops.model.Tenant;
import com.vmops.persistence.ServiceInstanceDao;
import com.vmops.service.TenantService;
import com.vmops.utils.JSONUtils;

import common.MockDateTimeServiceSetter;

import java.util.Calendar;
import java.util.List;

import javax.annotation.Resource;

import junit.framework.Assert;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;

import workflow.common.WorkflowServiceTestsBase;

@RunWith(SpringJUnit4ClassRunner.class)
public class CreateOSSAccountActivityTest extends WorkflowServiceTestsBase {

    @Autowired
    private TenantService tenantService;
    @Resource
    private Activity createOSSAccountActivity;
    /**
     * Holds the retry data parsed from the record's JSON after a run; its class also serves as the
     * target type for each parse.
     */
    private ActivityRecordData arData = new ActivityRecordData();
    @Autowired
    private MockDateTimeServiceSetter mockDateTimeServiceSetter;
    @Autowired
    private ServiceInstanceDao serviceInstanceDAO;
    /**
     * Shared clock for a test: each step adds hours to it and pushes the result into the mocked
     * date-time service, so the offsets add up within one test until init resets it to now.
     */
    private Calendar cal;
    private AccountLifecycleHandler handler;
    private Connector connector;
    private ConnectorManagementService connectorManagementService;
    
    @Before
    public void init() {
        
        // Pins the activity's notion of the current time to the moment the test starts, so later
        // 24-hour steps are measured from a known point.
        cal = Calendar.getInstance();
        mockDateTimeServiceSetter.setCurrentDate(cal.getTime());
        
         handler = createMock(AccountLifecycleHandler.class);
         connector =createMock(Connector.class);
         // anyTimes lets the activity fetch the handler as often as it needs across several runs
         // without failing mock verification.
         expect(connector.getAccountLifeCycleHandler())
                         .andReturn(handler)
                         .anyTimes();
         connectorManagementService = createMock(ConnectorManagementService.class);
         // The real DAO supplies the list the mock hands back as OSS-type service instances.
         List<ServiceInstance> serviceInstanceList = serviceInstanceDAO.getAllServiceInstance(5L);
         expect(connectorManagementService.getOSSTypeServiceInstances()).andReturn(serviceInstanceList).anyTimes();
         expect(connectorManagementService.getOssServiceInstancebycategory(ConnectorType.TICKET)).andReturn(connector).anyTimes();
         // Returning null for the payment gateway category leaves the ticket connector as the only
         // connector the mocks provide.
         expect(connectorManagementService.getOssServiceInstancebycategory(ConnectorType.PAYMENT_GATEWAY)).andReturn(null).anyTimes();
         ((CreateOSSAccountsActivity)createOSSAccountActivity).setConnectorManagementService(connectorManagementService);
        // The mocks must be in replay state before the activity calls them; the handler has no
        // expectations yet, so tests that need register reset and re-record it.
        replay(connectorManagementService, connector, handler);
    }
    
    /**
     * Passes only if run throws NullPointerException, which comes after the tenant is removed from
     * the trigger.
     */
    @Test( expected = NullPointerException.class)
    public void testActivityError() throws Exception{

        Workflow workflowRunning = createWorkflow(State.RUNNING);
        
        Tenant tenant = tenantService.get("3a56f9ce-9d09-4525-92b7-89a4dec04ec4");
        TenantStateChangeTransaction trigger = createTrigger(workflowRunning, tenant);
        WorkflowActivity act = workflowRunning.getWorkflowActivities().get(0);
        
        Record record = act.getActivityRecord();
        tenant.getOwner().setEmailVerified(false);
        createOSSAccountActivity.start(trigger, record);
        
        act.setActivityRecord(record);
        // start alone leaves the record's execution count at zero.
        Assert.assertEquals(0l,act.getActivityRecord().getNumberOfexecutions().longValue());
        // Clearing the tenant after start makes the following run hit the NullPointerException the
        // test expects.
        trigger.setTenant(null);
        createOSSAccountActivity.run(trigger, record);

    }
    
    @Test
    public void testActivityFailure() throws Exception{
        
        //to mock the account lifecycle handler to throw exception
        resetToDefault(handler);
        // Every register call throws RuntimeException, so every run in this test fails.
        handler.register(eq(anyObject(Tenant.class)) , null);
        expectLastCall().anyTimes().andThrow(new RuntimeException());
        
        Workflow workflowRunning = createWorkflow(State.RUNNING);
        
        Tenant tenant = tenantService.get("3a56f9ce-9d09-4525-92b7-89a4dec04ec4");
        TenantStateChangeTransaction trigger = createTrigger(workflowRunning, tenant);
        WorkflowActivity act = workflowRunning.getWorkflowActivities().get(0);
        Record record = act.getActivityRecord();
        createOSSAccountActivity.start(trigger, record);
        
        act.setActivityRecord(record);
        Assert.assertEquals(0l,act.getActivityRecord().getNumberOfexecutions().longValue());
        // The first failed run keeps the activity IN_PROGRESS and stores a retry count of 1 in the
        // record data.
        Status activityStatusAtFirstRun = createOSSAccountActivity.run(trigger, record);
        arData = (ActivityRecordData) JSONUtils.fromJSONString(record.getData(), arData.getClass());
        act.setActivityRecord(record);
        Assert.assertEquals(IN_PROGRESS, activityStatusAtFirstRun);
        Assert.assertEquals(1, arData.getNoOfRetries());
        
        // Moving the clock 24 hours ahead before each run lets the activity see time passing
        // between retries.
        cal.add(Calendar.HOUR, 24);
        mockDateTimeServiceSetter.setCurrentDate(cal.getTime());
        Status activityStatusAtSecondRun = createOSSAccountActivity.run(trigger, record);
        arData = (ActivityRecordData) JSONUtils.fromJSONString(record.getData(), arData.getClass());
        act.setActivityRecord(record);
        Assert.assertEquals(IN_PROGRESS, activityStatusAtSecondRun);
        Assert.assertEquals(2, arData.getNoOfRetries());
        
        cal.add(Calendar.HOUR, 24);
        mockDateTimeServiceSetter.setCurrentDate(cal.getTime());
        Status activityStatusAtThirdRun = createOSSAccountActivity.run(trigger, record);
        act.setActivityRecord(record);
        Assert.assertEquals(IN_PROGRESS, activityStatusAtThirdRun);
        
        cal.add(Calendar.HOUR, 24);
        mockDateTimeServiceSetter.setCurrentDate(cal.getTime());
        // Trace: runs one to three, at 0, 24 and 48 hours, return IN_PROGRESS with retry counts 1,
        // 2 and so on; the fourth failing run, at 72 hours, returns FAILURE.
        Status activityStatusAtFourthRun = createOSSAccountActivity.run(trigger, record);
        act.setActivityRecord(record);
        Assert.assertEquals(FAILURE, activityStatusAtFourthRun);

    }
    
    /**
     * Fails the first two runs, then lets register succeed, checking that a later retry ends the
     * activity with SUCCESS.
     */
    @Test
    public void testActivitySuccess() throws Exception{

        resetToDefault(handler);
        handler.register(eq(anyObject(Tenant.class)) , null);
        expectLastCall().anyTimes().andThrow(new RuntimeException());
        
        Workflow workflowRunning = createWorkflow(State.RUNNING);
        
        Tenant tenant = tenantService.get("3a56f9ce-9d09-4525-92b7-89a4dec04ec4");
        TenantStateChangeTransaction trigger = createTrigger(workflowRunning, tenant);
        WorkflowActivity act = workflowRunning.getWorkflowActivities().get(0);
        Record record = act.getActivityRecord();
        createOSSAccountActivity.start(trigger, record);
        
        act.setActivityRecord(record);
        Assert.assertEquals(0l,act.getActivityRecord().getNumberOfexecutions().longValue());
        Status activityStatusAtFirstRun = createOSSAccountActivity.run(trigger, record);
        arData = (ActivityRecordData) JSONUtils.fromJSONString(record.getData(), arData.getClass());
        act.setActivityRecord(record);
        Assert.assertEquals(IN_PROGRESS, activityStatusAtFirstRun);
        Assert.assertEquals(1, arData.getNoOfRetries());
        
        cal.add(Calendar.HOUR, 24);
        mockDateTimeServiceSetter.setCurrentDate(cal.getTime());
        Status activityStatusAtSecondRun = createOSSAccountActivity.run(trigger, record);
        arData = (ActivityRecordData) JSONUtils.fromJSONString(record.getData(), arData.getClass());
        act.setActivityRecord(record);
        Assert.assertEquals(IN_PROGRESS, activityStatusAtSecondRun);
        Assert.assertEquals(2, arData.getNoOfRetries());
        
        cal.add(Calendar.HOUR, 24);
        mockDateTimeServiceSetter.setCurrentDate(cal.getTime());
        // Re-recording register without a throw and replaying the handler makes the third run's
        // registration succeed.
        resetToDefault(handler);
        handler.register(eq(anyObject(Tenant.class)) , null);
        expectLastCall().anyTimes();
        replay(handler);
        Status activityStatusAtThirdRun = createOSSAccountActivity.run(trigger, record);
        act.setActivityRecord(record);
        // The third run, at 48 hours, succeeds even though the two earlier attempts failed.
        Assert.assertEquals(SUCCESS, activityStatusAtThirdRun);

    }

    
}
