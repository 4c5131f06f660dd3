/*
 * Totals the amounts a query returns for one account into summary fields of the same request.
 * execute reads the account from _CUENTA and adds a CCUENTA criterion to each table named
 * TCUENTAPARAPAGOS. It then runs QueryProcessor over the request, and setTotal reads the filled
 * tables by alias and writes TOTALCUENTAS, TOTALDISPOSICIONES, EFECTIVO, CHEQUES and TOTAL. When
 * _CUENTA is null nothing is queried or written, and the request comes back as received.
 */
package com.torravio.teller.query;

import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;
import com.torravio.processor.query.QueryProcessor;

import java.math.BigDecimal;

public class AmountToOpenTerm extends QueryCommand {

	private static final long serialVersionUID = 1L;

	public Detail execute(Detail pDetail) throws Exception {
		String account = (String) pDetail.findFieldByNameCreate("_CUENTA").getValue();
		if (account != null) {
			// The criterion has to be added before the query runs, or the tables would not be
			// filtered to this account.
			setAccountCriterion(account, pDetail);
			QueryProcessor query = new QueryProcessor();
			query.execute(pDetail);
			setTotal(pDetail);

			pDetail.findFieldByNameCreate("CCUENTA").setValue(account);
			pDetail.findFieldByNameCreate("CCOMPANIA").setValue(pDetail.getCompany());
		}
		return pDetail;
	}

	/**
	 * A missing table counts as zero. Example: MONTO 10 and 5 in cuentaparapagos, 20 in
	 * cuentaparapagos1, and EFE 7 plus CHE 3 in cuentaparapagos2 gives TOTAL 10+5+20+7+3 = 45.
	 */
	private void setTotal(Detail pDetail) {
		Table table = pDetail.findTableByAlias("cuentaparapagos");
		BigDecimal amountAccount = setAmount(table);
		pDetail.findFieldByNameCreate("TOTALCUENTAS").setValue(amountAccount);

		table = pDetail.findTableByAlias("cuentaparapagos1");
		BigDecimal amountOrders = setAmount(table);
		pDetail.findFieldByNameCreate("TOTALDISPOSICIONES").setValue(amountOrders);

		table = pDetail.findTableByAlias("cuentaparapagos2");
		String payment;
		BigDecimal amountEffective = new BigDecimal(Constant.BD_ZERO_INTEGER.intValue());
		BigDecimal amountCheck = new BigDecimal(Constant.BD_ZERO_INTEGER.intValue());
		if (table != null) {
			for (Record record : table.getRecords()) {
				payment = (String) record.findFieldByNameCreate("CFORMAPAGO").getValue();
				// Records whose CFORMAPAGO is neither EFE nor CHE are left out of EFECTIVO, out of
				// CHEQUES and so out of TOTAL.
				if (payment.compareTo("EFE") == 0) {
					amountEffective = amountEffective.add((BigDecimal) record.findFieldByNameCreate("MONTO").getValue());
				} else if (payment.compareTo("CHE") == 0) {
					amountCheck = amountCheck.add((BigDecimal) record.findFieldByNameCreate("MONTO").getValue());
				}
			}
		}
		pDetail.findFieldByNameCreate("EFECTIVO").setValue(amountEffective);
		pDetail.findFieldByNameCreate("CHEQUES").setValue(amountCheck);

		BigDecimal total = amountAccount.add(amountOrders).add(amountEffective).add(amountCheck);
		pDetail.findFieldByNameCreate("TOTAL").setValue(total);

	}

	/**
	 * Sums MONTO over every record, starting from zero, so a null table or one with no records
	 * yields zero.
	 */
	private BigDecimal setAmount(Table table) {
		BigDecimal amount = new BigDecimal(Constant.BD_ZERO_INTEGER.intValue());
		if (table != null) {
			for (Record record : table.getRecords()) {
				amount = amount.add((BigDecimal) record.findFieldByNameCreate("MONTO").getValue());
			}
		}
		return amount;
	}

	private void setAccountCriterion(String account, Detail detail) {
		for (Table table : detail.getTables()) {
			if (table.getName().compareTo("TCUENTAPARAPAGOS") == 0) {
				Criterion criterion = new Criterion("CCUENTA", account);
				table.addCriterion(criterion);
			}
		}

	}
}
