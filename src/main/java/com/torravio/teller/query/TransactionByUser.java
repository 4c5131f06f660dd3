/*
 * Lists, page by page, the balance movements a given user posted on the current accounting date of
 * the company and origin branch, for transactions flagged to appear in reversal. execute resolves
 * the date and reads the user and reverse flag from request fields. fillTable then turns the table
 * criteria into extra where clauses with bound parameters, runs one native SQL query grouped per
 * message and account line, and copies each result row into a record, adding transaction and
 * category descriptions looked up per row. date, user, reverse, table, the criteria list and the
 * where fragments are instance state shared by these steps, so execute must run first.
 */
package com.torravio.teller.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.helper.FormatDates;
import com.torravio.common.helper.SqlHelper;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.fin.Tcategories;
import com.torravio.processor.query.QueryCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.hibernate.SQLQuery;

public class TransactionByUser extends QueryCommand {

	public Detail execute(Detail pDetail) throws Exception {
		// The date is written back into the _FECHA field so the caller sees which accounting date
		// was queried.
		date = SqlHelper.getInstance().getAccountingdate(pDetail.getCompany(), pDetail.getOriginBranch()).getFcontable();
		pDetail.findFieldByName(DATE).setValue(date);
		user = (String) pDetail.findFieldByName(USER).getValue();
		reverse = (String) pDetail.findFieldByName(REVERSE).getValue();
		table = pDetail.findTableByAlias(TABLE_NAME);
		fillTable(pDetail);
		return pDetail;
	}

