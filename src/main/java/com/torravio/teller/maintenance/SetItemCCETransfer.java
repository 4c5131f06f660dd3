/*
 * Fills the concept and item code of each FINANCIERO record of a CCE transfer, choosing a starting
 * item number from the command parameter by comparing the bank's own transit route with the
 * beneficiary's. executeNormal stores the FINANCIERO table and the transfer concept in instance
 * fields, looks up both routes, and picks one of three parameter entries. completeTable then
 * queries the item definitions from that number upward and hands them to the records in order. The
 * fields must be set by executeNormal before completeTable or getItemsTransaction run.
 */
package com.torravio.teller.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Ttrafficroute;
import com.torravio.hb.persistence.trans.Titemdefinition;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

/**
 * Mantenimiento que llena las transferencias CCE con los rubros
 * de acuerdo al parámetro del comando (rubros separados por "-").
 */
public class SetItemCCETransfer extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Matches the route row for the given transit route whose fhasta equals the timestamp passed
	 * in; getTtrafficroute passes the default expiry timestamp.
	 */
	private static final String HQL_VALIDATERUTA = " SELECT o FROM  com.torravio.hb.persistence.gene.Ttrafficroute o " +
    		" WHERE o.pk.rutatransito = :rutatransito " +
    		" AND o.pk.fhasta = :fhasta ";
	
	/**
	 * Returns definitions for the transaction and concept with an item number at or above the
	 * starting one, in ascending order, so list position lines up with FINANCIERO record order.
	 */
	private static final String HQL_ITEM_TRANSACTION = " from Titemdefinition def " +
            " where def.pk.csubsistema = :subsystem " +
            " and def.pk.ctransaccion = :ctransaccion " +
            " and def.pk.versiontransaccion = :version " +
            " and def.cconcepto = :cconcepto " +
            " and def.pk.rubro >= :rubro " +
            " order by def.pk.rubro asc "; 
	
	/**
	 * Set on each executeNormal call and read by completeTable; concepto also filters the item
	 * query.
	 */
	private Table financiero;
	private String concepto;
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		Table tgiros = pDetail.findTableByName("TGIROSTRANSFERENCIASAUTORIZADO");
		financiero = pDetail.findTableByName("FINANCIERO");
		concepto = tgiros.getRealData().get(0).findFieldByNameCreate("CCONCEPTO").getStringValue();
		// Ruta Origen 
		String rutaBanco = "023-" + completeString(pDetail.getOriginBranch().toString());
		Ttrafficroute routeBanco = getTtrafficroute(rutaBanco);
		// Ruta Beneficiario
		String rutaCCE = completeString(tgiros.getRealData().get(0).findFieldByNameCreate("CUENTABANCONEBEFICIARIO").getStringValue().substring(0, 3)) + "-" +
						 completeString(tgiros.getRealData().get(0).findFieldByNameCreate("CUENTABANCONEBEFICIARIO").getStringValue().substring(3, 6));  
		// The beneficiary route splits the first six characters of the beneficiary account field
		// into characters 0-2 and 3-5, e.g. "010203..." gives "010-203"; a value shorter than six
		// characters makes substring throw.
		Ttrafficroute routeCCE = getTtrafficroute(rutaCCE);
		
		// The parameter holds three item numbers separated by "-", e.g. "10-20-30": entry 0 is
		// used when both routes share a plaza code, entry 2 when the beneficiary route's
		// exclusive-plaza flag is "1", and entry 1 otherwise.
		String[] parametro = getParameter().toString().split("-"); 
		
		if (routeBanco.getCcodigoplaza().compareTo(routeCCE.getCcodigoplaza()) == 0) {
			completeTable(pDetail, parametro[0]);
		} else if (routeCCE.getPlazaexclusiva()!=null && routeCCE.getPlazaexclusiva().compareTo("1") == 0) {
			completeTable(pDetail, parametro[2]);
		} else {
			completeTable(pDetail, parametro[1]);
		}
		
		return pDetail;
	}
	
	/**
	 * Left-pads with zeros until the length is three, e.g. "7" becomes "007".
	 */
	private String completeString(String cadena) throws Exception {
		while (cadena.length() != 3) {
			cadena = "0" + cadena;
		}
		return cadena;
	}
	
	private List<Titemdefinition> getItemsTransaction(Detail pDetail, String rubro) throws Exception {
		List<Titemdefinition> listItems = null;
		UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_ITEM_TRANSACTION);
        utilHB.setString("subsystem", pDetail.getSubsystem());
        utilHB.setString("ctransaccion", pDetail.getTransaction());
        utilHB.setString("version", pDetail.getVersion());
        utilHB.setString("cconcepto", concepto);
        utilHB.setInteger("rubro", (Integer)BeanManager.convertObject(rubro,Integer.class));
        utilHB.setReadonly(true);
        listItems = utilHB.getList(false);
    	// An empty result stops the maintenance with an error naming the subsystem, transaction,
    	// version and starting item.
    	if (listItems.isEmpty()) {
    		throw new TorravioException("<*>", "RUBROS DEFINICION NO DEFINIDOS PARA LA TRANSACCION " +
    				"SUBSISTEMA {0} TRANSACCION {1} VERSION {2} RUBRO {3}", 
    				new Object[]{pDetail.getSubsystem(),pDetail.getTransaction(),pDetail.getVersion(),rubro});
    	}
    	return listItems;
	}
	
	/**
	 * Assigns the i-th definition's item number as CODIGO of the i-th FINANCIERO record. There
	 * must be at least as many definitions as records, or list.get throws; extra definitions are
	 * ignored.
	 */
	private void completeTable(Detail pDetail, String rubro) throws Exception {
		List<Titemdefinition> listItems = getItemsTransaction(pDetail, rubro);
		int index = 0;
		for (Record rec:financiero.getRecords()) {
			rec.findFieldByNameCreate("CONCEPTO").setValue(concepto);
			rec.findFieldByNameCreate("CODIGO").setValue(listItems.get(index).getPk().getRubro().toString());
			index += 1;
		}
	}
	
	private Ttrafficroute getTtrafficroute(String rutatransito) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_VALIDATERUTA);
		utilHB.setString("rutatransito", rutatransito);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		// The query runs before getObject reads the matching route; any exception reaches
		// executeNormal unchanged.
		utilHB.getList();
		try {
			return (Ttrafficroute)utilHB.getObject();
		} catch (Exception ex) {
			throw ex;
		}
	}
	
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
