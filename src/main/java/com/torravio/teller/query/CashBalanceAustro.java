/*
 * Builds a teller's cash balance from an approved cash declaration and the day's cash movements.
 * execute reads five required criteria from the TCAJACUADRE table, and process then runs three
 * steps in order. getDataCuadre loads the declared cash and copies it into the TCAJACUADRE
 * records. getData fills the income table with "D" rows and the expense table with "C" rows.
 * setTotales derives available cash and a surplus or shortage. Each side's total comes from
 * ObtainBalancesMovement rather than from the listed rows.
 */
package com.torravio.teller.query;

import com.torravio.cash.ObtainBalancesMovement;
import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.cash.Tbalancecashier;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Obtener el cuadre de caja: ingresos y egresos de la tabla tmovimientos y efectivo declarado
 *
 */
public class CashBalanceAustro extends QueryCommand
{
	public static final String USER = "CUSUARIO";
	public static final String ESTATUS = "APR";
	/**
	 * Sums cash-category movements per transaction for one teller, joined to the branch's current
	 * accounting date, the approved cash balance for that date, and the transaction description in
	 * the request language. Reversed movements are excluded. Because CCUENTA and FCONTABLE are
	 * grouped but not selected, one transaction code can appear on several rows.
	 */
	public static String sqlMOVIMIENTOS = 
	"SELECT  a.CSUBSISTEMA_TRANSACCION, a.CTRANSACCION,  " +
	"subt.DESCRIPCION,  " +
	"COUNT(*) NUMEROTRANSACCIONES, " +
	"SUM(VALORMONEDACUENTA)  SUMAMONEDACUENTA,  " +
	"SUM(VALORMONEDAOFICIAL) SUMAMONEDAOFICIAL, " +
	"a.CUSUARIO " +
	"FROM TMOVIMIENTOS a,TSUCURSALFECHACONTABLE b,TCAJACUADRE c,TSUBSISTEMATRANSACCIONES subt " +
	"WHERE a.CPERSONA_COMPANIA = b.CPERSONA_COMPANIA " +
	"AND CSUCURSAL_ORIGEN = b.CSUCURSAL " +
	"AND a.FCONTABLE = b.FCONTABLE " +
	"AND c.FCUADRE = a.FCONTABLE " +
	"AND a.CPERSONA_COMPANIA = c.CPERSONA_COMPANIA " +
	"AND CSUCURSAL_ORIGEN = c.CSUCURSAL " +
	"AND COFICINA_ORIGEN = c.COFICINA " +  
	"AND a.CUSUARIO = c.CUSUARIO " +
	"AND CMONEDA_CUENTA = c.CMONEDA " +
	"AND subt.CSUBSISTEMA = a.CSUBSISTEMA_TRANSACCION " +
	"AND subt.CTRANSACCION = a.CTRANSACCION " +
	"AND subt.VERSIONTRANSACCION = a.VERSIONTRANSACCION " +
	"AND subt.CIDIOMA =:cidioma " +
	"AND ESTATUSCUADRE =:estatuscuadre " +
	"AND CTIPOSALDOCATEGORIA = 'SAL' " +
	"AND DEBITOCREDITO =:debcred " +
	"AND CATEGORIA = 'CAJA' " +
	"AND NUMEROMENSAJE_REVERSO IS NULL " +
	"AND REVERSO = '0' " +
	"AND a.CPERSONA_COMPANIA =:compania " +
	"AND CSUCURSAL_ORIGEN =:csucursal " +
	"AND COFICINA_ORIGEN =:coficina " +
	"AND a.CUSUARIO =:cusuario " +
	"AND CMONEDA_CUENTA =:cmoneda " +
	"AND b.FHASTA =:fhasta " +
	"AND c.FHASTA =:fhasta " +
	"AND subt.FHASTA =:fhasta " +
	"GROUP BY " +
	"a.CPERSONA_COMPANIA, " +
	"CSUCURSAL_ORIGEN, " +
	"COFICINA_ORIGEN, " +
	"a.CUSUARIO, " +
	"CCUENTA, " +
	"a.FCONTABLE, " +
	"CMONEDA_CUENTA, " +
	"a.CSUBSISTEMA_TRANSACCION, " +
	"a.CTRANSACCION, " +
	"subt.DESCRIPCION, " +
	"a.VERSIONTRANSACCION," +
	"REVERSO ";
	
