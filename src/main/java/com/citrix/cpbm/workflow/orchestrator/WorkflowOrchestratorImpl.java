/*
 * Picks the workflow for a business transaction by trying the rules in order: the first rule whose
 * type equals the transaction's and whose expression evaluates to true on it names the workflow.
 * It then builds that workflow from its configured bucket lists, saves it, stamps the transaction
 * with the workflow's uuid and the RUNNING state, and saves the transaction too.
 */
package com.citrix.cpbm.workflow.orchestrator;

import com.citrix.cpbm.core.workflow.model.BusinessTransaction;
import com.citrix.cpbm.workflow.model.Workflow;
import com.citrix.cpbm.workflow.model.WorkflowActivity;
import com.citrix.cpbm.workflow.persistence.BusinessTransactionDAO;
import com.citrix.cpbm.workflow.persistence.WorkflowDAO;
import com.vmops.service.DateTimeService;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.transaction.annotation.Transactional;

/**
 * The {@link WorkflowOrchestrator} on configured rules and workflow definitions.
 */
@Transactional
public class WorkflowOrchestratorImpl implements WorkflowOrchestrator {

	private final ExpressionParser parser = new SpelExpressionParser();

	@Autowired
	private WorkflowDAO workflowDAO;

	@Autowired
	private BusinessTransactionDAO businessTransactionDAO;

	@Autowired
	private DateTimeService dateTimeService;

	private List<WorkflowRule> rules;

	private Map<String, List<List<String>>> workflows;

	/**
	 * @param rules the rules, in the order they are tried
	 */
	public void setRules(List<WorkflowRule> rules) {
		this.rules = rules;
	}

	/**
	 * @param workflows each workflow's buckets, in order, by workflow name; a bucket lists the bean
	 *            names of its activities
	 */
	public void setWorkflows(Map<String, List<List<String>>> workflows) {
		this.workflows = workflows;
	}

	@Override
	public BusinessTransaction start(BusinessTransaction businessTransaction) {
		for (WorkflowRule rule : rules) {
			// An expression that yields false or null skips the rule; the expression is parsed
			// again on every call.
			if (rule.getType() == businessTransaction.getType() && Boolean.TRUE
					.equals(parser.parseExpression(rule.getCondition()).getValue(businessTransaction, Boolean.class))) {
				// The uuid linked below is read from the instance the DAO returns.
				Workflow workflow = workflowDAO.save(build(rule.getWorkflowName()));
				businessTransaction.setWorkflowId(workflow.getUuid());
				businessTransaction.setState(BusinessTransaction.State.RUNNING);
				return businessTransactionDAO.save(businessTransaction);
			}
		}
		return null;
	}

	/**
	 * @return a RUNNING workflow of that name, at its first bucket
	 */
	private Workflow build(String workflowName) {
		Workflow workflow = new Workflow();
		workflow.setWorkflowName(workflowName);
		workflow.setState(Workflow.State.RUNNING);
		// Orders start at 1 to match the loop below, where the order is the list index plus one.
		workflow.setCurrentBucket(1L);
		workflow.setCreatedAt(dateTimeService.getCurrentDate());
		List<List<String>> buckets = workflows.get(workflowName);
		for (int order = 1; order <= buckets.size(); order++) {
			for (String activityId : buckets.get(order - 1)) {
				// The bean name also serves as the activity's name; buckets [[a, b], [c]] give a
				// and b order 1 and c order 2.
				workflow.addWorkflowActivity(
						new WorkflowActivity(order, activityId, workflow, activityId, "bucket " + order));
			}
		}
		return workflow;
	}
}
