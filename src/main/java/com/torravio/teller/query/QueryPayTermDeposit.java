/*
 * Prepares a term-deposit payout query for one account. execute takes _CUENTA, forces a CCUENTA
 * criterion onto the account tables, runs the standard QueryProcessor over the same detail, and
 * then totals the MONTO columns of the result tables into header fields. The criterion must be set
 * before the processor runs, or the tables would be queried without the account filter. When
 * _CUENTA is null, nothing is done.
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

/**
 * <br>
 * Query de Transaccion de Desembolso de Deposito Aplicando Filtro por Cuentas, Origenes de Disposiciones
 * y Formas de Desembolso
 */
public class QueryPayTermDeposit extends QueryCommand{

	private static final long serialVersionUID = 1L;

	public Detail execute(Detail pDetail) throws Exception {
		System.out.println("-Testeo de Cuentas!");
		
		/* Obtenemos Account que viene a traves del FrontEnd */
		String account = (String) pDetail.findFieldByNameCreate("_CUENTA").getValue();
		System.out.println("account:["+account+"]");

		if(account != null) {
		    
			/* Filtramos los Criteros de los Subfichas por el Account Obtenido */
			this.setAccountCriterion(account, pDetail);
			
			/* Obtenemos la Data Necesaria Para Desembolso de Deposito */
			QueryProcessor query = new QueryProcessor();
			query.execute(pDetail);
			
			/* Totalizamos los Montos de las Tablas del Master */
			this.setTotal(pDetail);
			
			/* Account Seleccionado...que se desembolsara */
			pDetail.findFieldByNameCreate("CCUENTA").setValue(account);
			pDetail.findFieldByNameCreate("CUENTA").setValue(account);
			pDetail.findFieldByNameCreate("CCOMPANIA").setValue(pDetail.getCompany());
		}
			
		return pDetail;
	}

    /**
     * Tables are found by alias: cuentaparapagos feeds TOTALCUENTAS, cuentaparapagos1 feeds
     * TOTALDISPOSICIONES, and cuentaparapagos2 is split by payout form. A missing table
     * contributes zero.
     */
    private void setTotal(Detail pDetail){
    	
	 	/* Obtenemos la tabla de Saldos Disponibles de la Cuenta Para el Total */
		Table table = pDetail.findTableByAlias("cuentaparapagos");
		BigDecimal amountAccount = this.setAmount(table);
		pDetail.findFieldByNameCreate("TOTALCUENTAS").setValue(amountAccount);
		
	 	/* Obtenemos la tabla de Saldos Disponibles de las Disposiciones para el Total */
		Table ordersTable = pDetail.findTableByAlias("cuentaparapagos1");
		BigDecimal amountOrders = this.setAmount(ordersTable);
		pDetail.findFieldByNameCreate("TOTALDISPOSICIONES").setValue(amountOrders);
		
	 	/* Obtenemos la tabla de Saldos Disponibles de las Formas de Pago para el Total */
		Table paymentsTable = pDetail.findTableByAlias("cuentaparapagos2");
		BigDecimal 	amountEffective = new BigDecimal(Constant.BD_ZERO_INTEGER.intValue());
		BigDecimal 	amountCheck		= new BigDecimal(Constant.BD_ZERO_INTEGER.intValue());
		if(paymentsTable != null){
			
			/* Obtenemos el Monto en Efectivo and Cheques por separado */
			for(Record record: paymentsTable.getRecords()){
				
				// Only the forms EFE and CHE are added up; rows with any other form are left out
				// of both partial totals and of TOTAL.
				String payment = (String) record.findFieldByNameCreate("CFORMADESEMBOLSO").getValue();
				if(payment.compareTo("EFE") == 0)
					amountEffective = amountEffective.add((BigDecimal) record.findFieldByNameCreate("MONTO").getValue()); 
				
				else if(payment.compareTo("CHE") == 0)
					amountCheck	= amountCheck.add((BigDecimal) record.findFieldByNameCreate("MONTO").getValue()); 					
				
			}
			
		}
		pDetail.findFieldByNameCreate("EFECTIVO").setValue(amountEffective);
		pDetail.findFieldByNameCreate("CHEQUES").setValue(amountCheck);		
		System.out.println("amountEffective:"+amountEffective);
		System.out.println("amountCheck:"+amountCheck);
		System.out.println("amountOrders:"+amountOrders);
		
		/* Calculamos el Total */
		BigDecimal total = amountAccount.add(amountOrders).add(amountEffective).add(amountCheck);
		pDetail.findFieldByNameCreate("TOTAL").setValue(total);				

    }
    
	/**
	 * Adds the MONTO of every record to a starting value of zero, so a null or empty table returns
	 * zero; the table itself is not changed.
	 */
	private BigDecimal setAmount(Table table){
    	
    	BigDecimal amount = new BigDecimal(Constant.BD_ZERO_INTEGER.intValue());
    	
    	if(table != null)
	 	  for(Record record: table.getRecords())
	 		  amount = amount.add((BigDecimal) record.findFieldByNameCreate("MONTO").getValue());
    	
		System.out.println("table:["+(table != null ? table.getAlias() : null)+"][amount:"+amount+"]");

    	return amount;
    	
    }    
    
	/**
	 * Only tables named TCUENTADESEMBOLSO or TCUENTASPERSONA are touched. An existing CCUENTA
	 * criterion receives the account as its value; otherwise a new equality criterion is added.
	 */
	private void setAccountCriterion(String account, Detail detail){

		System.out.println("-->Criterios Re-Seteo..de Campos..");
		
	 	/* Obtenemos las Subtablas Necesarias para Filtrar los Criterios */
	 	for(Table table: detail.getTables()){
	 		
	 		System.out.println("Tnames:"+table.getName());
	 		if(table.getName().compareTo("TCUENTADESEMBOLSO") == 0 || table.getName().compareTo("TCUENTASPERSONA") == 0){
	 			
	 	   		System.out.println("-Criterios Re-Seteo..de Campos Ubicados..");
				Criterion criterion = table.findCriterionByName("CCUENTA");
				if(criterion != null)
					criterion.setValue(account);		 				

				else{					
					Criterion criterionAux = new Criterion("CCUENTA",account);
					criterionAux.setCondition("=");
					table.addCriterion(criterionAux);
				}
				
	 		}
	 	
	 	}		
    }
    
}
