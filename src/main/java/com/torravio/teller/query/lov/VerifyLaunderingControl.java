/*
 * Decides whether a teller transaction must be flagged for cash-laundering control, and returns
 * the decision as a CONTROL field in the TLAUNDERINGCONTROL table of the request. execute first
 * reads the query criteria into instance fields and checks that the transaction version is marked
 * for cash control. It then reads the company's threshold amount and currency from system
 * parameters. Transactions with no CAJA item are judged against both the threshold and the
 * customer's increased average per movement over recent months, while the rest are judged against
 * the threshold only. Methods share their state through fields, so getCargaDatosDetail and the
 * threshold lookups must run before getCalculoPromedio.
 */
package com.torravio.teller.query.lov;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.fin.commonbusiness.CommonHelper;
import com.torravio.hb.persistence.gene.Texchangecurrency;
import com.torravio.processor.query.QueryCommand;
import com.torravio.teller.helper.TellerHelper;

import java.math.BigDecimal;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollMode;
import org.hibernate.ScrollableResults;

public class VerifyLaunderingControl extends QueryCommand {
	
				
	/**
	 * Result flag: "1" when the amount must be controlled and "0" otherwise; execute writes it
	 * into the CONTROL field.
	 */
	private String control = null;	
	/**
	 * Per-currency totals and movement counts for the customer's history, filled by
	 * getCalculoPromedio.
	 */
	private Integer cantidadtranSoles;
	private BigDecimal montotranSoles;
	private BigDecimal montotranSolesDolares;
	private Integer cantidadtranDolares;
	private BigDecimal montotranDolares;
	private BigDecimal mPromTransDolar;
	/**
	 * Factor applied to the customer's average per movement, so an amount must exceed that average
	 * times 1.25 to count as unusual.
	 */
	private String tasa = "1.25";

	private String mVersion;
	private Integer company;
	private Table tquery;
	private String currency;
	private BigDecimal value;
	private String mSubsistema;
	private String mTransaccion;
	private Integer mCperson;
	private String mLaunderingcash;
	private BigDecimal controlvalue;
	private String controlcurrency;
	/**
	 * Total movement count across both currencies; it is the divisor of the average.
	 */
	private Integer sumaCant;
	
	/**
	 * Returns the controlaefectivo flag of this exact transaction version; execute acts only when
	 * it reads "1".
	 */
	private static final String HQL_VALIDATE_MONEY_LAUNDER =
	        "SELECT o.controlaefectivo FROM com.torravio.hb.persistence.trans.Transactionid o WHERE o.pk.csubsistema= :csubsistema "
	        		+ "AND o.pk.ctransaccion= :ctransaccion "
	        		+ "AND o.pk.versiontransaccion= :cversion ";
	
	/**
	 * Counts the transaction's item definitions in category CAJA; a count of 0 selects the
	 * average-based check.
	 */
	private static final String HQL_VALIDATE_CASH =
	        "SELECT count(o.categoria) FROM com.torravio.hb.persistence.trans.Titemdefinition o "
	        + "WHERE o.pk.csubsistema= :csubsistema "
	        + "AND o.pk.ctransaccion= :ctransaccion "
	        + "AND o.categoria= :ccategoria ";
	
	/**
	 * As an aggregate without grouping it always yields one row, and coalesce turns an empty
	 * history into amount 0 and count 0 instead of nulls.
	 */
	private static final String SQL_PROMEDIO_TRANS = " select coalesce(sum(MONTOMOVIMIENTOS),0), coalesce(sum(NUMEROMOVIMIENTOS),0)" +
			" from TPERSONAACUMULADOMOVIMIENTOS "+
			"  where date(FCALCULODESDE) between (current date - DAY(current timestamp)  DAYS + 1 DAYS -  5 MONTHS) " + //desde el primer dia del mes de hace cinco meses
			"  and  (current date -  0 MONTHS  - DAY(current timestamp)  DAYS)" + //hasta el ultimo dia del mes anterior
			" and CPERSONA = :cpersona " + //para la persona
			" and cmoneda = :moneda " + //para la moneda
			" and not (CSUBSISTEMA_TRANSACCION = '03' and ctransaccion = '6025') ";
	
			
	public Detail execute(Detail pDetail) throws Exception {
		// Accumulators are reset on every call because they are instance fields;
		// montotranSolesDolares must stay zero when there is no soles history.
		cantidadtranSoles = Constant.BD_ZERO_INTEGER;
		montotranSoles = BigDecimal.ZERO;
		montotranSolesDolares = BigDecimal.ZERO;
		cantidadtranDolares = Constant.BD_ZERO_INTEGER;
		montotranDolares = BigDecimal.ZERO;
		mPromTransDolar = BigDecimal.ZERO;
		
		getCargaDatosDetail(pDetail);
		String mLaundering = getMoneyLaunder(mSubsistema, mTransaccion, mVersion);
	    // Any other flag value returns the detail unchanged, with no CONTROL record added.
	    if(mLaundering.compareTo("1") == 0){	    
			mLaunderingcash = getMoneyLaunderCash(mSubsistema, mTransaccion);
			controlvalue = getValueToControl(company);
			controlcurrency = getCurrencyToControl(company);		
			if (mLaunderingcash.compareTo("0") == 0){
				getCalculoPromedio();
			}else{ 
				// When the currency matches the threshold currency the amounts are compared
				// directly; otherwise the amount is converted first. An amount equal to the
				// threshold is not flagged.
				if (currency.compareTo(controlcurrency) == 0) {
					if(value.compareTo(controlvalue) > 0) {
						control="1";				
					}else{
						control="0";
					}
				}else{
					if(getExchangeValue(controlcurrency,company,value).compareTo(controlvalue) > 0) {
						control="1";				
					}else{
						control="0";
					}
				}
			}
		
			Record qrec= new Record();
			qrec.findFieldByNameCreate("CONTROL");
			qrec.findFieldByName("CONTROL").setValue(control);
			// Previous records are cleared so that the response holds exactly one row with the
			// decision.
			tquery.clearRecords();
			tquery.addRecord(qrec);	
		}	
		return pDetail;
	}	
	