	/**
	 * Only the current row counts, since fhasta is bound to the default expiry timestamp.
	 */
	public static String hqlCAJACUADRE = 	" from com.torravio.hb.persistence.cash.Tbalancecashier tcc where" +
											" tcc.pk.fcuadre =:fcuadre " +
											" and tcc.pk.cmoneda =:cmoneda " + 
											" and tcc.pk.cpersona_compania=:compania " +
											" and tcc.pk.coficina =:oficina " + 
											" and tcc.pk.csucursal =:sucursal " +
											" and tcc.pk.cusuario =:usuario " +
											" and tcc.estatuscuadre =:estatus " +
											" and tcc.pk.fhasta =:fhasta";
    
    public Detail execute(Detail pDetail) throws Exception {
    	
		final Table tcajaCuadre = pDetail.findTableByName("TCAJACUADRE");
		// Without a TCAJACUADRE table the detail is returned unchanged.
		if (tcajaCuadre != null){
			
			// Each criterion must be present; verifyField throws CON010 naming the missing one.
			final Object objFcuadre    = verifyField(tcajaCuadre.findCriterionByName("FCUADRE").getValue(), "FCUADRE");
			final Object objCmoneda    = verifyField(tcajaCuadre.findCriterionByName("CMONEDA").getValue(), "CMONEDA");
			final Object objCoficina   = verifyField(tcajaCuadre.findCriterionByName("COFICINA").getValue(), "COFICINA");
	    	final Object objcsucursal  = verifyField(tcajaCuadre.findCriterionByName("CSUCURSAL").getValue(), "CSUCURSAL");
	    	final Object objCusuario   = verifyField(tcajaCuadre.findCriterionByName("CUSUARIO").getValue(), "CUSUARIO");
			
	    	Date    fcuadre    = (Date)    BeanManager.convertObject(objFcuadre   ,Date.class);
		    String  cmoneda    = (String)  BeanManager.convertObject(objCmoneda   ,String.class);
		    Integer coficina   = (Integer) BeanManager.convertObject(objCoficina  ,Integer.class);
		    Integer sucursal   = (Integer) BeanManager.convertObject(objcsucursal ,Integer.class);
		    String  usuario    = (String)  BeanManager.convertObject(objCusuario  ,String.class);

		    // Only declarations with status "APR" are considered.
		    process(pDetail,tcajaCuadre, fcuadre,cmoneda,coficina,sucursal,usuario,ESTATUS);
		}
		return pDetail;
	}
	
	/**
	 * Returns the value unchanged when present; null throws CON010, with the parameter name
	 * filling the {0} placeholder.
	 */
	public Object verifyField(Object objValor, String parametro) throws Exception{
		if (objValor == null) {
			throw new TorravioException("CON010", "PARAMETRO {0} NO ENVIADO O ENVIADO CON FORMATO ERRONEO",new Object[] { parametro });
		}
		return objValor;
	}
	
