/*
 * Turns a teller deposit's cash amount and its list of checks into the entries of the FINANCIERO
 * table. executeNormal first loads the transaction's cash items, keyed by rubro and concept, from
 * Tcashitemtransaction. It then runs a fixed sequence of steps that share the instance fields: set
 * or drop the cash record, total the checks per concept, write or drop the matching FINANCIERO
 * records, validate the account, and fill in account and currency fields. Finally each check gets
 * its branch and retention days from the transit-route tables through native SQL.
 */
package com.torravio.teller.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.trans.Tcashitemtransaction;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.view.validate.ValidateCuentaTemp;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * The instance fields are reset on each executeNormal call and are read by every step, so the
 * private methods only work when called through it, in its order.
 */
public class SetValuesChecksAndCashLiquidation extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns, as text, the retention days of the zone that the given transit route belongs to,
	 * using only the route and zone rows that share the same FHASTA literal.
	 */
	public static final String sqlRutaTransito = " SELECT VARCHAR(TZONA.DIASRETENCION) "
			+ "FROM  TZONASRUTATRANSITO TZONA "
			+ ",  TRUTATRANSITO  TRUT  "
			+ " WHERE TZONA.ZONARUTATRANSITO =  TRUT.ZONARUTATRANSITO  "
			+ " AND TZONA.FHASTA=TRUT.FHASTA "
			+ " AND TRUT.FHASTA = '2999-12-31 00:00:00.0'  AND TRUT.RUTATRANSITO = :rutatransito ";
	/**
	 * Looks up retention days directly by zone name; getNumeroDias uses it.
	 */
	public static final String sqlRutaTransito2 = " SELECT VARCHAR(TZONA.DIASRETENCION) "
			+ "FROM  TZONASRUTATRANSITO TZONA  "
			+ " WHERE  TZONA.FHASTA = '2999-12-31 00:00:00.0'  AND TZONA.ZONARUTATRANSITO = :zona ";
	/**
	 * Same join as sqlRutaTransito, but returns the zone name of the route instead of its days.
	 */
	public static final String sqlRutaTransito3 = " SELECT VARCHAR(TZONA.ZONARUTATRANSITO) "
			+ "FROM  TZONASRUTATRANSITO TZONA "
			+ ",  TRUTATRANSITO  TRUT  "
			+ " WHERE TZONA.ZONARUTATRANSITO =  TRUT.ZONARUTATRANSITO  "
			+ " AND TZONA.FHASTA=TRUT.FHASTA "
			+ " AND TRUT.FHASTA = '2999-12-31 00:00:00.0'  AND TRUT.RUTATRANSITO = :rutatransito ";
	/**
	 * Returns the CCODIGOPLAZA of a transit route; no row means the bank-office pair is unknown.
	 */
	public static final String sqlSucursal = " SELECT VARCHAR(TRUT.CCODIGOPLAZA) "
			+ "FROM  TRUTATRANSITO  TRUT  "
			+ " WHERE  TRUT.FHASTA = '2999-12-31 00:00:00.0'  AND TRUT.RUTATRANSITO = :rutatransito ";
	public static final String sqlZonaRuta = " SELECT TZONA.CTIPORETENCION "
			+ "FROM   TZONASRUTATRANSITO TZONA ,   TRUTATRANSITO  TRUT   "
			+ " WHERE TZONA.ZONARUTATRANSITO =  TRUT.ZONARUTATRANSITO    "
			+ " AND TZONA.FHASTA=TRUT.FHASTA  "
			+ " AND TRUT.FHASTA = '2999-12-31 00:00:00.0'  "
			+ " AND TRUT.RUTATRANSITO = :rutatransito  ";
	/**
	 * Only items with a concept take part, ordered by rubro.
	 */
	private static final String HQL_ITEM_TRANSACTION = " from Tcashitemtransaction cash "
			+ " where cash.pk.csubsistema = :subsystem "
			+ " and cash.pk.ctransaccion = :ctransaccion "
			+ " and cash.pk.versiontransaccion = :version "
			+ " and cash.cconcepto is not null "
			+ " order by cash.pk.rubro asc ";

	private Table financiero;
	private Table cheques;
	private BigDecimal valorEfectivo;
	private BigDecimal valorCheques;
	/**
	 * Maps a "rubro-concepto" key to the sum of the checks whose TIPOCHEQUE equals that concept.
	 */
	private Map<String, BigDecimal> rubros;
	private static final String VALOR = "VALOR";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		financiero = pDetail.findTableByName("FINANCIERO");
		cheques = pDetail.findTableByAlias("CHEQUES");

		// Thousands separators are stripped before parsing, so "1,250.50" becomes 1250.50; a null
		// field counts as zero.
		if (pDetail.findFieldByName(VALOR).getValue() == null)
			valorEfectivo = Constant.BD_ZERO;
		else
			valorEfectivo = new BigDecimal(pDetail.findFieldByName(VALOR)
					.getValue().toString().replaceAll(",", ""));

		if (pDetail.findFieldByName("VALORCHEQUES").getValue() == null)
			valorCheques = Constant.BD_ZERO;
		else
			valorCheques = new BigDecimal(pDetail
					.findFieldByName("VALORCHEQUES").getValue().toString()
					.replaceAll(",", ""));

		// Keys have the form "rubro-concepto"
		this.rubros = new Hashtable<String, BigDecimal>();
		// Every rubro-concept pair starts at zero, so pairs that get no check stay at zero, and
		// cleanFinancial later removes their records.
		List<Tcashitemtransaction> listItems = this.getItemsTransaction(pDetail);
		for (Tcashitemtransaction temp : listItems) {
			String key = temp.getPk().getRubro() + "-" + temp.getCconcepto();
			this.rubros.put(key, Constant.BD_ZERO);
		}
		// The order matters: totals from reviewCheckTable feed cleanFinancial, and
		// createTempAccount must see the pruned table before completeFinancial reads "_CUENTA".
		this.completeCash(pDetail);
		this.reviewCheckTable(pDetail);
		this.cleanFinancial(pDetail);
		this.createTempAccount(pDetail);
		this.completeFinancial(pDetail);
		this.completeChecks(pDetail);
		return pDetail;
	}

	private List<Tcashitemtransaction> getItemsTransaction(Detail pDetail)
			throws Exception {
		List<Tcashitemtransaction> listItems = null;
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_ITEM_TRANSACTION);
		utilHB.setString("subsystem", pDetail.getSubsystem());
		utilHB.setString("ctransaccion", pDetail.getTransaction());
		utilHB.setString("version", pDetail.getVersion());
		utilHB.setReadonly(true);
		listItems = utilHB.getList(false);
		// An empty item list stops the transaction here, since no check could be assigned to a
		// rubro.
		if (listItems.isEmpty())
			throw new TorravioException(
					"<*>",
					"RUBROS CAJA NO DEFINIDOS PARA LA TRANSACCION SUBSISTEMA {0} TRANSACCION {1} VERSION {2}",
					new Object[] { pDetail.getSubsystem(),
							pDetail.getTransaction(), pDetail.getVersion() });
		return listItems;
	}

	/**
	 * Only the first record with EFECTIVO equal to "1" is handled; index counts the records before
	 * it.
	 */
	private Detail completeCash(Detail pDetail) throws Exception {
		Iterator<Record> iterator = this.financiero.getRecords().iterator();
		boolean remove = false;
		int index = 0;
		while (iterator.hasNext()) {
			Record rec = iterator.next();
			if (rec.findFieldByName("EFECTIVO").getValue().toString()
					.compareTo("1") != 0) {
				index++;
				continue;
			}
			// A zero cash amount marks the cash record for removal. The removal is done after the
			// loop, once the iterator is no longer in use.
			if (this.valorEfectivo.compareTo(Constant.BD_ZERO) == 0) {
				remove = true;
			} else {
				rec.findFieldByName(VALOR).setValue(this.valorEfectivo);
				rec.findFieldByName("CODIGO").setValue("1");
			}
			break;
		}
		if (remove)
			this.removeItem(index);
		return pDetail;
	}

	/**
	 * Each check goes to the first map entry whose concept equals its TIPOCHEQUE. Checks with a
	 * null type or amount, or an unmatched type, are skipped and left out of the total.
	 */
	private Detail reviewCheckTable(Detail pDetail) throws Exception {
		BigDecimal total_cheques = new BigDecimal(Constant.BD_ZERO.intValue());
		if (this.cheques != null && !this.cheques.isEmpty()) {
			Iterator<Record> iterator = this.cheques.getRecords().iterator();
			while (iterator.hasNext()) {
				Record rec = iterator.next();
				Set set = this.rubros.entrySet();
				Iterator iteratorItems = set.iterator();
				while (iteratorItems.hasNext()) {
					Map.Entry<String, BigDecimal> itemValue = (Map.Entry<String, BigDecimal>) iteratorItems
							.next();
					// Key "12-3" yields concept "3"; a check with TIPOCHEQUE "3" and VALORCHEQUE
					// "500" adds 500 to that entry.
					String conc = itemValue.getKey().toString().split("-")[1];
					if (rec.findFieldByName("TIPOCHEQUE").getValue() != null
							&& rec.findFieldByName("VALORCHEQUE").getValue() != null
							&& conc.compareTo(rec.findFieldByName("TIPOCHEQUE")
									.getValue().toString()) == 0) {
						BigDecimal valor = (BigDecimal) BeanManager
								.convertObject(
										rec.findFieldByName("VALORCHEQUE")
												.getValue().toString()
												.replaceAll(",", ""),
										BigDecimal.class);
						itemValue.setValue(itemValue.getValue().add(valor));
						total_cheques = total_cheques.add(valor);
						break;
					}
				}
			}
		}
		// The checks must sum exactly to VALORCHEQUES; for example, 500 and 300 pass only when it
		// is 800, and a table that is absent or empty passes only when it is zero.
		if (total_cheques.compareTo(this.valorCheques) != 0)
			throw new TorravioException("", "MONTO DE CHEQUES NO COINCIDE",
					new Object[0]);
		return pDetail;
	}

	/**
	 * For each rubro, the first FINANCIERO record whose CODIGO equals the rubro gets the
	 * accumulated total, or is removed when that total is zero.
	 */
	private Detail cleanFinancial(Detail pDetail) throws Exception {
		if (this.financiero != null && !this.financiero.isEmpty()) {
			Set set = this.rubros.entrySet();
			Iterator iteratorItems = set.iterator();
			while (iteratorItems.hasNext()) {
				Map.Entry<String, BigDecimal> itemValue = (Map.Entry<String, BigDecimal>) iteratorItems
						.next();
				// The rubro is the part of the key before "-", so "12-3" matches CODIGO "12".
				String codigo = itemValue.getKey().split("-")[0];
				int index = 0;
				Iterator<Record> iterator = this.financiero.getRecords()
						.iterator();
				while (iterator.hasNext()) {
					Record rec = iterator.next();
					if (((String) rec.findFieldByName("CODIGO").getValue())
							.compareTo(codigo) == 0) {
						// After a removal the loop breaks, so the stale iterator is never
						// advanced.
						if (itemValue.getValue().compareTo(Constant.BD_ZERO) == 0) {
							this.removeItem(index);
							break;
						}
						rec.findFieldByName(VALOR).setValue(
								itemValue.getValue());
						break;
					}
					index++;
				}
			}
		}
		return pDetail;
	}

	/**
	 * Every remaining record gets the company, subaccount 0 and the detail's COD_MONEDA as both
	 * account and original currency.
	 */
	private Detail completeFinancial(Detail pDetail) throws Exception {
		Iterator<Record> iterator = this.financiero.getRecords().iterator();
		while (iterator.hasNext()) {
			Record rec = iterator.next();
			rec.findFieldByName("COMPANIA").setValue(pDetail.getCompany());
			rec.findFieldByName("SUBCUENTA").setValue(0);
			rec.findFieldByName("MONEDACUENTA").setValue(
					pDetail.findFieldByName("COD_MONEDA").getValue().toString());
			rec.findFieldByName("MONEDAORIGINAL").setValue(
					pDetail.findFieldByName("COD_MONEDA").getValue().toString());
			// Only when there are checks do records whose CODIGO matches a rubro get "_CUENTA" as
			// their CUENTA.
			if (this.valorCheques.compareTo(Constant.BD_ZERO) != 0) {
				String pcuentaFinan = (String) pDetail.findFieldByName(
						"_CUENTA").getValue();
				Set set = this.rubros.entrySet();
				Iterator iteratorItems = set.iterator();
				while (iteratorItems.hasNext()) {
					Map.Entry<String, BigDecimal> itemValue = (Map.Entry<String, BigDecimal>) iteratorItems
							.next();
					String codigo = itemValue.getKey().split("-")[0];
					if (rec.findFieldByName("CODIGO").getValue().toString()
							.compareTo(codigo) == 0) {
						rec.findFieldByName("CUENTA").setValue(pcuentaFinan);
						break;
					}
				}
			}
		}
		return pDetail;
	}

	/**
	 * Copies COD_MONEDA into CMONEDA, swaps the modified FINANCIERO table back into the detail,
	 * and then runs ValidateCuentaTemp on that detail.
	 */
	private Detail createTempAccount(Detail pDetail) throws Exception {
		pDetail.findFieldByNameCreate("CMONEDA").setValue(
				pDetail.findFieldByNameCreate("COD_MONEDA").getValue());
		ValidateCuentaTemp cuentaTemp = new ValidateCuentaTemp();
		pDetail.removeTable("FINANCIERO");
		pDetail.addTable(this.financiero);
		cuentaTemp.executeNormal(pDetail);
		return pDetail;
	}

	/**
	 * Removes by position, so callers pass the index counted over the records before the target.
	 */
	private void removeItem(int index) throws Exception {
		this.financiero.removeRecord(index);
	}

	/**
	 * For each check, the route is rewritten as "route-office", and the route must resolve to a
	 * branch. The branch and zone then choose the retention days, which are stored in the check
	 * record.
	 */
	private void completeChecks(Detail pDetail) throws Exception {
		if (this.valorCheques.compareTo(Constant.BD_ZERO) != 0) {
			Table tbl = pDetail.findTableByAlias("CHEQUES");
			Iterator<Record> iterator = tbl.getRecords().iterator();
			String pcuentaFinan = pDetail.findFieldByName("_CUENTA").getValue()
					.toString();

			while (iterator.hasNext()) {
				Record rec = iterator.next();
				String rutatransito = String.valueOf(rec.findFieldByName(
						"RUTATRANSITO").getValue());
				String oficina = String.valueOf(rec.findFieldByName("COFICINA").getValue());
				String banco = rutatransito.trim();
				// A route "X" with office "Y" becomes "X-Y", the key used by every transit-route
				// query.
				rutatransito = rutatransito.trim() + "-" + oficina.trim();
				String sucursal = getSucursal(rutatransito);
				// An unknown route-office pair rejects the whole transaction.
				if (sucursal == null) {
					throw new TorravioException("",
							"CODIGO DE BANCO - OFICINA NO EXISTEN", new Object[0]);
				}
				// If no zone row exists, the zone falls back to "0".
				String zona = getZonaRutatransito(rutatransito);
				rec.findFieldByName("RUTATRANSITO").setValue(rutatransito);
				rec.findFieldByName("CCUENTA").setValue(pcuentaFinan);
				rec.findFieldByName("CPERSONA_COMPANIA").setValue(pDetail.getCompany());
				rec.findFieldByName("COFICINA").setValue(oficina);
				rec.findFieldByName("CSUCURSAL").setValue(sucursal);
				// The branch is compared with the detail's origin branch; banco is the trimmed
				// route before the office was appended.
				String dias = getDiasRetencion(sucursal, String.valueOf(pDetail.getOriginBranch()), zona, banco);
				rec.findFieldByName("TZONASRUTATRANSITODIAS+NUMERODIAS").setValue(dias);
			}
		}
	}

	private String getNumeroDias(String zona) throws HibernateException,
			Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(sqlRutaTransito2);
		sql.setString("zona", zona);
		ScrollableResults scrollResult = sql.scroll();
		// Falls back to "0" days when the zone has no row.
		String dias = "0";
		if (scrollResult.next()) {
			dias = String.valueOf(scrollResult.get(0));
		}
		scrollResult.close();
		return dias;
	}

	private String getZonaRutatransito(String rutatransito)
			throws HibernateException, Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(sqlRutaTransito3);
		sql.setString("rutatransito", rutatransito);
		ScrollableResults scrollResult = sql.scroll();
		String zona = "0";
		if (scrollResult.next()) {
			zona = String.valueOf(scrollResult.get(0));
		}
		scrollResult.close();
		return zona;
	}

	private String getSucursal(String rutatransito) throws HibernateException,
			Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(sqlSucursal);
		sql.setString("rutatransito", rutatransito);
		ScrollableResults scrollResult = sql.scroll();
		// Stays null when the route has no row, and completeChecks treats that as an error.
		String sucursal = null;
		if (scrollResult.next()) {
			sucursal = String.valueOf(scrollResult.get(0));
		}
		scrollResult.close();
		return sucursal;
	}

	/**
	 * Picks the zone name passed to getNumeroDias: the bank value "023" gives PROPIOS for the same
	 * branch and PROVINCIA otherwise. Other banks give LOCAL for the same branch and otherwise the
	 * route's own zone.
	 */
	public String getDiasRetencion(String sucursal, String sucursalBanco,
			String zona, String banco) throws Exception {
		if (banco.compareTo("023") == 0) {
			if (sucursal.compareTo(sucursalBanco) == 0) {
				return getNumeroDias("PROPIOS");
			} else {
				return getNumeroDias("PROVINCIA");
			}
		} else {
			if (sucursal.compareTo(sucursalBanco) == 0) {
				return getNumeroDias("LOCAL");
			} else {
				if (zona.compareTo("OTRAS PLAZAS") == 0) {
					return getNumeroDias("OTRAS PLAZAS");
				} else {
					return getNumeroDias(zona);
				}
			}
		}
	}

	/**
	 * Reversal leaves the detail unchanged.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
