/*
 * Adds cash and cheque amounts that a teller receives for one conductor to a running record kept
 * per user, conductor, currency and company, and reports the resulting balances. executeNormal
 * drives the flow. getCajaMultiple loads the current record, or zero defaults, into the instance
 * fields, and the request's values then overwrite the key and context fields. executeNormal2
 * checks the conductor and looks for other conductors with open balances, and setCashMainData adds
 * the amounts and saves them through setCajaMultiple. The methods share state only through the
 * instance fields, so the load must come before the arithmetic, which needs non-null amounts.
 */
package com.torravio.teller.multiteller;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.cash.Tmultipletransactioncashier;
import com.torravio.hb.persistence.cash.TmultipletransactioncashierKey;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;

/**
 * The instance fields carry one record's state from the load through to the save within a single
 * executeNormal run.
 */
public class CashReception extends MaintenanceCommand {

	/**
	 * Read from the stored row, then replaced by the request's message id before saving.
	 */
	private String numeromensaje;

	/**
	 * Set only from the stored row, and null when no row exists.
	 */
	private Timestamp fdesde;

	private Timestamp fhasta;

	private Integer cpersonaCompania;

	private String cusuario;

	private Integer cpersona;

	private String cmoneda;

	private Integer csucursal;

	private Integer coficina;

	/**
	 * Holds the stored accounting date after loading and the request's accounting date after
	 * setComplementaryTransactionData.
	 */
	private Date fcontable;

	/**
	 * The totals collect every amount received, while the saldo fields hold what is still open;
	 * setCashMainData raises both by the same amount.
	 */
	private BigDecimal totalefectivo;

	private BigDecimal totalcheques;

	private BigDecimal saldoefectivo;

	private BigDecimal saldocheques;

	/**
	 * The two print references are set to null when the cash and cheque balances add up to zero.
	 */
	private String referenciaImpresionSocio;

	private String referenciaImpresionCuenta;

	/**
	 * The three origin fields come from the request's subsystem, transaction and version, and
	 * setCajaMultiple2 rejects an update when any of them is null.
	 */
	private String subsistemaOrigen;

	private String transaccionOrigen;

	private String versionTranOrigen;

	/**
	 * fillCashReceptionObject reads the columns by position, so their order here must match
	 * indices 0 to 12 there; coalesce keeps the four amounts non-null.
	 */
	private final String HQLPERSONMULTITELLER = " select a.numeromensaje, a.fdesde, a.pk.fhasta, a.pk.cmoneda, a.csucursal, a.coficina, a.fcontable,  coalesce(a.totalefectivo,0) as totalefectivo,  coalesce(a.totalcheques,0) as totalcheques,  coalesce(a.saldoefectivo,0) as saldoefectivo,  coalesce(a.saldocheques,0) as saldocheques,  a.referenciaimpresionsocio, a.referenciaimpresioncuenta  from com.torravio.hb.persistence.cash.Tmultipletransactioncashier a  where  a.pk.cusuario = :cusuario  and a.pk.cpersona = :cpersona  and a.pk.cmoneda = :cmoneda  and a.pk.cpersona_compania = :cpersona_compania  and a.pk.fhasta = :fhasta ";
	 
	/**
	 * Native SQL run through createSQLQuery, so it names tables and columns, not entities; rownum
	 * < 2 limits the result to at most one other conductor's identification.
	 */
	private final String HQLPENDIENTES =" select  (select b.identificacion from tpersona b " +
			"where a.cpersona = b.cpersona and b.fhasta = :fhasta) as identificacion " +
			" from tcajatransaccionmultiple a " +
			" where a.cusuario = :cusuario " +
			" and a.cpersona != :cpersona " +
			" and a.cmoneda = :cmoneda " +
			" and a.cpersona_compania = :compania " +
			" and a.fhasta = :fhasta " +
			" and (coalesce(a.saldoefectivo,0) + coalesce(a.saldocheques,0)) != 0 " +
			" and rownum < 2 ";
	
