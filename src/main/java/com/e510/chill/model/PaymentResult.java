/*
 * Holds a finished payment's gateway data, set once by the constructor and afterwards only read
 * through getters.
 */
package com.e510.chill.model;

/**
 * The outcome of a finished gateway payment, as JobSavePayment sends it to the backend. It travels
 * in the object of the "PAY_FINISHED_OK" event.
 */
public class PaymentResult {

    private String authorizationCode;
    private String currency;
    /**
     * The amount is kept as text, so its format is whatever the constructor was given.
     */
    private String value;
    private String requestId;
    private String transactionId;
    /**
     * The only field that is not text, which is why it defaults to 0 rather than null.
     */
    private long completionTimestamp;
    private String idChill;
    private String idPasarela;

    /**
     * Arguments are stored in the order given with no checks, so nulls pass straight through to
     * the getters.
     */
    public PaymentResult(String authorizationCode, String currency, String value, String requestId,
                         String transactionId, long completionTimestamp, String idChill, String idPasarela) {
        this.authorizationCode = authorizationCode;
        this.currency = currency;
        this.value = value;
        this.requestId = requestId;
        this.transactionId = transactionId;
        this.completionTimestamp = completionTimestamp;
        this.idChill = idChill;
        this.idPasarela = idPasarela;
    }

    public String getAuthorizationCode() {
        return authorizationCode;
    }

    public String getCurrency() {
        return currency;
    }

    public String getValue() {
        return value;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public long getCompletionTimestamp() {
        return completionTimestamp;
    }

    public String getIdChill() {
        return idChill;
    }

    public String getIdPasarela() {
        return idPasarela;
    }
}
