/*
 * Query command that copies the teller's cash and check balances into the gtdatospersonacaja
 * temporary table. execute finds the current multiple-transaction cashier record for the company,
 * the requesting user and the person in field CCPERS, then writes its two balances to that table.
 * VerifyMemberComentary writes its comment columns to the same table and VerifyDataTeller reads
 * them back and empties it. The update has no WHERE clause, so these commands treat the table as
 * holding one shared row.
 */
package com.torravio.teller.multiteller.validate;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.cash.Tmultipletransactioncashier;
import com.torravio.processor.query.QueryCommand;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;

public class VerifyBalanceTeller extends QueryCommand {
	public Detail execute(Detail detail) throws Exception {
		Tmultipletransactioncashier multipletransactioncashier = new Tmultipletransactioncashier();
		multipletransactioncashier= getBalanceTeller(detail);

		// When no cashier record exists, the temporary table is left untouched.
		if (multipletransactioncashier!=null){
			setBalanceTeller(multipletransactioncashier);
		}

	    	return detail;
	    }
  	private Tmultipletransactioncashier getBalanceTeller(Detail detail) throws Exception{
  	    // The person code comes from request field CCPERS, the same field VerifyMemberComentary
  	    // reads.
  	    Integer cpersona=detail.findFieldByNameCreate("CCPERS").getIntegerValue();
  		UtilHB utilHB = new UtilHB();
  		//Obtencion de los saldos del cajero
  		final String HQL_BALANCETELLER = "FROM  com.torravio.hb.persistence.cash.Tmultipletransactioncashier o " +
  				   						 "WHERE o.pk.cpersona_compania = :cpersona_compania " +
  										 "AND   o.pk.cusuario = :cusuario " +
  										 "AND   o.pk.cpersona = :cpersona " +
  										 "AND   o.pk.fhasta = :fhasta ";

  		utilHB.setSentence(HQL_BALANCETELLER);
       	utilHB.setInteger("cpersona_compania", detail.getCompany());
      	utilHB.setString("cusuario", detail.getUser());
      	utilHB.setInteger("cpersona", cpersona);
      	// Matching fhasta to the default expiry timestamp keeps only the current version of the
      	// cashier record.
      	utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

      	return (Tmultipletransactioncashier) utilHB.getObject();
  	}
  	/**
  	 * Updates when the temporary table already has a row and inserts otherwise, so either this
  	 * command or VerifyMemberComentary may run first: the one that runs second finds the row and
  	 * fills only its own columns.
  	 */
  	private void setBalanceTeller(Tmultipletransactioncashier multipletransactioncashier) throws Exception {
  		// SE VERIFICA SI LA TEMPORAL ESTA VACIA PARA HACER UN INSERT SENO UN UPDATE
  	    final String SQL_QUERYTEMPORARY = "SELECT '1' " +
  	    								  "FROM gtdatospersonacaja ";
  	    SQLQuery sqlq = Helper.getSession().createSQLQuery(SQL_QUERYTEMPORARY);
  	    List temporal = new ArrayList();
  	    temporal = sqlq.list();

  	    if (!temporal.isEmpty()){
  	    	// Update la temporal con los items de l tabla multipletransactioncashier
  	    	final String SQL_UPDATETEMPORARY = "UPDATE gtdatospersonacaja " +
			   								   "SET SALDOEFECTIVO = :saldoefectivo, " +
			   								   "SALDOCHEQUES  = :saldocheques ";

  	    	SQLQuery sqlu = Helper.getSession().createSQLQuery(SQL_UPDATETEMPORARY);
			sqlu.setBigDecimal("saldoefectivo",multipletransactioncashier.getSaldoefectivo());
  			sqlu.setBigDecimal("saldocheques",multipletransactioncashier.getSaldocheques());
  	        // With no WHERE clause, every row gets the balances, while the comment columns stay as
  	        // they were.
  	        sqlu.executeUpdate();
  	    } else {
  	    	// Insert a la temporal con los items de l tabla multipletransactioncashier
  	    	final String SQL_INSERTTEMPORARY = "INSERT INTO gtdatospersonacaja (SALDOEFECTIVO, SALDOCHEQUES) " +
  	    									   "VALUES(:saldoefectivo, :saldocheques) ";

  	    	SQLQuery sqli = Helper.getSession().createSQLQuery(SQL_INSERTTEMPORARY);
  	    	sqli.setBigDecimal("saldoefectivo",multipletransactioncashier.getSaldoefectivo());
  	    	sqli.setBigDecimal("saldocheques",multipletransactioncashier.getSaldocheques());
  	    	// The insert sets only the two balance columns; the comment columns keep their
  	    	// defaults until VerifyMemberComentary updates the row.
  	    	sqli.executeUpdate();
  	    }
  	}
}