	private void fillTable(Detail pDetail) throws Exception {
		List<Object[]> rSet = null;
		Record rec;
		try {
			completeCriteria();
			rSet = getBalances();
			table.clearRecords();
			// Defaults to no more pages; it changes only when the query returns more rows than
			// were requested.
			table.setHasMorePages("0");
			int count = 0;
			Integer recordperpage = table.getRequestedRecords();

			for (Object[] obj : rSet) {
				count++;
				// getBalances asks for one row beyond the page size, so reaching that extra row
				// means another page exists; with 10 requested, the 11th row sets the flag to 1
				// and is not added. Without a positive page size every row is added.
				if (recordperpage != null && recordperpage > 0 && count > recordperpage.intValue()) {
					table.setHasMorePages("1");
					break;
				}
				rec = new Record();

				// Positions in obj follow the select list: 10, 11 and 12 are the transaction
				// subsystem, code and version, used below to look up the transaction description.
				String subsystem = (String) BeanManager.convertObject(obj[10], String.class);
				String transaction = (String) BeanManager.convertObject(obj[11], String.class);
				String version = (String) BeanManager.convertObject(obj[12], String.class);

				rec.findFieldByNameCreate("NUMEROMENSAJE").setValue((String) BeanManager.convertObject(obj[0], String.class));
				rec.findFieldByNameCreate("CSUBSISTEMA_TRANSACCION").setValue((String) BeanManager.convertObject(obj[10], String.class));
				rec.findFieldByNameCreate("CTRANSACCION").setValue((String) BeanManager.convertObject(obj[11], String.class));
				rec.findFieldByNameCreate("NOMBREBENEFICIARIO").setValue(SqlHelper.getInstance().getTransaction(subsystem, transaction, version, pDetail.getLanguage()).getDescripcion());
				rec.findFieldByNameCreate("CATEGORIA").setValue((String) BeanManager.convertObject(obj[14], String.class));
				rec.findFieldByNameCreate("RUBRO").setValue((String) BeanManager.convertObject(obj[13], String.class));
				// DETALLE2 carries the movement's own DETALLE column (index 19), while DETALLE
				// below gets the category description.
				rec.findFieldByNameCreate("DETALLE2").setValue((String) BeanManager.convertObject(obj[19], String.class));
				rec.findFieldByNameCreate("CSUBSISTEMA").setValue((String) BeanManager.convertObject(obj[5], String.class));
				rec.findFieldByNameCreate("CGRUPOPRODUCTO").setValue((String) BeanManager.convertObject(obj[20], String.class));
				rec.findFieldByNameCreate("CPRODUCTO").setValue((String) BeanManager.convertObject(obj[21], String.class));
				rec.findFieldByNameCreate("DESCSUBSISTEMA").setValue((String) BeanManager.convertObject(obj[22], String.class));
				rec.findFieldByNameCreate("SIGLASGRUPO").setValue((String) BeanManager.convertObject(obj[23], String.class));
				rec.findFieldByNameCreate("SIGLASPRODUCTO").setValue((String) BeanManager.convertObject(obj[24], String.class));

				// A TorravioException from the category lookup is only logged, so the row is still
				// added without DETALLE; a null category result also leaves DETALLE null.
				try {
					String category = (String) BeanManager.convertObject(obj[14], String.class);
					String balancegroup = (String) BeanManager.convertObject(obj[15], String.class);
					Integer company = (Integer) BeanManager.convertObject(obj[1], Integer.class);
					Tcategories tcategories = SqlHelper.getInstance().getTcategories(category, balancegroup, company,
							pDetail.getLanguage());

					rec.findFieldByNameCreate("DETALLE").setValue(tcategories == null ? null : tcategories.getDescripcion());
				} catch (TorravioException e) {
					TorravioLogger.getLogger().error(e);
				}

				rec.findFieldByNameCreate("DEBITOCREDITO").setValue((String) BeanManager.convertObject(obj[4], String.class));
				rec.findFieldByNameCreate("CCUENTA").setValue((String) BeanManager.convertObject(obj[6], String.class));
				rec.findFieldByNameCreate("FREAL").setValue((Timestamp) BeanManager.convertObject(obj[17], Timestamp.class));
				rec.findFieldByNameCreate("VALORMONEDACUENTA").setValue((BigDecimal) BeanManager.convertObject(obj[8], BigDecimal.class));
				rec.findFieldByNameCreate("CMONEDA_CUENTA").setValue((String) BeanManager.convertObject(obj[7], String.class));
				rec.findFieldByNameCreate("CUSUARIO").setValue(user);
				rec.findFieldByNameCreate("COFICINA_ORIGEN").setValue((String) BeanManager.convertObject(obj[3], String.class));
				rec.findFieldByNameCreate("CSUCURSAL_ORIGEN").setValue((String) BeanManager.convertObject(obj[2], String.class));
				rec.findFieldByNameCreate("CCONCEPTO").setValue((String) BeanManager.convertObject(obj[18], String.class));

				table.addRecord(rec);
			}

		} catch (TorravioException e) {
			// Any TorravioException outside the inner lookup is logged and passed on, so the query
			// fails instead of returning a partial table.
			TorravioLogger.getLogger().error(e);
			throw e;
		}

	}

	/**
	 * Turns every criterion that has a value into an extra where clause on the table alias;
	 * criteria with null values are skipped. Name and condition are concatenated into the SQL
	 * text, so they must match COLUMN_NAME and CONDITION or an IllegalArgumentException stops the
	 * query. For example, name CCUENTA with condition like on alias TMOVI, as the first criterion,
	 * yields " and TMOVI.CCUENTA like :pCriteria0".
	 */
	@SuppressWarnings("unchecked")
	private void completeCriteria() throws Exception {
		List<Criterion> criterias = table.getCriteria();
		Field field;
		for (Criterion criterion : criterias) {
			if (criterion.getValue() != null) {
				if (criterion.getName() == null || !COLUMN_NAME.matcher(criterion.getName()).matches()) {
					throw new IllegalArgumentException("Nombre de criterio no valido: " + criterion.getName());
				}
				if (criterion.getCondition() == null
						|| !CONDITION.matcher(criterion.getCondition()).matches()) {
					throw new IllegalArgumentException("Condicion de criterio no valida: " + criterion.getCondition());
				}
				String name = table.getAlias() + "." + criterion.getName();
				// the value is bound later as a query parameter, indexed by its position in lCriteria
				String where = " and " + name + " " + criterion.getCondition() + " :pCriteria"
						+ lCriteria.size();
				field = new Field(name);
				field.setDatatype("String");

				if (name.compareTo("VALORMONEDACUENTA") == 0) {
					field.setDatatype("BigDecimal");
				}

				if (name.compareTo("COFICINA_ORIGEN") == 0)
					field.setDatatype("Integer");
				if (name.compareTo("CSUCURSAL_ORIGEN") == 0)
					field.setDatatype("Integer");

				field.setValue(criterion.getValue());
				lCriteria.add(field);
				// Fragments accumulate in whereAdicional in the same order as lCriteria, which
				// keeps each placeholder index aligned with its bound value.
				whereAdicional = whereAdicional + where;
			}
		}
	}

