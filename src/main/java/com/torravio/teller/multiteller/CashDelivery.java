/*
 * Records the delivery of pending change to a person at a multiple-transaction cash box and clears
 * its balances. executeNormal first stores the origin subsystem, transaction and version.
 * getCajaMultiple then reads the current cash box row for the user, person, currency and company
 * into the instance fields. setCajaMultiple checks the requested change against those balances,
 * moves the balances into the totals, zeroes them and writes them back. The instance fields carry
 * state between these steps, so setCajaMultiple depends on getCajaMultiple having run first on the
 * same command.
 */
package com.torravio.teller.multiteller;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.Constant;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.cash.Tmultipletransactioncashier;
import com.torravio.hb.persistence.cash.TmultipletransactioncashierKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Clase encargada de registrar la entrega del cambio pendiente al socio en la caja multiple
 */
public class CashDelivery extends MaintenanceCommand
{
    /**
     * Filled from the first query row by fillCashReceptionObject.
     */
    private String numeromensaje;
    private Timestamp fdesde;
    private Timestamp fhasta;

    /**
     * These key parts come from the call arguments, not from the query row; together with cmoneda
     * and the default expiry they rebuild the row key in setCajaMultiple.
     */
    private Integer cpersonaCompania;
    private String cusuario;

    private Integer cpersona;
    private String cmoneda;
    private Integer csucursal;
    private Integer coficina;
    private Date fcontable;
    /**
     * The query coalesces these amounts to zero, so they are non-null after a successful load.
     */
    private BigDecimal totalefectivo;
    private BigDecimal totalcheques;
    private BigDecimal saldoefectivo;
    private BigDecimal saldocheques;
    private String referenciaImpresionSocio;
    private String referenciaImpresionCuenta;
    /**
     * Origin of the current request, copied onto the saved row by setNewRegistryData.
     */
    private String transaccionOrigen;
    private String subsistemaOrigen;
    private String versionTransaccion;
    /**
     * Selects thirteen columns whose order is the index order read in fillCashReceptionObject.
     * Amounts are coalesced to zero, and only the current row, whose end date is the default
     * expiry timestamp, is matched.
     */
    private String HQLPERSONMULTITELLER = " select a.numeromensaje, a.fdesde, a.pk.fhasta, a.pk.cmoneda, a.csucursal, a.coficina, a.fcontable,  " +
            "coalesce(a.totalefectivo,0) as totalefectivo,  coalesce(a.totalcheques,0) as totalcheques,  " +
            "coalesce(a.saldoefectivo,0) as saldoefectivo,  coalesce(a.saldocheques,0) as saldocheques,  " +
            "a.referenciaimpresionsocio, a.referenciaimpresioncuenta  from com.torravio.hb.persistence.cash.Tmultipletransactioncashier a  " +
            "where  a.pk.cusuario = :cusuario  and a.pk.cpersona = :cpersona  and a.pk.cmoneda = :cmoneda  " +
            "and a.pk.cpersona_compania = :cpersona_compania  and a.pk.fhasta = :fhasta ";

    /**
     * Ejecuta la accion normal de la transaccion
     */
    public Detail executeNormal(Detail pDetail) throws Exception
    {
        getOriginTransactionData(pDetail);
        // Currency falls back to USD when the detail has no MONEDA field.
        getCajaMultiple(pDetail.getCompany(),pDetail.getUser(),pDetail.findFieldByName("CPERSONAC").getIntegerValue(),
               pDetail.findFieldByName("MONEDA") != null?pDetail.findFieldByName("MONEDA").getStringValue():"USD");
        // A null amount counts as zero change; a non-numeric string makes the BigDecimal
        // constructor throw NumberFormatException.
        String vcambioAux=pDetail.findFieldByName("VCAMBIOEFECTIVO").getStringValue();
        String vcambioChequesAux=pDetail.findFieldByName("VCAMBIOCHEQUES").getStringValue();
        setCajaMultiple(pDetail, vcambioAux!=null?new BigDecimal(vcambioAux):BigDecimal.ZERO,
        			vcambioChequesAux!=null?new BigDecimal(vcambioChequesAux):BigDecimal.ZERO);
        return pDetail;
    }

    /**
     * Must run before setCajaMultiple, which writes these three values onto the row.
     */
    private void getOriginTransactionData(Detail pDetail)
    {
        subsistemaOrigen = pDetail.getSubsystem();
        transaccionOrigen = pDetail.getTransaction();
        versionTransaccion = pDetail.getVersion();
    }

    /**
     * Obtiene la informacion de la caja multiple para el usuario
     */
    public void  getCajaMultiple(Integer cCompania, String cUsuario, Integer cPersona, String cmoneda
    		) throws Exception {
        List registro = new ArrayList();

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQLPERSONMULTITELLER);
        utilHB.setString("cusuario", cUsuario);
        utilHB.setInteger("cpersona", cPersona);
        utilHB.setString("cmoneda", cmoneda);
        utilHB.setInteger("cpersona_compania", cCompania);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