	/**
	 * A missing parameter aborts the query with error 666999, and the stored value is cast, so it
	 * must be a BigDecimal.
	 */
	public BigDecimal getValueToControl(Integer pCompany) throws Exception {
		
		CommonHelper chelper = new CommonHelper();
		Object sParameter= chelper.getSystemParameterCompany(pCompany,"LAUNDERINGCONTROLVAL");
		if (sParameter==null) {
			throw new TorravioException("666999",
					"PARAMETRO OBLIGATORIO NO DEFINIDO: {0}",
					new Object[] { "LAUNDERINGCONTROLVAL" });
		}		
		return (BigDecimal)sParameter;	
	}
	
	public String getCurrencyToControl(Integer pCompany) throws Exception {
		
		CommonHelper chelper = new CommonHelper();
		Object sParameter= chelper.getSystemParameterCompany(pCompany,"LAUNDERINGCONTROLCUR");
		if (sParameter==null) {
			throw new TorravioException("666999",
					"PARAMETRO OBLIGATORIO NO DEFINIDO: {0}",
					new Object[] { "LAUNDERINGCONTROLCUR" });
		}		
		return (String)sParameter;	
	}
	
	public BigDecimal getExchangeValue(String pCurrency, Integer pCompany, BigDecimal pValue) throws Exception {
		
		Texchangecurrency exchangecurrency = TellerHelper.getInstance().obtainTexchangecurrency(pCurrency, pCompany, "L",  pValue);
			if (exchangecurrency != null){
				// Divides the amount by the applied quote at scale 7, rounding up: 350 with a
				// quote of 3.5 gives 100.0000000. No quote aborts the query with CAJ000.
				return pValue.divide(exchangecurrency.getCotizacionaplicar(), 7, BigDecimal.ROUND_UP);
			}else{
				throw new TorravioException("CAJ000", "MONEDA {0} NO REGISTRA COTIZACIÓN", new Object[]{pCurrency});
			}
	}
	
	private String getMoneyLaunder(String pSubsistema, String pTransaccion, String pVersion) throws Exception {
	    UtilHB utilHB = new UtilHB();
	    utilHB.setSentence(HQL_VALIDATE_MONEY_LAUNDER);
	    utilHB.setString("csubsistema", pSubsistema);
	    utilHB.setString("ctransaccion", pTransaccion);
	    utilHB.setString("cversion", pVersion);
	    Object resultado = utilHB.getObject();
	    return  resultado == null ? "0" : resultado.toString();
	}
	
	private String getMoneyLaunderCash(String pSubsistema, String pTransaccion) throws Exception {
	    UtilHB utilHB = new UtilHB();
	    utilHB.setSentence(HQL_VALIDATE_CASH);
	    utilHB.setString("csubsistema", pSubsistema);
	    utilHB.setString("ctransaccion", pTransaccion);
	    utilHB.setString("ccategoria", "CAJA");
	    Object resultado = utilHB.getObject();
	    return  resultado.toString();
	}
	
	private Object[] getPromediaTransac(int pCpersona, String pCmoneda) throws Exception{
		Object[] obj = null;
		String moneda = null;
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_PROMEDIO_TRANS);
		ScrollableResults rs = null;
		