	/**
	 * Runs one native query over TMOVIMIENTOS joined with TSUBSISTEMATRANSACCIONESID, keeping only
	 * SAL balance rows of the user and date whose REVERSO equals the request flag, summing
	 * VALORMONEDACUENTA per group and taking the earliest FREAL; rows come newest first.
	 */
	@SuppressWarnings("unchecked")
	private List<Object[]> getBalances() throws Exception {

		Integer page = table.getPageNumber();
		Integer recordperpage = table.getRequestedRecords();

		// With flag 0, movements that already point to a reversal message are excluded as well.
		if (reverse.compareTo("0") == 0) {
			whereSQLReverse = " and TMOVI.NUMEROMENSAJE_REVERSO is null ";
		}

		// For subsystems 03 and 12 the CCUENTA column returns NUMERODOCUMENTO instead; the three
		// subselects fetch the transaction description and the group and product abbreviations
		// valid at the date bound to :fhasta.
		String sqlFinal = new StringBuilder().append(
				"select TMOVI.NUMEROMENSAJE, TMOVI.CPERSONA_COMPANIA, TMOVI.CSUCURSAL_ORIGEN, "
						+ "TMOVI.COFICINA_ORIGEN, TMOVI.DEBITOCREDITO, "
						+ "       TMOVI.CSUBSISTEMA, case when TMOVI.CSUBSISTEMA in ('03','12') then NUMERODOCUMENTO else CCUENTA end CCUENTA, "
						+ "       TMOVI.CMONEDA_CUENTA,  "
						+ "sum(TMOVI.VALORMONEDACUENTA) VALORMONEDACUENTA, TMOVI.NUMERODOCUMENTO, "
						+ "        TMOVI.CSUBSISTEMA_TRANSACCION, TMOVI.CTRANSACCION, TMOVI.versiontransaccion,"
						+ "TMOVI.RUBRO, TMOVI.CATEGORIA, TMOVI.CGRUPOBALANCE, "
						+ "       TMOVI.NUMEROMENSAJE_REVERSO,min(TMOVI.FREAL) FREALDESDE ,"
						+ "TMOVI.CCONCEPTO, TMOVI.DETALLE, TMOVI.CGRUPOPRODUCTO, TMOVI.CPRODUCTO, "
						+ "        (SELECT ts.DESCRIPCION FROM TSUBSISTEMATRANSACCIONES ts WHERE ts.CSUBSISTEMA=TMOVI.CSUBSISTEMA_TRANSACCION AND "
						+ "ts.CTRANSACCION=TMOVI.CTRANSACCION AND ts.VERSIONTRANSACCION=TMOVI.versiontransaccion AND ts.FHASTA = :fhasta) DESCSUBSISTEMA, "
						+ "         (SELECT gp.SIGLAS FROM TGRUPOSPRODUCTO gp WHERE gp.CSUBSISTEMA=TMOVI.CSUBSISTEMA AND "
						+ "gp.CGRUPOPRODUCTO=TMOVI.CGRUPOPRODUCTO AND gp.FHASTA = :fhasta) SIGLASGRUPO, "
						+ "         (SELECT p.SIGLAS FROM TPRODUCTO p WHERE p.CSUBSISTEMA=TMOVI.CSUBSISTEMA AND p.CGRUPOPRODUCTO=TMOVI.CGRUPOPRODUCTO AND p.CPRODUCTO=TMOVI.CPRODUCTO AND p.FHASTA = :fhasta) SIGLASPRODUCTO"
						+ "  from TMOVIMIENTOS TMOVI, TSUBSISTEMATRANSACCIONESID c "
						+ " where TMOVI.fcontable = :pDate "
						+ "  and TMOVI.particion >= :pPartition "
						+ "  and TMOVI.cusuario = :pUser "
						+ "  and TMOVI.CTIPOSALDOCATEGORIA = 'SAL' "
						+ "  and TMOVI.REVERSO = :pReverse "
						+ "  and TMOVI.CSUBSISTEMA_TRANSACCION = c.CSUBSISTEMA "
						+ "  and TMOVI.CTRANSACCION = c.CTRANSACCION "
						+ "  and TMOVI.VERSIONTRANSACCION = c.VERSIONTRANSACCION "
						+ "  and c.PRESENTARENREVERSO = '1' ").append(whereSQLReverse).append(whereAdicional).append(
						" group by TMOVI.NUMEROMENSAJE,TMOVI.CPERSONA_COMPANIA,TMOVI.CSUCURSAL_ORIGEN, TMOVI.COFICINA_ORIGEN, "
						+
						"         TMOVI.DEBITOCREDITO, TMOVI.CSUBSISTEMA, TMOVI.NUMERODOCUMENTO, TMOVI.CCUENTA, TMOVI.CMONEDA_CUENTA,  "
						+
						"         TMOVI.NUMERODOCUMENTO,  "
						+
						"         TMOVI.CSUBSISTEMA_TRANSACCION, TMOVI.CTRANSACCION,TMOVI.versiontransaccion, TMOVI.RUBRO, "
						+
						"         TMOVI.CATEGORIA, TMOVI.CGRUPOBALANCE, TMOVI.NUMEROMENSAJE_REVERSO ,TMOVI.CCONCEPTO, TMOVI.DETALLE, TMOVI.CGRUPOPRODUCTO, TMOVI.CPRODUCTO " +
						" order by FREALDESDE  DESC").toString();
		SQLQuery sql = Helper.getSession().createSQLQuery(sqlFinal);
		sql.setDate("pDate", date);
		// The partition lower bound is formatted from the same accounting date.
		sql.setString("pPartition", FormatDates.formatFPartition(date));
		sql.setString("pUser", user);
		sql.setString("pReverse", reverse);
		sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		// Values are bound in lCriteria order, matching the pCriteriaN placeholders built in
		// completeCriteria.
		for (int i = 0; i < lCriteria.size(); i++) {
			sql.setString("pCriteria" + i, lCriteria.get(i).getValue().toString());
		}

		// Paging applies only when page and size are both positive: page 3 with 10 per page skips
		// 20 rows and fetches 11, the extra one signalling more pages. Otherwise every matching
		// row is returned.
		if(page != null && recordperpage != null && page>0 && recordperpage>0){
			if(page>1)
				sql.setFirstResult((page-1) * recordperpage);
			sql.setMaxResults(recordperpage+1);
		}
		
		return sql.list();
	}

	private static final String USER = "_USUARIO";
	private static final String REVERSE = "_REVERSO";
	private static final String DATE = "_FECHA";
	private static final String TABLE_NAME = "TMOVI";
	/**
	 * Only word characters are accepted for criterion names, because names go into the SQL text
	 * directly.
	 */
	private static final Pattern COLUMN_NAME = Pattern.compile("\\w+");
	/**
	 * Accepts the comparison operators and like or not like, in any letter case, with surrounding
	 * spaces.
	 */
	private static final Pattern CONDITION = Pattern.compile(
			"\\s*(=|<>|!=|<|>|<=|>=|(not\\s+)?like)\\s*", Pattern.CASE_INSENSITIVE);

	private Date date;
	private String user;
	private String reverse;
	private Table table;
	/**
	 * Stays empty unless the reverse flag is 0.
	 */
	private String whereSQLReverse = "";
	private String whereAdicional = "";
	private List<Field> lCriteria = new ArrayList<Field>();


}
