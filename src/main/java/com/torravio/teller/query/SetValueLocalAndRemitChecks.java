/*
 * Turns each check in the CHEQUES table into its own financial movement. For every check it uses
 * native SQL to look up the branch, retention type and zone of the check's transit route. Unless
 * the retention type is REM, it validates the check-number and account check digits. It then
 * writes the resolved route, account, company, branch and retention days back into the check
 * record. Finally it appends a copy of the first FINANCIERO record that carries the check value
 * and an item code chosen from the check type and deposit indicator; that first record is only a
 * template and is removed at the end.
 */
package com.torravio.teller.query;

import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.Iterator;

import org.hibernate.HibernateException;
import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Consultas referentes a Control de Cheques Locales y Plaza Remesa
 */
public class SetValueLocalAndRemitChecks extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	// constante que devuelve dias de retencion
	public static final String sqlRutaTransito = " SELECT VARCHAR(TZONA.DIASRETENCION) FROM "
			+ " TZONASRUTATRANSITO TZONA , "
			+ " TRUTATRANSITO  TRUT  "
			+ " WHERE TZONA.ZONARUTATRANSITO =  TRUT.ZONARUTATRANSITO  "
			+ " AND TZONA.FHASTA=TRUT.FHASTA "
			+ " AND TRUT.FHASTA = '2999-12-31 00:00:00.0' "
			+ " AND TRUT.RUTATRANSITO = :rutatransito ";

	/**
	 * Returns DIASRETENCION for a zone code; getNumeroDays binds zone names such as PROPIOS,
	 * PROVINCIA, LOCAL or the route's own zone here.
	 */
	public static final String sqlRutaTransito2 = " SELECT VARCHAR(TZONA.DIASRETENCION) FROM "
			+ " TZONASRUTATRANSITO TZONA "
			+ "  WHERE  TZONA.FHASTA = '2999-12-31 00:00:00.0' "
			+ " AND TZONA.ZONARUTATRANSITO = :zona ";

	/**
	 * Used by getZonaRutatransito; it yields the ZONARUTATRANSITO of the route through the
	 * route table.
	 */
	public static final String sqlRutaTransito3 = " SELECT VARCHAR(TZONA.ZONARUTATRANSITO) FROM "
			+ " TZONASRUTATRANSITO TZONA , "
			+ " TRUTATRANSITO  TRUT  "
			+ " WHERE TZONA.ZONARUTATRANSITO =  TRUT.ZONARUTATRANSITO  "
			+ " AND TZONA.FHASTA=TRUT.FHASTA "
			+ " AND TRUT.FHASTA = '2999-12-31 00:00:00.0' "
			+ " AND TRUT.RUTATRANSITO = :rutatransito ";

	/**
	 * Resolves the plaza code of a "bank-office" route key; setTable compares these codes to
	 * decide whether a check belongs to the teller's own branch.
	 */
	public static final String sqlSucursal = " SELECT VARCHAR(TRUT.CCODIGOPLAZA) FROM "
			+ " TRUTATRANSITO  TRUT  "
			+ " WHERE  TRUT.FHASTA = '2999-12-31 00:00:00.0' "
			+ " AND TRUT.RUTATRANSITO = :rutatransito ";

	/**
	 * Joins route to zone to get CTIPORETENCION; the value REM skips digit validation and makes
	 * the check EXTERIOR.
	 */
	public static final String sqlZonaRuta = " SELECT TZONA.CTIPORETENCION FROM  "
			+ " TZONASRUTATRANSITO TZONA ,  "
			+ " TRUTATRANSITO  TRUT   "
			+ " WHERE TZONA.ZONARUTATRANSITO =  TRUT.ZONARUTATRANSITO    "
			+ " AND TZONA.FHASTA=TRUT.FHASTA  "
			+ " AND TRUT.FHASTA = '2999-12-31 00:00:00.0'  "
			+ " AND TRUT.RUTATRANSITO = :rutatransito  ";

	/**
	 * Table and field names used on the request Detail; codigo is the FINANCIERO field that
	 * receives the computed item code.
	 */
	private String financiero = "FINANCIERO";
	private String codigo = "CODIGO";
	private String otrasplaza = "OTRAS PLAZAS";
	/**
	 * Error code passed to every TorravioException raised by the digit validations.
	 */
	private String literal = "<*>";
	/**
	 * Deposit indicator of the check currently being processed, set in setTable and read by
	 * getRubro, so getRubro must run after it is set for that check.
	 */
	private String indicadordeposito = null;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		
		Table tbl = pDetail.findTableByAlias("CHEQUES");
		// Nothing happens without a CHEQUES table, and the template FINANCIERO record is then
		// kept.
		if (tbl != null) {
			this.setTable(pDetail);
			// Drops the template record; this must come after setTable because every
			// createFinantial call clones record 0.
			pDetail.findTableByName(financiero).removeRecord(0);

		}
		return pDetail;
	}

	/**
	 * agrega en el financiero un registro por cada cheque de la tabla
	 * CHEQUES, tomando como base el primer registro del financiero
	 * 
	 * @param pDetail
	 * @throws Exception
	 */
	private void setTable(Detail pDetail) throws Exception {

		Table tbl = pDetail.findTableByAlias("CHEQUES");
		Iterator<Record> iterator = tbl.getRecords().iterator();
		String rutatransito = "";
		String oficina = "";
		// The same account from the _CUENTA field is stamped on every check as CCUENTA.
		String pcuentaFinan = pDetail.findFieldByName("_CUENTA").getValue()
				.toString();
		Record rec = null;
		String dias = "0";
		String sucursal = null;
		String banco = null;
		Record recFin = null;
		String tipo = "";

		String suc = String.valueOf(pDetail.getOriginBranch());
		// Pads only two-digit branches, e.g. 12 becomes "012"; a one-digit branch stays unpadded.
		if (suc.length() == 2)
			suc = "0" + suc;

		// Builds a "bank-office" key with the same shape as the per-check keys, so the teller's
		// branch plaza can be compared with each check's plaza.
		String SucursalBanco = getSucursal("023-" + suc);

		while (iterator.hasNext()) {
			String rubro = "";
			String tiporetencion = null;
			String zona = null;
			rec = iterator.next();
			rutatransito = String.valueOf(rec.findFieldByName("RUTATRANSITO")
					.getValue());
			// banco keeps the bare RUTATRANSITO before the office is appended; getDiasRetencion
			// compares it to "023".
			banco = rutatransito;
			oficina = String.valueOf(rec.findFieldByName("COFICINA")
					.getValue());
			// e.g. RUTATRANSITO "045" and COFICINA "7" give the key "045-7", which every lookup
			// below uses.
			rutatransito = rutatransito + "-" + oficina;
			indicadordeposito = String.valueOf(rec.findFieldByName(
					"INDICADORDEPOSITO").getValue());

			// obtener sucursal
			sucursal = getSucursal(rutatransito);
			// obtener tipo de retencion
			tiporetencion = getTipoRetencion(rutatransito);
			// obtener la zona de retencion
			zona = getZonaRutatransito(rutatransito);

			// Validation runs before setRecord, so a bad digit throws before the check record is
			// modified.
			this.validateCheck(rec, tiporetencion);
			this.validateAccount(rec, rutatransito, tiporetencion);

			// OBTENER DIAS de RETENCION
			dias = getDiasRetencion(sucursal, SucursalBanco, zona, banco);

			this.setRecord(rec, rutatransito, pcuentaFinan, oficina, sucursal,
					pDetail, dias);
			String valor = this.valueForItf(rec);

			// se calcula el rubro de la transaccion
			tipo = this.getTipo(sucursal, SucursalBanco, tiporetencion);
			rubro = this.getRubro(pDetail, tipo);

			recFin = this.createFinantial(pDetail, valor);

			// Overwrites the CODIGO that createFinantial copied from the template with the item
			// code for this check.
			recFin.findFieldByName(codigo).setValue(rubro);
			pDetail.findTableByName(financiero).addRecord(recFin);

		} //while
	}

	/**
	 * obtiene el deposito del item si es 0 rubro normal 1 o cualquier otro
	 * rubro de deposito
	 * 
	 * @param pDetail
	 * @param tipo
	 */
	private String getRubro(Detail pDetail, String tipo) {
		String codigo = "";
		String local = "LOCAL";

		if (tipo.compareTo("EXTERIOR") == 0) {
			// Deposit indicator "0" selects the normal code, e.g. EXTERIOR gives "1"; any other
			// indicator selects the deposit code, here "13".
			codigo = indicadordeposito.compareTo("0") == 0 ? "1" : "13";
			// TIPO is a single field on the Detail, so with several checks the last one processed
			// decides its value.
			pDetail.findFieldByNameCreate("TIPO").setValue("EXTERIOR");
		} else if (tipo.compareTo("LOCAL") == 0) {
			codigo = indicadordeposito.compareTo("0") == 0 ? "5" : "15";
			pDetail.findFieldByNameCreate("TIPO").setValue("LOCAL");
		} else if (tipo.compareTo(otrasplaza) == 0) {
			codigo = indicadordeposito.compareTo("0") == 0 ? "9" : "17";
			pDetail.findFieldByNameCreate("TIPO").setValue(otrasplaza);
		}

		return codigo;
	}

	/**
	 * crea un registro de tipo financiero con los valores de la cabecera
	 * 
	 * @param pDetail
	 * @return
	 * @throws Exception
	 */
	private Record createFinantial(Detail pDetail, String valor) throws Exception {
		Record recFin = new Record();
		// se asignan valores de la cabecera en el financiero
		Record rec0 = pDetail.findTableByName(financiero).findRecordByNumber(0);
		// The clone already holds the template values; the explicit copies below create each field
		// if the clone lacks it and set it from record 0.
		recFin = rec0.cloneMe();

		recFin.findFieldByNameCreate(codigo).setValue(
				rec0.findFieldByName(codigo).getValue());
		recFin.findFieldByNameCreate("DESCRIPCION").setValue(
				rec0.findFieldByName("DESCRIPCION").getValue());
		recFin.findFieldByNameCreate("CUENTA").setValue(
				rec0.findFieldByName("CUENTA").getValue());
		recFin.findFieldByNameCreate("COMPANIA").setValue(
				rec0.findFieldByName("COMPANIA").getValue());
		recFin.findFieldByNameCreate("SUBCUENTA").setValue(
				rec0.findFieldByName("SUBCUENTA").getValue());
		recFin.findFieldByNameCreate("MONEDACUENTA").setValue(
				rec0.findFieldByName("MONEDACUENTA").getValue());
		recFin.findFieldByNameCreate("CODIGOCONTABLE").setValue(
				rec0.findFieldByName("CODIGOCONTABLE").getValue());
		recFin.findFieldByNameCreate("SUCURSALDESTINO").setValue(
				rec0.findFieldByName("SUCURSALDESTINO").getValue());
		recFin.findFieldByNameCreate("OFICINADESTINO").setValue(
				rec0.findFieldByName("OFICINADESTINO").getValue());
		recFin.findFieldByNameCreate("MONEDAORIGINAL").setValue(
				rec0.findFieldByName("MONEDAORIGINAL").getValue());

		// VALOR is the only amount that varies per check, and CONCEPTO is always cleared.
		recFin.findFieldByNameCreate("VALOR").setValue(valor);
		recFin.findFieldByNameCreate("CONCEPTO").setValue("");
		recFin.findFieldByNameCreate("FECHAVENCIMIENTO").setValue(
				rec0.findFieldByName("FECHAVENCIMIENTO").getValue());
		recFin.findFieldByNameCreate("EFECTIVO").setValue(
				rec0.findFieldByName("EFECTIVO").getValue());

		return recFin;
	}

	/**
	 * obtiene la cantidad de dias de retencion para la zona
	 * 
	 * @param zona
	 * @return
	 * @throws HibernateException
	 * @throws Exception
	 */
	private String getNumeroDays(String zona) throws HibernateException,
			Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(sqlRutaTransito2);
		sql.setString("zona", zona);
		ScrollableResults sr = sql.scroll();
		String dias = "0";
		// When no row matches, the default "0" days is returned.
		while (sr.next()) {
			dias = String.valueOf(sr.get(0));
		}
		sr.close();
		return dias;
	}

	private String getZonaRutatransito(String rutatransito)
			throws HibernateException, Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(sqlRutaTransito3);
		sql.setString("rutatransito", rutatransito);
		ScrollableResults sr = sql.scroll();
		String zona = "0";
		while (sr.next()) {
			zona = String.valueOf(sr.get(0));
		}
		sr.close();
		return zona;
	}

	/**
	 * obtiene el tipo de retencion
	 * 
	 * @param rutatransito
	 * @return
	 * @throws HibernateException
	 * @throws Exception
	 */
	private String getTipoRetencion(String rutatransito)
			throws HibernateException, Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(sqlZonaRuta);
		sql.setString("rutatransito", rutatransito);
		ScrollableResults sr = sql.scroll();
		String tiporetencion = null;
		while (sr.next()) {
			tiporetencion = String.valueOf(sr.get(0));
		}
		sr.close();
		return tiporetencion;
	}

	/**
	 * obtiene el codigo de la sucursal respectiva a la ruta de transito
	 * 
	 * @param rutatransito
	 * @return
	 * @throws HibernateException
	 * @throws Exception
	 */
	private String getSucursal(String rutatransito) throws HibernateException,
			Exception {
		SQLQuery sql = Helper.getSession().createSQLQuery(sqlSucursal);
		sql.setString("rutatransito", rutatransito);
		ScrollableResults sr = sql.scroll();
		String sucursal = null;
		while (sr.next()) {
			sucursal = String.valueOf(sr.get(0));
		}
		sr.close();
		return sucursal;
	}

	/**
	 * obtiene los dias de retencion del cheque
	 * 
	 * @param sucursal
	 * @param SucursalBanco
	 * @param zona
	 * @param banco
	 * @return
	 * @throws Exception
	 */
	public String getDiasRetencion(String sucursal, String SucursalBanco,
			String zona, String banco) throws Exception {

		String diasRet = "0";
		// si Es Plaza Propias = Corporacion (023)
		if (banco.compareTo("023") == 0) {
			if (sucursal.compareTo(SucursalBanco) == 0) {
				diasRet = getNumeroDays("PROPIOS");
			} else {
				// Cheque Compensar
				diasRet = getNumeroDays("PROVINCIA");
			}
		} else {
			// es una plaza diferente a Corporacion
			if (sucursal.compareTo(SucursalBanco) == 0) {
				diasRet = getNumeroDays("LOCAL");
			} else {
				// es lugar = ('OTRAS PLAZAS')
				if (zona.compareTo("OTRAS PLAZAS") == 0) {
					diasRet = getNumeroDays(otrasplaza);
				} else {
					// es lugar = DIFERENTE('OTRAS PLAZAS')

					diasRet = getNumeroDays(zona);
				}
			}
		}

		return diasRet;
	}

	/**
	 * obtiene el tipo de cheque: EXTERIOR si tiporetencion = REM, LOCAL si la
	 * sucursal es la del banco, en otro caso OTRAS PLAZAS
	 * 
	 * @param sucursal
	 * @param SucursalBanco
	 * @param tiporetencion
	 * @return
	 * @throws Exception
	 */
	public String getTipo(String sucursal, String SucursalBanco,
			String tiporetencion) throws Exception {

		String tipo = "";
		// REM wins over the branch comparison, so a REM check is EXTERIOR even when its plaza
		// matches the teller's.
		if (tiporetencion.compareTo("REM") == 0) {
			tipo = "EXTERIOR";
		} else {
			if (sucursal.compareTo(SucursalBanco) == 0) {
				tipo = "LOCAL";
			} else {
				tipo = otrasplaza;
			}
		}
		return tipo;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	/**
	 * calcula el digito verificador del cheque a partir del numero sin su
	 * ultimo digito
	 * 
	 * @param check
	 * @return Digito validador del numero de cheque
	 */
	public int validateDigit(int check) {
		int suma = 0, digito = 0;
		// Supplies weights 2,1,2,1… from the rightmost digit; after eight digits factor10 reaches
		// 0, so higher digits add nothing.
		Integer factor10 = 12121212;
		int resto = -1;
		int factor = -10;

		while (check > 0) {
			digito = (check % 10) * (factor10 % 10);
			// Products of 10 or more add their two digits, e.g. 5×2=10 adds 1.
			if (digito > 9) {
				suma += (digito / 10) + digito % 10;
			} else
				suma += digito;
			check /= 10;
			factor10 /= 10;
		}

		if (suma % 10 == 0)
			resto = 0;
		else
			while (resto < 0) {
				factor = factor + 10;
				resto = factor - suma;
			}
		return resto;
	}

	/**
	 * valida el digito de la cuenta
	 * 
	 * @param rec
	 * @param rutatransito
	 * @param tiporetencion
	 */
	private void validateAccount(Record rec, String rutatransito,
			String tiporetencion) {
		// verifico digito cuenta

		if (tiporetencion.compareTo("REM") != 0) { // no es remesa
			String cuenta = String.valueOf(rec.findFieldByName("CUENTAGIRADA")
					.getValue());
			// e.g. route "045-7" becomes "0457", and its digit is checked as a single number.
			String bancoOficina = rutatransito.replace("-", "");
			// The last two characters of CUENTAGIRADA are the expected digits; an account shorter
			// than two characters makes substring throw.
			String digitoVerificador = cuenta.substring(cuenta.length() - 2);

			int digito1 = checkAccountDigit(bancoOficina);
			int digito2 = checkAccountDigit(cuenta.substring(0,
					cuenta.length() - 2));

			StringBuilder digito12 = new StringBuilder();

			// The two one-digit results are concatenated, e.g. bank-office digit 5 and account
			// digit 0 must match a suffix of "50".
			digito12.append(digito1).append(digito2);

			if (digito12.toString().compareTo(digitoVerificador) != 0) {
				throw new TorravioException(literal,
						"DIGITO DE CHEQUE DE CUENTA ERRADO :" + cuenta);
			}
		}
	}

	/**
	 * obtiene el valor del cheque
	 * 
	 * @param rec
	 * @return
	 */
	private String valueForItf(Record rec) {
		String valor = rec.findFieldByName("VALORCHEQUE").getValue().toString();
		// elimina las comas del valor
		valor = valor.replaceAll(",", "");
		return valor;
	}

	/**
	 * setea el registro de cheques con sus correspondientes valores
	 * 
	 * @param rec
	 * @param rutatransito
	 * @param pcuentaFinan
	 * @param oficina
	 * @param sucursal
	 * @param pDetail
	 * @param dias
	 */
	private void setRecord(Record rec, String rutatransito,
			String pcuentaFinan, String oficina, String sucursal,
			Detail pDetail, String dias) {
		// Replaces the bare route with the composed "bank-office" key.
		rec.findFieldByName("RUTATRANSITO").setValue(rutatransito);

		rec.findFieldByName("CCUENTA").setValue(pcuentaFinan);

		// asigno pcompany
		rec.findFieldByName("CPERSONA_COMPANIA").setValue(
				pDetail.getCompany());

		// asigno oficina
		rec.findFieldByName("COFICINA").setValue(oficina);

		// asigno sucursal
		rec.findFieldByName("CSUCURSAL").setValue(sucursal);
		rec.findFieldByName("TZONASRUTATRANSITODIAS+NUMERODIAS").setValue(
				dias);

	}

	/**
	 * @param rec
	 * @param tiporetencion
	 */
	private void validateCheck(Record rec, String tiporetencion) {
		// validamos el cheque, el cheque se valida siempre y cuando no sea de
		// tipo REM
		if (tiporetencion.compareTo("REM") != 0) { // no es remesa
			String numcheque = String.valueOf(rec.findFieldByName("NUMEROCHEQUE")
					.getValue());
			// parseInt throws on non-numeric numbers or on values beyond the int range.
			int cheque = Integer.parseInt(String.valueOf(rec.findFieldByName(
					"NUMEROCHEQUE").getValue()));
			int digito_verificador_cheque = (cheque % 10);
			// The last digit is compared with the digit computed from the rest, e.g. 455 passes
			// because validateDigit(45) is 5, while 1235 fails because validateDigit(123) is 0.
			int digito_verificador = validateDigit(cheque / 10);

			if (digito_verificador_cheque != digito_verificador)
				throw new TorravioException(literal,
						"DIGITO DE CHEQUEO ERRADO EN CHEQUE :" + numcheque);

		}
	}

	/**
	 * Calcula el digito verificador (modulo 10) de la cadena dada.
	 * 
	 * @param idWithoutCheckdigit
	 *            numero sin digito verificador
	 * @return digito verificador calculado
	 */
	private int checkAccountDigit(String idWithoutCheckdigit) {
		idWithoutCheckdigit = idWithoutCheckdigit.trim().toUpperCase();

		int sum = 0;

		for (int i = 0; i < idWithoutCheckdigit.length(); i++) {
			char ch = idWithoutCheckdigit.charAt(idWithoutCheckdigit.length()
					- i - 1);
			// Treats each character as a digit by subtracting the code of '0'; non-digits give
			// values outside 0–9.
			int digit = ch - 48;
			int weight;
			if (i % 2 == 0)
				weight = (2 * digit) - (digit / 5) * 9;
			else
				weight = digit;
			sum += weight;
		}
		sum = Math.abs(sum) + 10;
		// e.g. "45": 1+4=5, plus 10 gives 15, so the result is (10−5)%10=5; for "123" the sum is
		// 10 and the result is 0.
		return (10 - (sum % 10)) % 10;

	}


}