	public void process(Detail pDetail, Table tcuadre, Date pFcuadre,String pCmoneda,Integer pCoficina, Integer pCsucursal, String pUsuario, String pEstatus) throws Exception{
		
		String[] pColumns = {"CSUBSISTEMA_TRANSACCION", "CTRANSACCION", "DESCRIPCION", "NUMEROTRANSACCIONES", "SUMAMONEDACUENTA", "SUMAMONEDAOFICIAL", "CUSUARIO"};
		
		BigDecimal totalIngresos     = BigDecimal.ZERO;
		BigDecimal totalEgresos      = BigDecimal.ZERO;
		BigDecimal totalEfectivoCaja = BigDecimal.ZERO;
		
		// Stays zero when no approved declaration is found.
		totalEfectivoCaja = getDataCuadre(tcuadre, pFcuadre, pCmoneda, pDetail.getCompany(), pCoficina, pCsucursal, pUsuario, pEstatus);
		
		Table tcuadreingresos = pDetail.findTableByName("VCAJACUADREINGRESOS");
		totalIngresos = getData(pDetail, tcuadreingresos, pFcuadre, pCmoneda, pCoficina, pCsucursal, pUsuario, pEstatus,"D",pColumns);
		
		Table tcuadreegresos = pDetail.findTableByName("VCAJACUADREEGRESOS");
		totalEgresos = getData(pDetail, tcuadreegresos, pFcuadre, pCmoneda, pCoficina, pCsucursal, pUsuario, pEstatus,"C",pColumns);
		
		setTotales(pDetail, totalIngresos,totalEgresos,totalEfectivoCaja);
		
	}
	
	public BigDecimal getDataCuadre(Table table, Date pFcuadre,String pCmoneda, Integer compania, Integer pCoficina, Integer pCsucursal, String pUsuario, String pEstatus) throws Exception{
		
		List<Tbalancecashier> list;
		BigDecimal totalefectivo = BigDecimal.ZERO;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(hqlCAJACUADRE);
		utilHB.setDate("fcuadre",   pFcuadre);
		utilHB.setString("cmoneda", pCmoneda);
		utilHB.setInteger("compania", compania);
		utilHB.setInteger("oficina", pCoficina);
		utilHB.setInteger("sucursal", pCsucursal);
		utilHB.setString("usuario",  pUsuario);
		utilHB.setString("estatus", pEstatus);
		utilHB.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setReadonly(true);
		list = utilHB.getList(false);
		
		// If several rows match, only the first is used. The table records are updated only when
		// one is found.
		if (!list.isEmpty()){
			Tbalancecashier tc = list.iterator().next();
			totalefectivo = tc.getTotalefectivo();

			setTcajaCuadre(table,totalefectivo,pFcuadre,pCmoneda,pCoficina,pCsucursal,pUsuario,pEstatus);
		}
		return totalefectivo;
	}
	
	/**
	 * Returns zero without querying when the table is null.
	 */
	public BigDecimal getData(Detail pDetail, Table pTable,
			Date pFcuadre, String pCmoneda, Integer pCoficina,
			Integer pCsucursal, String pUsuario, String pEstatus,
			String pTipoSaldo,String[] pColumns) throws Exception{
		
		BigDecimal saldo=BigDecimal.ZERO;
		if (pTable!=null){
			
			// The query takes its user from the table's CUSUARIO criterion, while the total below
			// uses pUsuario.
			ScrollableResults rs = consultBalance(pDetail, pTable, pFcuadre, pCmoneda, pCoficina, pCsucursal, pEstatus, pTipoSaldo);
			ObtainBalancesMovement obtainBalancesMovement=new ObtainBalancesMovement();
			// The total comes from ObtainBalancesMovement for the user, company, currency and
			// side, not from summing the scrolled rows. A null result becomes zero.
			saldo= obtainBalancesMovement.process(pUsuario, pDetail.getCompany(), pCmoneda, pTipoSaldo);
			saldo=saldo!=null?saldo:BigDecimal.ZERO;
			// Copies the scrolled rows into the table under the names in pColumns.
			new ScrollToPage(rs, pTable, pColumns);
		}
		return saldo;
	}
	