	public Detail executeNormal(Detail detail) throws Exception {

		//Se obtiene los datos de la caja multiple inicial, si no existe muestra en blanco
		getCajaMultiple(detail.getCompany(), detail.getUser(), Integer.valueOf(detail.findFieldByName("CONDUCTOR").getStringValue()), (String) detail.findFieldByName("MONEDA").getValue());
		// Keeps the stored date before setComplementaryTransactionData overwrites fcontable; it is
		// null when no row existed, so a first reception always counts as a new date.
		Date fcontableAnterior = fcontable;
		setSourceTransactionData(detail.getSubsystem(), detail.getTransaction(), detail.getVersion());
		// Integer.valueOf throws NumberFormatException if CONDUCTOR is not numeric text.
		setComplementaryTransactionData(detail.getCompany(), detail.getUser(), Integer.valueOf(detail.findFieldByName("CONDUCTOR").getStringValue()), (String) detail.findFieldByName("MONEDA").getValue(), detail.getMessageid(), detail.getOriginbranch(), detail.getOriginoffice(), detail.getAccountingdate());
		Table table = detail.findTableByAlias("TEMPORAL");
		// Record 0 of TEMPORAL carries the cash amount and record 1 the cheque amount, and each
		// VALOR is cast to String and parsed as a BigDecimal.
		Record recordefectivo = table.findRecordByNumber(0);
		Record recordcheques = table.findRecordByNumber(1);

		BigDecimal efectivo = new BigDecimal((String) recordefectivo.findFieldByName("VALOR").getValue()); 
		BigDecimal cheques = new BigDecimal((String)recordcheques.findFieldByName("VALOR").getValue());
		StringBuffer conductorPendiente = new StringBuffer("");
		Date fcontableNueva = detail.getAccountingdate();		
		// All validation runs here, before any total or balance changes.
		efectivo = executeNormal2(efectivo, conductorPendiente);
		//resetear registro si ya se han hecho pasar todas las transacciones
		//de otra manera solo se acumula el temporal
		if (cheques.compareTo(Constant.BD_ZERO) == 0)
			cheques = Constant.BD_ZERO;
		// Totals restart only when the accounting date changes and nothing is pending: with a
		// stored day of 1, a request day of 2 and both balances at zero, totals become 0 and then
		// take the new amounts; if 15 of cash is still open, the totals keep adding up.
		if (!fcontableNueva.equals(fcontableAnterior)&&(saldoefectivo==null||saldoefectivo.compareTo(Constant.BD_ZERO) == 0)&&(saldocheques==null||saldocheques.compareTo(Constant.BD_ZERO) == 0))
		{
			totalefectivo=Constant.BD_ZERO;
			totalcheques=Constant.BD_ZERO;
		}
		setCashMainData(efectivo, cheques, detail);
		// findFieldByNameCreate makes the output fields if the request lacks them, so callers
		// always get the updated balances.
		detail.findFieldByNameCreate("SALDOEFECTIVO").setValue(saldoefectivo);
		detail.findFieldByNameCreate("SALDOCHEQUES").setValue(saldocheques);		
		return detail;
	}
	
	/**
	 * Throws CAJ053 if the conductor is null or zero, or if another conductor still has an open
	 * balance, and turns a null or zero cash amount into the shared zero constant.
	 */
	public BigDecimal executeNormal2(BigDecimal efectivo, StringBuffer conductorPendiente) throws Exception {
		//Validar que se ha ingresado el conductor
		if (cpersona == null || cpersona.compareTo(Constant.BD_ZERO_INTEGER) == 0) {
			throw new TorravioException("CAJ053","NO SE HA INGRESADO EL CONDUCTOR DE LA TRANSACCION", new Object[0]);
		}

		if (debeCerrarPendientes(cpersonaCompania, cusuario, cpersona,cmoneda, conductorPendiente)) {
			// The message placeholder takes the identification that debeCerrarPendientes wrote
			// into the buffer.
			throw new TorravioException("CAJ053", "USUARIO TIENE PENDIENTES CON OTROS CONDUCTORES {0}", new Object[]{conductorPendiente});
		}
		
		if (efectivo == null || efectivo.compareTo(Constant.BD_ZERO) == 0) {
			efectivo = Constant.BD_ZERO;
		}
		return efectivo;
	}