		sql.setInteger("cpersona", pCpersona);
		// Currency code "1" maps to the S/. movement currency, and every other code maps to USD.
		if (pCmoneda.compareTo("1") == 0){moneda="S/.";}else{moneda="USD";}
		sql.setString("moneda", moneda);
		rs = sql.scroll(ScrollMode.FORWARD_ONLY);
		if (rs.next()) {
		obj = rs.get();
		}
		rs.close();
		
		return obj;	
	}		
	
	private void getCargaDatosDetail(Detail pDetail) throws Exception{
		
		mVersion =  pDetail.getVersion();
		company = pDetail.getCompany();		
		tquery = pDetail.findTableByName("TLAUNDERINGCONTROL");
		// Amount, currency, subsystem and transaction come from the table's criteria, while the
		// person comes from the detail's cLov_CPERSONA field.
		currency = (String) BeanManager.convertObject(tquery.findCriterionByName("CMONEDA").getValue(), String.class);
		value = (BigDecimal) BeanManager.convertObject(tquery.findCriterionByName("MONTO").getValue(), BigDecimal.class);
		mSubsistema = (String) BeanManager.convertObject(tquery.findCriterionByName("CSUBSISTEMA").getValue(), String.class);
		mTransaccion = (String) BeanManager.convertObject(tquery.findCriterionByName("CTRANSACCION").getValue(), String.class);
		mCperson = (Integer) BeanManager.convertObject(pDetail.findFieldByName("cLov_CPERSONA").getValue(), Integer.class);	
	}
	
	private void getCalculoPromedio() throws Exception{
		
		Object[] mPromTranSoles = getPromediaTransac(mCperson, "1");
		this.montotranSoles = (BigDecimal)BeanManager.convertObject(mPromTranSoles[0], BigDecimal.class);
		this.cantidadtranSoles = (Integer)BeanManager.convertObject(mPromTranSoles[1], Integer.class);		
		
		Object[] mPromTranDolares = getPromediaTransac(mCperson, "2");
		this.montotranDolares = (BigDecimal)BeanManager.convertObject(mPromTranDolares[0], BigDecimal.class);
		this.cantidadtranDolares = (Integer)BeanManager.convertObject(mPromTranDolares[1], Integer.class);		
		
		// Soles are converted into the control currency only when there is a soles total, which
		// skips the quote lookup for customers with no soles movements.
		if (montotranSoles.compareTo(BigDecimal.ZERO) != 0){
			this.montotranSolesDolares = getExchangeValue(controlcurrency, company, montotranSoles);
		}
		
		sumaCant = cantidadtranSoles.intValue() + cantidadtranDolares.intValue();		
		mPromTransDolar = montotranDolares.add(montotranSolesDolares);
		getvalidanewlaundering();
		// The division is done in double. With no movements it yields infinity or NaN, and the
		// check below then leaves the plain total in place. Example: 900 USD plus 3500 soles at
		// quote 3.5 gives 1900 over 10 movements, so 190, then 237.5 after the factor.
		double dividendo = mPromTransDolar.doubleValue();
		double divisor = Double.parseDouble(String.valueOf(sumaCant));
		double resultado = dividendo/divisor;		
		if (divisor != 0.0){
			mPromTransDolar = BigDecimal.valueOf(resultado);
		}
		mPromTransDolar = mPromTransDolar.multiply((BigDecimal)BeanManager.convertObject(tasa, BigDecimal.class)); //promedio por transaccion incrementado segun la tasa
		
		if (currency.compareTo(controlcurrency) == 0) {
			// Both conditions must hold: the amount is above the company threshold and also above
			// the customer's increased average.
			if(value.compareTo(controlvalue) > 0 && value.compareTo(mPromTransDolar) >  0) {	//considera tambien el promedio de transacciones de la persona			
				control="1";				
			}else{
				control="0";
			}
		}else{
			// Both the threshold test and the average test use the converted amount.
			BigDecimal valorConvertido = getExchangeValue(controlcurrency,company,value);
			if(valorConvertido.compareTo(controlvalue) > 0 && valorConvertido.compareTo(mPromTransDolar) >  0) {							
				control="1";				
			}else{
				control="0";
			}
		}
	}
	
	/**
	 * Sets a threshold-only decision when the customer has no movements or a zero total in the
	 * window.
	 */
	private void getvalidanewlaundering() throws Exception{
	if (sumaCant.intValue()==0 || mPromTransDolar.compareTo(BigDecimal.ZERO) == 0){
		if (currency.compareTo(controlcurrency) == 0) {
			if(value.compareTo(controlvalue) > 0) {					
				control="1";				
			}else{
				control="0";
			}
		}else{
			if(getExchangeValue(controlcurrency,company,value).compareTo(controlvalue) > 0) {					
				control="1";				
			}else{
				control="0";
			}
		}
		}
	}
	
}