	/**
	 * Overwrites these fields in every record of the table with the values used for the lookup and
	 * the declared cash.
	 */
	public void setTcajaCuadre(Table table, BigDecimal pTotalEfectivo, Date pFcuadre,String pCmoneda, Integer pCoficina,
			Integer pCsucursal, String pUsuario, String pEstatus) throws Exception{
		for(Record r:table.getRecords()){
			r.findFieldByNameCreate("ESTATUSCUADRE").setValue(pEstatus);
			r.findFieldByNameCreate("TOTALEFECTIVO").setValue(pTotalEfectivo);
			r.findFieldByNameCreate("FCUADRE").setValue(pFcuadre);
			r.findFieldByNameCreate("CMONEDA").setValue(pCmoneda);
			r.findFieldByNameCreate("COFICINA").setValue(pCoficina);
			r.findFieldByNameCreate("CSUCURSAL").setValue(pCsucursal);
			r.findFieldByNameCreate("CUSUARIO").setValue(pUsuario);
		}
	}
   
	public ScrollableResults consultBalance (Detail pDetail, Table table,
								      		 Date pFcuadre, String pCmoneda,Integer pCoficina,
								             Integer pCsucursal, String pEstatus,String tipo) throws Exception{
		
		if (table!=null){
			// Throws CON010 when the table's CUSUARIO criterion has no value.
			final Object objUsuario = table.findCriterionByName(USER).getValue();
			if (objUsuario == null) {
				throw new TorravioException("CON010", "PARAMETRO {0} NO ENVIADO O ENVIADO CON FORMATO ERRONEO",new Object[] { USER });
			}
			String user=(String) BeanManager.convertObject(objUsuario, String.class);
			
			SQLQuery qry = Helper.createSQLQuery(sqlMOVIMIENTOS);
			
			qry.setString("cidioma", pDetail.getLanguage());
			qry.setString("estatuscuadre", pEstatus);
			qry.setString("debcred", tipo);
			qry.setInteger("compania",pDetail.getCompany());
			qry.setInteger("csucursal",pCsucursal);
			qry.setInteger("coficina",pCoficina);
			qry.setString("cusuario",user);
			qry.setString("cmoneda",pCmoneda);
			// fhasta selects the current rows of the branch date, cash balance and description
			// tables at once.
			qry.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
			qry.setReadOnly(true);
			
			return qry.scroll();
		}
		return null;
		
	}
	
	/**
	 * All shown values are absolute. Unlike CashBalance, no opening cash is added, and available
	 * cash is |income − expense|.
	 */
	public void setTotales(Detail pDetail, BigDecimal pTotalIngresos,
							  BigDecimal pTotalEgresos,
							  BigDecimal pTotalEfectivo) throws Exception {
		
		
		pDetail.findFieldByNameCreate("_TOTALINGRESOS").setValue(pTotalIngresos.abs());
		pDetail.findFieldByNameCreate("_TOTALEGRESOS").setValue(pTotalEgresos.abs());
		pDetail.findFieldByNameCreate("_EFECTIVO_CAJA").setValue(pTotalEfectivo.abs());
		
		BigDecimal efectivoDisponible = pTotalIngresos.subtract(pTotalEgresos).abs();
		pDetail.findFieldByNameCreate("_EFECTIVO_DISPONIBLE").setValue(efectivoDisponible.abs());
		
		// With income 500 and expense 200, available is 300. Declaring 280 gives −20, so _FALTANTE
		// is 20 and _SOBRANTE is an empty string. Declaring 300 or more puts the difference in
		// _SOBRANTE.
		BigDecimal faltante = pTotalEfectivo.subtract(efectivoDisponible);
	
		if(faltante.compareTo(BigDecimal.ZERO)>=0){
			pDetail.findFieldByNameCreate("_SOBRANTE").setValue(faltante.abs());
			pDetail.findFieldByNameCreate("_FALTANTE").setValue("");
		}
		if(faltante.compareTo(BigDecimal.ZERO)<0){
			pDetail.findFieldByNameCreate("_SOBRANTE").setValue("");
			pDetail.findFieldByNameCreate("_FALTANTE").setValue(faltante.abs());
		}
		
    }
}
