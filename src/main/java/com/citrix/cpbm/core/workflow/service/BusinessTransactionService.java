package com.citrix.cpbm.core.workflow.service;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.core.workflow.model.BusinessTransaction.Scope;
import com.citrix.cpbm.core.workflow.model.BusinessTransaction.State;
import com.vmops.model.Subscription;
import com.vmops.model.Tenant;

import java.util.List;
import java.util.Map;

/**
 * Stores, lists, completes and terminates business transactions.
 */
public interface BusinessTransactionService {

	/**
	 * @return the stored transaction
	 */
	BusinessTransaction save(BusinessTransaction businessTransaction);

	/**
	 * Writes the transaction's current fields to its stored row; unlike save it returns nothing,
	 * so callers keep the object they passed.
	 */
	void update(BusinessTransaction businessTransaction);

	/**
	 * @return the transaction with that id
	 * @throws NoSuchBusinessTransactionException when there is none
	 */
	BusinessTransaction locate(Long id) throws NoSuchBusinessTransactionException;

	/**
	 * Stores the transaction and announces it with a TriggerTransaction event.
	 *
	 * @return the stored transaction
	 */
	BusinessTransaction trigger(BusinessTransaction businessTransaction);

	/**
	 * @return the transaction run by the workflow with that uuid, or null
	 */
	BusinessTransaction getBusinessTransaction(String workflowId);

	/**
	 * Lists one page of the tenant's transactions, oldest first.
	 *
	 * @param page the page, counting from 1
	 * @param perPage rows per page; 0 lists all rows
	 */
	List<BusinessTransaction> getAllBusinessTransactions(Tenant tenant, int page, int perPage);

	/**
	 * Lists one page of the tenant's transactions, oldest first.
	 *
	 * @param states the states to list; null lists any state
	 * @param scope the scope to list; null lists any scope
	 * @param page the page, counting from 1
	 * @param perPage rows per page; 0 lists all rows
	 */
	List<BusinessTransaction> getBusinessTransactions(Tenant tenant, State[] states, Scope scope, int page,
			int perPage);

	/**
	 * @return the uuid of the workflow that runs the subscription's newest activation, or null
	 */
	String getWorkflowUuid(Subscription subscription);

	/**
	 * @return what a details view shows of the transaction: the charges of a subscription
	 *         activation, nothing for the other types
	 */
	Map<String, Object> getModelAttributesForDetails(BusinessTransaction businessTransaction);

	/**
	 * Terminates the tenant's NEW and RUNNING transactions with their pending tasks and workflows.
	 */
	void terminate(Tenant tenant);

	/**
	 * Terminates the subscription's NEW and RUNNING activations with their pending tasks and
	 * workflows.
	 */
	void terminate(Subscription subscription);

	/**
	 * Applies the transaction's change and stores the transaction as SUCCESS, or as ERROR when the
	 * change fails, with an end date either way.
	 */
	void complete(BusinessTransaction businessTransaction);
}