	/**
	 * On success every shared amount field is non-null: either the coalesced values from the row
	 * or zero defaults.
	 */
	public void getCajaMultiple(Integer cCompania, String cUsuario, Integer cPersona, String cmoneda) throws Exception {
		List registro = new ArrayList();
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQLPERSONMULTITELLER);
		utilHB.setString("cusuario", cUsuario);
		utilHB.setInteger("cpersona", cPersona);
		utilHB.setString("cmoneda", cmoneda);
		utilHB.setInteger("cpersona_compania", cCompania);
		// The default expiry timestamp picks the current version of the record.
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		try {
			registro = utilHB.getList(false);
		} catch (Exception e) {
			TorravioLogger.getLogger().error(e);
			// Query failures are logged, then rethrown wrapped with the original message and
			// cause.
			throw new TorravioException("<*>", e.getMessage(), e);
		}
		if (registro==null||registro.isEmpty()) {
			fillCashReceptionObjectFirstTime(cCompania, cUsuario, cPersona,cmoneda);
		}
		else {
			// Only the first row is used, since the key fields are fully bound.
			fillCashReceptionObject(registro, cCompania, cUsuario, cPersona);
		}
	}

	/**
	 * VALIDAR QUE EL USUARIO NO TENGA TRANSACCIONES PENDIENTES CON OTROS 
	 * CONDUCTORES PARA LA MISMA CAJA
	 * companiaActual: codigo de compañia en la que se esta trabajando
	 * usuarioActual: usuario que esta trabajando
	 * conductorActual: conductor con el que se está trabajando
	 * cmoneda: moneda de trabajo
	 * conductorPendiente: si debe cerrar donde conductor tiene saldo(retornado por ref)
	 * */
	private boolean debeCerrarPendientes(Integer companiaActual, String usuarioActual, Integer conductorActual, String cmoneda, StringBuffer conductorPendiente) throws Exception {
		boolean verificar = true;
		boolean proceder = true;
		TsystemparametercompanyKey ciaparamkey = new TsystemparametercompanyKey(companiaActual, "VERSALDOCONDUCTOR", ApplicationDates.getDefaultExpiryTimestamp());
		Tsystemparametercompany ciaparam = (Tsystemparametercompany) Helper.getBean(Tsystemparametercompany.class, ciaparamkey);
		// A missing parameter, a null or empty value, or "1" turns the check on; any other value
		// skips it, and the method then returns false.
		if (ciaparam == null || ciaparam.getValortexto() == null || ciaparam.getValortexto().equals("") || ciaparam.getValortexto().equals("1"))
			verificar = true;
		else {
			verificar = false;
			proceder = true;
		}
		if (verificar)
		{
			List rPendientes = new ArrayList();
			// Binds the same user, currency, company and current-version date, but excludes the
			// present conductor.
			SQLQuery utilHB = Helper.createSQLQuery(HQLPENDIENTES);
			utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
			utilHB.setString("cusuario", usuarioActual);
			utilHB.setInteger("cpersona", conductorActual);
			utilHB.setString("cmoneda", cmoneda);
			utilHB.setInteger("compania", companiaActual);
			
			rPendientes = utilHB.list();
			// A returned row means some other conductor has a cash plus cheque balance that is not
			// zero, for example 0 in cash and 25 in cheques.
			if (!rPendientes.isEmpty()) {
				proceder = false;
				// Replaces the whole buffer content, so the caller sees only this identification.
				conductorPendiente.replace(0, conductorPendiente.length(), (String) rPendientes.get(0));
			} else
				proceder = true;
		}
		// Returns true when pending balances were found.
		return !proceder;
	}

	/**
	 * Requires every amount field to be non-null; it is reached from setCashMainData after the
	 * amounts were added.
	 */
	public void setCajaMultiple() throws Exception {
		

		// Rejects any negative result, for example a stored cash balance of 10 plus an amount of
		// -15 gives -5 and raises CAJ057 before anything is saved.
		if (saldoefectivo.compareTo(Constant.BD_ZERO) < 0 || saldocheques.compareTo(Constant.BD_ZERO) < 0 || totalefectivo.compareTo(Constant.BD_ZERO) < 0 || totalcheques.compareTo(Constant.BD_ZERO) < 0) {
			throw new TorravioException("CAJ057","VALOR RECIBIDO NO ES SUFICIENTE PARA REALIZAR LA TRANSACCION", new Object[0]);
		}

		
		TmultipletransactioncashierKey registro = new TmultipletransactioncashierKey(cusuario, cpersona, cmoneda, cpersonaCompania, ApplicationDates.getDefaultExpiryTimestamp());
		// Looks up the current row again by its full key to choose between insert and update.
		Tmultipletransactioncashier multipletransactioncashier = (Tmultipletransactioncashier) Helper.getBean(Tmultipletransactioncashier.class, registro);
		if (multipletransactioncashier == null) {
			// Si no existe ninguno entonces debe crearse
			TmultipletransactioncashierKey registronuevo = new TmultipletransactioncashierKey(getCusuario(), getCpersona(), getCmoneda(), getCpersonaCompania(), ApplicationDates.getDefaultExpiryTimestamp());
			// A new row gets the database timestamp along with the message, branch, office and
			// accounting date from the request.
			Tmultipletransactioncashier iregistronuevo = new Tmultipletransactioncashier(registronuevo,ApplicationDates.getInstance().getDataBaseTimestamp(), getNumeromensaje(), getCsucursal(), getCoficina(),
					getFcontable());
			setNewRegistryData(iregistronuevo);
			Helper.saveOrUpdate(iregistronuevo);
		} else {
			// Must run before setNewRegistryData so that a cleared account reference is the one
			// copied and saved.
			setCajaMultiple2(multipletransactioncashier);
			setNewRegistryData(multipletransactioncashier);
			Helper.saveOrUpdate(multipletransactioncashier);
		}
		boolean guardaOrigen = false;
		if (guardaOrigen){
			subsistemaOrigen = "";
			transaccionOrigen = "";
			versionTranOrigen = "";}
		
		
			// This runs after the save, so it changes only the in-memory field.
			if (saldocheques.add(saldoefectivo).compareTo(Constant.BD_ZERO)==0){	
			referenciaImpresionSocio = null;
		}
	}

	/**
	 * Clears the account print reference when the combined balance is zero, then throws CAJ056 if
	 * any origin field is missing; the parameter is not read.
	 */
	public void setCajaMultiple2(Tmultipletransactioncashier iregistronuevo) throws Exception {
		if (saldocheques.add(saldoefectivo).compareTo(Constant.BD_ZERO) == 0)
			referenciaImpresionCuenta = null;
		if (subsistemaOrigen == null || transaccionOrigen == null
				|| versionTranOrigen == null)
			throw new TorravioException("CAJ056","Error Datos de origen de la transaccion incompletos.", new Object[0]);

	}

	public void setDesgloseEfectivo(Detail detail) throws Exception {
		 
	}
	 
	public String getNumeromensaje() {
		return numeromensaje;
	}

	public void setNumeromensaje(String numeromensaje) {
		this.numeromensaje = numeromensaje;
	}

	public Timestamp getFdesde() {
		return fdesde;
	}

	public void setFdesde(Timestamp fdesde) {
		this.fdesde = fdesde;
	}

	public Timestamp getFhasta() {
		return fhasta;
	}

	public void setFhasta(Timestamp fhasta) {
		this.fhasta = fhasta;
	}

	public Integer getCpersonaCompania() {
		return cpersonaCompania;
	}

	public void setCpersonaCompania(Integer cpersonaCompania) {
		this.cpersonaCompania = cpersonaCompania;
	}

	public String getCusuario() {
		return cusuario;
	}

	public void setCusuario(String cusuario) {
		this.cusuario = cusuario;
	}

	public Integer getCpersona() {
		return cpersona;
	}

	public void setCpersona(Integer cpersona) {
		this.cpersona = cpersona;
	}

	public String getCmoneda() {
		return cmoneda;
	}

	public void setCmoneda(String cmoneda) {
		this.cmoneda = cmoneda;
	}

	public Integer getCsucursal() {
		return csucursal;
	}

	public void setCsucursal(Integer csucursal) {
		this.csucursal = csucursal;
	}

	public Integer getCoficina() {
		return coficina;
	}

	public void setCoficina(Integer coficina) {
		this.coficina = coficina;
	}

	public Date getFcontable() {
		return fcontable;
	}

	public void setFcontable(Date fcontable) {
		this.fcontable = fcontable;
	}

	public BigDecimal getTotalefectivo() {
		return totalefectivo;
	}

	public void setTotalefectivo(BigDecimal totalefectivo) {
		this.totalefectivo = totalefectivo;
	}

	public BigDecimal getTotalcheques() {
		return totalcheques;
	}

	public void setTotalcheques(BigDecimal totalcheques) {
		this.totalcheques = totalcheques;
	}

	public BigDecimal getSaldoefectivo() {
		return saldoefectivo;
	}

	public void setSaldoefectivo(BigDecimal saldoefectivo) {
		this.saldoefectivo = saldoefectivo;
	}

	public BigDecimal getSaldocheques() {
		return saldocheques;
	}

	public void setSaldocheques(BigDecimal saldocheques) {
		this.saldocheques = saldocheques;
	}

	public String getReferenciaImpresionSocio() {
		return referenciaImpresionSocio;
	}

	public String getReferenciaImpresionCuenta() {
		return referenciaImpresionCuenta;
	}
	
	public Detail executeReverse(Detail detail) throws Exception {

		return detail;
	
	}

	/**
	 * executeNormal calls this before saving so the origin checks in setCajaMultiple2 see the
	 * request's values.
	 */
	private void setSourceTransactionData(String subsistemaOrigen, String transaccionOrigen, String versionTranOrigen) {
		this.subsistemaOrigen = subsistemaOrigen;
		this.transaccionOrigen = transaccionOrigen;
		this.versionTranOrigen = versionTranOrigen;
	}
	
	/**
	 * Overwrites the fields loaded from storage with the request's values; the accounting date
	 * must already have been saved by the caller for the new-date test.
	 */
	private void setComplementaryTransactionData(Integer compania, String usuario, Integer conductor, String moneda, String numeromensaje, Integer csucursal, Integer coficina, Date fcontable) {

		this.cpersonaCompania = compania;
		this.cusuario = usuario;
		this.cpersona = conductor;
		this.cmoneda = moneda;
		this.numeromensaje = numeromensaje;
		this.csucursal = csucursal;
		this.coficina = coficina;
		this.fcontable = fcontable;
	}
	
	/**
	 * Example: a stored cash balance of 40 and total of 200 with 60 received become 100 and 260;
	 * cheques follow the same rule.
	 */
	private void setCashMainData(BigDecimal valorEfectivo, BigDecimal valorCheques, Detail detail) throws Exception {

		totalefectivo = totalefectivo.add(valorEfectivo);
		saldoefectivo = saldoefectivo.add(valorEfectivo);
		totalcheques = totalcheques.add(valorCheques);
		saldocheques = saldocheques.add(valorCheques);
		
		setCajaMultiple();
		setDesgloseEfectivo(detail);
	}
	
	/**
	 * Copies the shared amount, reference and origin fields onto the entity; key and date fields
	 * are left as set elsewhere.
	 */
	private void setNewRegistryData(Tmultipletransactioncashier iregistronuevo) {

		iregistronuevo.setTotalefectivo(totalefectivo);
		iregistronuevo.setTotalcheques(totalcheques);
		iregistronuevo.setSaldoefectivo(saldoefectivo);
		iregistronuevo.setSaldocheques(saldocheques);
		iregistronuevo.setReferenciaimpresionsocio(referenciaImpresionSocio);
		iregistronuevo.setReferenciaimpresioncuenta(referenciaImpresionCuenta);
		iregistronuevo.setCsubsistema_origen(subsistemaOrigen);
		iregistronuevo.setCtransaccion_origen(transaccionOrigen);
		iregistronuevo.setVersiontransaccion_origen(versionTranOrigen);
	}
	
	/**
	 * The currency also comes from the row; company, user and conductor come from the arguments
	 * because the query does not select them.
	 */
	private void fillCashReceptionObject(List registro, Integer compania, String cusuario, Integer cpersona) {

		this.numeromensaje = (String) ((Object[]) registro.get(0))[0];
		this.fdesde = (Timestamp) ((Object[]) registro.get(0))[1];
		this.fhasta = (Timestamp) ((Object[]) registro.get(0))[2];
		this.cmoneda = (String) ((Object[]) registro.get(0))[3];
		this.csucursal = (Integer) ((Object[]) registro.get(0))[4];
		this.coficina = (Integer) ((Object[]) registro.get(0))[5];
		this.fcontable = (Date) ((Object[]) registro.get(0))[6];
		this.totalefectivo = (BigDecimal) ((Object[]) registro.get(0))[7];
		this.totalcheques = (BigDecimal) ((Object[]) registro.get(0))[8];
		this.saldoefectivo = (BigDecimal) ((Object[]) registro.get(0))[9];
		this.saldocheques = (BigDecimal) ((Object[]) registro.get(0))[10];
		this.referenciaImpresionSocio = (String) ((Object[]) registro.get(0))[11];
		this.referenciaImpresionCuenta = (String) ((Object[]) registro.get(0))[12];
		this.cpersonaCompania = compania;
		this.cusuario = cusuario;
		this.cpersona = cpersona;
	}
	
	/**
	 * Zero amounts let setCashMainData add without null checks, and the null date makes the first
	 * reception count as a new accounting date.
	 */
	private void fillCashReceptionObjectFirstTime(Integer compania, String cusuario, Integer cpersona, String cmoneda) {

		this.numeromensaje = "";
		this.fdesde = null;
		this.fhasta = null;
		this.cpersonaCompania = compania;
		this.cusuario = cusuario;
		this.cpersona = cpersona;
		this.cmoneda = cmoneda;
		this.csucursal = null;
		this.coficina = null;
		this.fcontable = null;
		this.totalefectivo = Constant.BD_ZERO;
		this.totalcheques = Constant.BD_ZERO;
		this.saldoefectivo = Constant.BD_ZERO;
		this.saldocheques = Constant.BD_ZERO;
		this.referenciaImpresionSocio = null;
		this.referenciaImpresionCuenta = null;
	}
}
