/*
 * Carries out the business transaction service on the module's DAOs, running each public call
 * inside one Spring-managed database transaction. trigger stores a transaction and publishes a
 * PortalEvent that carries its id. complete dispatches on the transaction's type to applyChange,
 * which wraps the entity's own complete() with calls to the tenant, billing and subscription
 * services, then records SUCCESS or ERROR and an end date and saves. The terminate methods select
 * open transactions and mark them, their pending tasks and their workflows TERMINATED.
 */
package com.citrix.cpbm.core.workflow.service;

import com.citrix.cpbm.core.workflow.event.TriggerTransaction;
import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.BusinessTransaction.Scope;
import com.citrix.cpbm.core.workflow.model.BusinessTransaction.State;
import com.citrix.cpbm.core.workflow.model.SubscriptionActivationTransaction;
import com.citrix.cpbm.core.workflow.model.Task;
import com.citrix.cpbm.core.workflow.model.TenantAccountTypeConversionTransaction;
import com.citrix.cpbm.core.workflow.model.TenantStateChangeTransaction;
import com.citrix.cpbm.workflow.model.Workflow;
import com.citrix.cpbm.workflow.persistence.BusinessTransactionDAO;
import com.citrix.cpbm.workflow.persistence.SubscriptionActivationTransactionDAO;
import com.citrix.cpbm.workflow.persistence.WorkflowDAO;
import com.vmops.event.AccountConverted;
import com.vmops.event.PortalEvent;
import com.vmops.event.ProvisionResourceFailedEvent;
import com.vmops.event.TenantActivation;
import com.vmops.internal.service.SubscriptionService;
import com.vmops.model.ProductBundle;
import com.vmops.model.Subscription;
import com.vmops.model.Tenant;
import com.vmops.persistence.TaskDAO;
import com.vmops.service.DateTimeService;
import com.vmops.service.TenantService;
import com.vmops.service.billing.BillingAdminService;
import com.vmops.service.exceptions.ProvisionResourceFailedException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The {@link BusinessTransactionService} on the module's DAOs, in a database transaction per call.
 */
@Service("businessTransactionService")
@Transactional
public class BusinessTransactionServiceImpl implements BusinessTransactionService {

	/**
	 * NEW and RUNNING count as open; both terminate methods pass this array to their DAO queries.
	 */
	private static final State[] OPEN_STATES = { State.NEW, State.RUNNING };

	@Autowired
	private BusinessTransactionDAO businessTransactionDAO;

	@Autowired
	private SubscriptionActivationTransactionDAO subscriptionActivationTransactionDAO;

	@Autowired
	private TaskDAO taskDAO;

	@Autowired
	private WorkflowDAO workflowDAO;

	@Autowired
	private SubscriptionService subscriptionService;

	@Autowired
	private TenantService tenantService;

	@Autowired
	private BillingAdminService billingAdminService;

	@Autowired
	private DateTimeService dateTimeService;

	@Autowired
	private ApplicationEventPublisher eventPublisher;

	@Override
	public BusinessTransaction save(BusinessTransaction businessTransaction) {
		// Returns the DAO's result, and trigger reads the generated id from it.
		return businessTransactionDAO.save(businessTransaction);
	}

	@Override
	public void update(BusinessTransaction businessTransaction) {
		businessTransactionDAO.merge(businessTransaction);
	}

	@Override
	public BusinessTransaction locate(Long id) throws NoSuchBusinessTransactionException {
		BusinessTransaction businessTransaction = businessTransactionDAO.find(id);
		if (businessTransaction == null) {
			// A missing id becomes an exception rather than a null result, unlike
			// getBusinessTransaction, which returns null.
			throw new NoSuchBusinessTransactionException("no business transaction has the id " + id);
		}
		return businessTransaction;
	}

	@Override
	public BusinessTransaction trigger(BusinessTransaction businessTransaction) {
		// Saved before publishing so that the event's payload can carry the generated id.
		BusinessTransaction saved = save(businessTransaction);
		eventPublisher.publishEvent(new PortalEvent(saved, new TriggerTransaction(saved.getId())));
		return saved;
	}

	@Override
	public BusinessTransaction getBusinessTransaction(String workflowId) {
		return businessTransactionDAO.findByWorkflowId(workflowId);
	}

	@Override
	public List<BusinessTransaction> getAllBusinessTransactions(Tenant tenant, int page, int perPage) {
		return businessTransactionDAO.getBusinessTransactions(tenant, null, null, page, perPage);
	}

	@Override
	public List<BusinessTransaction> getBusinessTransactions(Tenant tenant, State[] states, Scope scope, int page,
			int perPage) {
		return businessTransactionDAO.getBusinessTransactions(tenant, states, scope, page, perPage);
	}

	@Override
	public String getWorkflowUuid(Subscription subscription) {
		List<SubscriptionActivationTransaction> activations = subscriptionActivationTransactionDAO
				.getTransactions(subscription, null);
		// An empty list gives null; otherwise it returns the last element's workflow id, which is
		// the newest only if the DAO lists oldest first.
		return activations.isEmpty() ? null : activations.get(activations.size() - 1).getWorkflowId();
	}