        // Any query failure is logged and rethrown under the generic <*> code with the original
        // message.
        try {
            registro=utilHB.getList(false);
        }
        catch (Exception e) {
            TorravioLogger.getLogger().error(e);
            throw new TorravioException("<*>", e.getMessage(), e);

        }
            // An empty result means there is no cash box row to deliver from (CAJ1); otherwise
            // only the first row is used.
            if (registro==null || registro.isEmpty())
                throw new TorravioException("CAJ1",
                                            "NO EXISTE CAMBIO POR ENTREGAR PARA ESTE SOCIO");
            else
            	fillCashReceptionObject(registro, cCompania, cUsuario, cPersona);
            	
    }



    /**
     * Registra la entrega del cambio y deja en cero los saldos de la caja multiple
     */
    public void setCajaMultiple(Detail pDetail,BigDecimal vCambioEfectivo, BigDecimal vCambioCheques) throws Exception {

    	// compareTo ignores scale, so a request of 25.0 matches a balance of 25.00; any difference
    	// in either amount is rejected with CAJ2.
    	if ( vCambioEfectivo.compareTo(saldoefectivo) !=0 || vCambioCheques.compareTo(saldocheques) !=0)
    		throw new TorravioException("CAJ2", "EL CAMBIO A ENTREGAR NO ES IGUAL AL BALANCE EN CAJA");
    	else
            if(saldoefectivo.compareTo(BigDecimal.ZERO)==0 && saldocheques.compareTo(BigDecimal.ZERO)==0 && nadaXimprimir(pDetail))
                throw new TorravioException("CAJ3",
                 "EL CAMBIO PARA ESTE SOCIO SE ENTREGO CORRECTAMENTE");
            else
            {
	            // The totals take the old balances before these are zeroed: balances of 40 in cash
	            // and 10 in cheques leave totals of 40 and 10 and balances of 0 and 0.
	            totalefectivo= saldoefectivo;
	            saldoefectivo = Constant.BD_ZERO;

	            totalcheques = saldocheques;
	            saldocheques = Constant.BD_ZERO;

	            // The key is rebuilt from the loaded fields, so it points at the same current row
	            // that getCajaMultiple read.
	            TmultipletransactioncashierKey registro = new TmultipletransactioncashierKey(cusuario, cpersona, cmoneda,
	                    							cpersonaCompania, ApplicationDates.getDefaultExpiryTimestamp());

	            Tmultipletransactioncashier multipletransactioncashier = (Tmultipletransactioncashier) Helper.getBean(
	                          Tmultipletransactioncashier.class,  registro);

               	// Only the amounts and origin fields are overwritten; other columns of the loaded
               	// row keep their values.
               	setNewRegistryData(multipletransactioncashier);
	   
                Helper.saveOrUpdate(multipletransactioncashier);
            }
    }



    /**
     * Indica si no existen lineas de impresion pendientes para el socio
     */
    public boolean nadaXimprimir(Detail pDetail)throws Exception
    {
        // Only whether any line exists matters here; the ordering does not change the result.
        String HQL_TEXTOIMPRESION=" from com.torravio.hb.persistence.cash.Tmultipletransactionimpression where cpersona = :conductor AND " +
            		                               "cusuario = :cusuario AND " +
                                                   "cpersona_compania = :cpersonacompania order by numerolinea";
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_TEXTOIMPRESION);
        utilHB.setInteger("conductor",pDetail.findFieldByName("CPERSONAC").getIntegerValue());
        utilHB.setInteger("cpersonacompania",pDetail.getCompany());
        utilHB.setString("cusuario", pDetail.getUser());
        utilHB.setReadonly(true);

        // true means no print lines remain for this person, user and company.
        return utilHB.getList(false).isEmpty();
    }

    /**
     * Obtiene numeromensaje
     */
    public String getNumeromensaje() {
        return numeromensaje;
    }

    /**
     * Establece numeromensaje
     */
    public void setNumeromensaje(String numeromensaje) {
        this.numeromensaje = numeromensaje;
    }

    /**
     * Obtiene fdesde
     */
    public Timestamp getFdesde() {
        return fdesde;
    }

    /**
     * Establece fdesde
     */
    public void setFdesde(Timestamp fdesde) {
        this.fdesde = fdesde;
    }

    /**
     * Obtiene fhasta
     */
    public Timestamp getFhasta() {
        return fhasta;
    }

    /**
     * Establece fhasta
     */
    public void setFhasta(Timestamp fhasta) {
        this.fhasta = fhasta;
    }

    /**
     * Obtiene cpersonaCompania
     */
    public Integer getCpersonaCompania() {
        return cpersonaCompania;
    }

    /**
     * Establece cpersonaCompania
     */
    public void setCpersonaCompania(Integer cpersonaCompania) {
        this.cpersonaCompania = cpersonaCompania;
    }

    /**
     * Obtiene cusuario
     */
    public String getCusuario() {
        return cusuario;
    }

    /**
     * Establece cusuario
     */
    public void setCusuario(String cusuario) {
        this.cusuario = cusuario;
    }

    /**
     * Obtiene cpersona
     */
    public Integer getCpersona() {
        return cpersona;
    }

    /**
     * Establece cpersona
     */
    public void setCpersona(Integer cpersona) {
        this.cpersona = cpersona;
    }

    /**
     * Obtiene cmoneda
     */
    public String getCmoneda() {
        return cmoneda;
    }

    /**
     * Establece cmoneda
     */
    public void setCmoneda(String cmoneda) {
        this.cmoneda = cmoneda;
    }

    /**
     * Obtiene csucursal
     */
    public Integer getCsucursal() {
        return csucursal;
    }

    /**
     * Establece csucursal
     */
    public void setCsucursal(Integer csucursal) {
        this.csucursal = csucursal;
    }

    /**
     * Obtiene coficina
     */
    public Integer getCoficina() {
        return coficina;
    }

    /**
     * Establece coficina
     */
    public void setCoficina(Integer coficina) {
        this.coficina = coficina;
    }

    /**
     * Obtiene fcontable
     */
    public Date getFcontable() {
        return fcontable;
    }

    /**
     * Establece fcontable
     */
    public void setFcontable(Date fcontable) {
        this.fcontable = fcontable;
    }

    /**
     * Obtiene totalefectivo
     */
    public BigDecimal getTotalefectivo() {
        return totalefectivo;
    }

    /**
     * Establece totalefectivo
     */
    public void setTotalefectivo(BigDecimal totalefectivo) {
        this.totalefectivo = totalefectivo;
    }

    /**
     * Obtiene totalcheques
     */
    public BigDecimal getTotalcheques() {
        return totalcheques;
    }

    /**
     * Establece totalcheques
     */
    public void setTotalcheques(BigDecimal totalcheques) {
        this.totalcheques = totalcheques;
    }

    /**
     * Obtiene saldoefectivo
     */
    public BigDecimal getSaldoefectivo() {
        return saldoefectivo;
    }

    /**
     * Establece saldoefectivo
     */
    public void setSaldoefectivo(BigDecimal saldoefectivo) {
        this.saldoefectivo = saldoefectivo;
    }

    /**
     * Obtiene saldocheques
     */
    public BigDecimal getSaldocheques() {
        return saldocheques;
    }

    /**
     * Establece saldocheques
     */
    public void setSaldocheques(BigDecimal saldocheques) {
        this.saldocheques = saldocheques;
    }


    public String getReferenciaImpresionSocio()
    {
		return referenciaImpresionSocio;
	}

	public String getReferenciaImpresionCuenta()
	{
		return referenciaImpresionCuenta;
	}


	/**
	 * Copies the zeroed balances, the moved totals and the request origin onto the persistent row.
	 */
	private void setNewRegistryData(Tmultipletransactioncashier iregistronuevo) {
        iregistronuevo.setTotalefectivo(totalefectivo);
        iregistronuevo.setTotalcheques(totalcheques);
        iregistronuevo.setSaldoefectivo(saldoefectivo);
        iregistronuevo.setSaldocheques(saldocheques);
        iregistronuevo.setCsubsistema_origen(subsistemaOrigen);
        iregistronuevo.setCtransaccion_origen(transaccionOrigen);
        iregistronuevo.setVersiontransaccion_origen(versionTransaccion);
    }





	/**
	 * Se llenan los campos con la informacion del registro en Tmultipletransactioncashier
	 */
	private void fillCashReceptionObject(List registro, Integer compania, String cusuario, Integer cpersona) {
		// Each value is cast by its position in the select list, so any reordering of the
		// HQLPERSONMULTITELLER columns must be mirrored here.
		numeromensaje=(String)((Object[])registro.get(0))[0];
        fdesde=(Timestamp)((Object[])registro.get(0))[1];
        fhasta=(Timestamp)((Object[])registro.get(0))[2];
        cmoneda=(String)((Object[])registro.get(0))[3];
        csucursal=(Integer)((Object[])registro.get(0))[4];
        coficina=(Integer)((Object[])registro.get(0))[5];
        fcontable=(Date)((Object[])registro.get(0))[6];
        totalefectivo=(BigDecimal)((Object[])registro.get(0))[7];
        totalcheques=(BigDecimal)((Object[])registro.get(0))[8];
        saldoefectivo=(BigDecimal)((Object[])registro.get(0))[9];
        saldocheques=(BigDecimal)((Object[])registro.get(0))[10];
        referenciaImpresionSocio = (String)((Object[]) registro.get(0))[11];
        referenciaImpresionCuenta = (String)((Object[]) registro.get(0))[12];
        // Company, user and person come from the arguments that were already used as query
        // filters, so they equal the row's key values.
        cpersonaCompania = compania;
        this.cusuario = cusuario;
        this.cpersona = cpersona;		
	}

	/**
     * Ejecuta la accion inversa de la transaccion
     */
    public Detail executeReverse(Detail detail) throws Exception
    {
        // Reversal makes no change and returns the detail as given.
        return detail;
    }

}