	@Override
	public Map<String, Object> getModelAttributesForDetails(BusinessTransaction businessTransaction) {
		Map<String, Object> attributes = new HashMap<String, Object>();
		// Only subscription activations add entries; every other type gets an empty map, never
		// null.
		if (businessTransaction instanceof SubscriptionActivationTransaction) {
			ProductBundle bundle = ((SubscriptionActivationTransaction) businessTransaction).getSubscription()
					.getProductBundle();
			attributes.put("onetime", bundle.getOneTimeCharge());
			attributes.put("recurring", bundle.getRecurringCharge());
			attributes.put("recurring_charge_type", bundle.getRecurringChargeType());
		}
		return attributes;
	}

	@Override
	public void terminate(Tenant tenant) {
		// Page 0 with perPage 0 asks for all matching rows in one list.
		for (BusinessTransaction businessTransaction : businessTransactionDAO.getBusinessTransactions(tenant,
				OPEN_STATES, null, 0, 0)) {
			terminate(businessTransaction);
		}
	}

	@Override
	public void terminate(Subscription subscription) {
		for (BusinessTransaction businessTransaction : subscriptionActivationTransactionDAO
				.getTransactions(subscription, OPEN_STATES)) {
			terminate(businessTransaction);
		}
	}

	/**
	 * Saves nothing itself; the state changes are made within the calling public method's
	 * transaction.
	 */
	private void terminate(BusinessTransaction businessTransaction) {
		businessTransaction.setState(State.TERMINATED);
		// Only PENDING tasks are terminated; tasks already in SUCCESS or FAILURE keep their state.
		for (Task task : taskDAO.getTasks(businessTransaction, new Task.State[] { Task.State.PENDING })) {
			task.setState(Task.State.TERMINATED);
		}
		// A transaction that no workflow has started yet has no workflow id, so there is no
		// workflow to stop.
		if (businessTransaction.getWorkflowId() != null) {
			workflowDAO.findByUuid(businessTransaction.getWorkflowId()).setState(Workflow.State.TERMINATED);
		}
	}

	@Override
	public void complete(BusinessTransaction businessTransaction) {
		// Any exception from applyChange, including one from the services it calls, is caught here
		// and stored as ERROR, so callers never see it; the event is published only on success.
		try {
			Object payload = applyChange(businessTransaction);
			businessTransaction.setState(State.SUCCESS);
			// For example, a tenant change to a state other than ACTIVE yields null, so no event
			// is published.
			if (payload != null) {
				eventPublisher.publishEvent(new PortalEvent(businessTransaction, payload));
			}
		} catch (Exception e) {
			businessTransaction.setState(State.ERROR);
		}
		// The end date and the save happen on both outcomes.
		businessTransaction.setEndDate(dateTimeService.getCurrentDate());
		save(businessTransaction);
	}

	/**
	 * Applies the transaction's change with what its type needs before and after.
	 *
	 * @return the payload of the event that announces the change, or null
	 */
	private Object applyChange(BusinessTransaction businessTransaction) {
		// The casts below rely on each subclass returning its own Type; paymentInfoChange has no
		// case and falls to default.
		switch (businessTransaction.getType()) {
		case tenantStateChange:
			businessTransaction.complete();
			// NEW to ACTIVE gives a TenantActivation payload; any other target gives none.
			return ((TenantStateChangeTransaction) businessTransaction).getTenantTargetState() == Tenant.State.ACTIVE
					? new TenantActivation()
					: null;
		case tenantAccountTypeConversion:
			TenantAccountTypeConversionTransaction conversion = (TenantAccountTypeConversionTransaction) businessTransaction;
			Tenant tenant = conversion.getTenant();
			// Called before complete(), while the tenant still has its old account type, with the
			// new type as the argument.
			tenantService.preAccountTypeConversion(tenant, conversion.getAccountType());
			conversion.complete();
			// The initial type is read from the transaction because complete() has already
			// replaced the tenant's own type.
			if (conversion.getAccountTypeInitial().isTrial()) {
				billingAdminService.resetStatement(tenant);
			}
			return new AccountConverted(tenant.getUuid());
		case subscriptionActivation:
			Subscription subscription = ((SubscriptionActivationTransaction) businessTransaction).getSubscription();
			// Activation comes before complete() sets the target state, and provisioning comes
			// after it.
			subscriptionService.activateSubscription(subscription);
			businessTransaction.complete();
			try {
				// A subscription derived from another one has its resource updated rather than
				// provisioned anew.
				if (subscription.getDerivedFrom() != null) {
					subscriptionService.updateResource(subscription);
				} else {
					subscriptionService.provisionResource(subscription);
				}
			} catch (ProvisionResourceFailedException e) {
				// A provisioning failure does not make the transaction ERROR: it stays SUCCESS,
				// and a ProvisionResourceFailedEvent is published instead.
				return new ProvisionResourceFailedEvent();
			}
			return null;
		// Payment info changes land here: only the entity's complete() runs, and no event follows.
		default:
			businessTransaction.complete();
			return null;
		}
	}
}
