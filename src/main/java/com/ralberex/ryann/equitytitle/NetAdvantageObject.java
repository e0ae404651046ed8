/*
 * Holds one closing-cost estimate for a property transaction, including sale and loan amounts,
 * fees, taxes, payoffs, commissions and cost splits, with nearly every value kept as a String. It
 * loads from the server through LoadObject, which requests a URL built from this object's
 * username, memberID and netAdvID and then copies fields from the reply in functionToExecute. It
 * saves through saveReport, which builds a JSON body with generateJSON and posts it on a
 * background SaveTask. bHasAllValues checks that the fields required for the current repType are
 * filled. Parcelable support lets the whole record be passed between Android components.
 */
package com.ralberex.ryann.equitytitle;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.json.JSONObject;

public class NetAdvantageObject implements Parcelable {
    private String desc;
    /**
     * Amounts, rates and codes are held as Strings exactly as entered or received; nothing here
     * parses them, so "" and null both mean "not filled in" to bHasAllValues.
     */
    private String saleamt, loanAmt, downPayment, downPaymentType, closingDate, interestRate, propTaxDue, propTaxType, propTaxPaid, HOADue;
    private String titleFee, titleFeeLender, escrowFee, loanFee, loanFeeType, transferTax, transferTaxCity, loanBalance, repType;
    private String createdBy, createdFor, secKey, payoff1Amt, payoff1InterestRate, payoff2Amt, payoff2InterestRate;
    private String escrowDiv, titleDiv, titleDivLender, ttaxDiv, ttaxDivCity, docPages;
    private String buyAgComm, sellAgComm, buyAgType, sellAgType, creditBack;
    private String propID, assessedValue, propTaxRate;
    private String dateAdded, netAdvID, memberID, username;
    /**
     * Stays null until functionToExecute runs to its end without an exception, and is then set to
     * true; no code here sets it back to false.
     */
    Boolean bLoaded;
    private Context context;
    private String loanType;
    private int loanTerm;
    private String isQuick;
    /**
     * loadAPI is replaced by each new LoadObject and read back in functionToExecute, so it ties a
     * load request to its response handling. postApi is created by the full constructor, or lazily
     * by saveReport when another constructor left it null.
     */
    public APIPost loadAPI, postApi;
    /**
     * Leaves every String field null, loanTerm at 0 and both APIPost handles null; saveReport
     * still works afterwards because it creates postApi on demand.
     */
    public NetAdvantageObject() {
    }

    /**
     * Fills the form fields only. propID, memberID, netAdvID, username, dateAdded, assessedValue
     * and propTaxRate stay null until their setters run, so generateJSON drops those keys for an
     * object built only this way.
     */
    public NetAdvantageObject(String desc, String saleamt, String loanAmt, String downPayment, String downpaymentType, String closingDate, String interestRate, String propTaxDue, String propTaxType,
                              String propTaxPaid, String HOADue, String titleFee, String titleFeeLender, String escrowFee, String loanFee, String loanFeeType, String transferTax, String transferTaxCity, String loanBalance, String repType, String createdBy,
                              String createdFor, String secKey, String payoff1Amt, String payoff1InterestRate, String payoff2Amt, String payoff2InterestRate, String escrowDiv, String titleDiv, String titleDivLender, String ttaxDiv, String ttaxDivCity, String docPages,
                              String buyAgComm, String sellAgComm, String buyAgType, String sellAgType, String creditBack, String isQuick, String loanType, int loanTerm) {
        this.desc = desc;
        this.saleamt = saleamt;
        this.loanAmt = loanAmt;
        this.downPayment = downPayment;
        this.downPaymentType = downpaymentType;
        this.closingDate = closingDate;
        this.interestRate = interestRate;
        this.propTaxDue = propTaxDue;
        this.propTaxType = propTaxType;
        this.propTaxPaid = propTaxPaid;
        this.HOADue = HOADue;
        this.titleFee = titleFee;
        this.titleFeeLender = titleFeeLender;
        this.escrowFee = escrowFee;
        this.loanFee = loanFee;
        this.loanFeeType = loanFeeType;
        this.transferTax = transferTax;
        this.transferTaxCity = transferTaxCity;
        this.loanBalance = loanBalance;
        this.repType = repType;
        this.createdBy = createdBy;
        this.createdFor = createdFor;
        this.secKey = secKey;
        this.payoff1Amt = payoff1Amt;
        this.payoff1InterestRate = payoff1InterestRate;
        this.payoff2Amt = payoff2Amt;
        this.payoff2InterestRate = payoff2InterestRate;
        this.escrowDiv = escrowDiv;
        this.titleDiv = titleDiv;
        this.titleDivLender = titleDivLender;
        this.ttaxDiv = ttaxDiv;
        this.ttaxDivCity = ttaxDivCity;
        this.docPages = docPages;
        this.buyAgComm = buyAgComm;
        this.sellAgComm = sellAgComm;
        this.buyAgType = buyAgType;
        this.sellAgType = sellAgType;
        this.creditBack = creditBack;
        this.isQuick = isQuick;
        // Created here so saveReport can post without first building a handle.
        postApi = new APIPost();
        this.loanTerm = loanTerm;
        this.loanType = loanType;
    }

    /**
     * The request URL is built from this object's username, memberID and netAdvID, not from obj's,
     * and the response is written into this object. obj is only passed through, so
     * functionToExecute can keep a few of its values. AsyncTask.execute must be called on the main
     * thread.
     */
    public void loadReport(NetAdvantageObject obj){
        new LoadObject(obj).execute();
    }

    /**
     * Covers objects built by the no-arg, two-argument or Parcel constructors, which leave postApi
     * null.
     */
    public void saveReport(){
        if(postApi == null){
            postApi = new APIPost();
        }
        // The JSON is built here on the caller's thread, so later field changes do not affect a
        // save that is already queued.
        JSONObject obj = generateJSON();
        new SaveTask(obj).execute();
    }

    /**
     * Maps the fields to the server's key names, which differ in places from the field names: desc
     * goes out as "description" and loanAmt as "loanamt". With org.json, putting a null value
     * removes the key, so any null field is simply absent from the output. propTaxType, repType
     * and the five Div fields are compared with the literal first, so a null one takes the
     * "anything else" branch (percent, no repType key, "Null") and the later keys are still put.
     */
    private JSONObject generateJSON() {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("propID", propID);
            jsonObj.put("netAdvID", netAdvID);
            jsonObj.put("memberID", memberID);
            jsonObj.put("dateAdded", dateAdded);
            jsonObj.put("description", desc);
            jsonObj.put("saleamt", saleamt);
            jsonObj.put("loanamt", loanAmt);
            jsonObj.put("downpayment", downPayment);
            jsonObj.put("downpaymenttype", downPaymentType);
            jsonObj.put("closingDate", closingDate);
            jsonObj.put("interestRate", interestRate);
            if("0".equals(propTaxType) || "flat".equalsIgnoreCase(propTaxType)){
                jsonObj.put("propTaxType", "flat");
            } else {
                jsonObj.put("propTaxType", "percent");
            }
            jsonObj.put("propTaxDue", propTaxDue);
            jsonObj.put("propTaxRate", propTaxRate);
            jsonObj.put("propTaxPaid", propTaxPaid);
            jsonObj.put("assessedValue", assessedValue);
            jsonObj.put("HOADue", HOADue);
            jsonObj.put("titleFee", titleFee);
            jsonObj.put("titleFeeLender", titleFeeLender);
            jsonObj.put("escrowFee", escrowFee);
            jsonObj.put("loanFee", loanFee);
            jsonObj.put("loanFeeType", loanFeeType);
            jsonObj.put("transferTax", transferTax);
            jsonObj.put("transferTaxCity", transferTaxCity);
            jsonObj.put("loanBalance", loanBalance);
            if("0".equals(repType) || "Buyer".equalsIgnoreCase(repType)){
                jsonObj.put("repType", "Buyer");
            } else if("1".equals(repType) || "Seller".equalsIgnoreCase(repType)){
                jsonObj.put("repType", "Seller");
            } else if("2".equals(repType) || "Borrower".equalsIgnoreCase(repType)){
                jsonObj.put("repType", "Borrower");
            }
            jsonObj.put("createdBy", createdBy);
            jsonObj.put("createdFor", createdFor);
            jsonObj.put("secKey", secKey);
            jsonObj.put("payoff1Amt", payoff1Amt);
            jsonObj.put("payoff1InterestRate", payoff1InterestRate);
            jsonObj.put("payoff2Amt", payoff2Amt);
            jsonObj.put("payoff2InterestRate", payoff2InterestRate);
            if("0".equals(escrowDiv) || "Buyer".equalsIgnoreCase(escrowDiv)){
                jsonObj.put("escrowDiv", "Buyer");
            } else if("1".equals(escrowDiv) || "Seller".equalsIgnoreCase(escrowDiv)){
                jsonObj.put("escrowDiv", "Seller");
            } else if("2".equals(escrowDiv) || "Split".equalsIgnoreCase(escrowDiv)){
                jsonObj.put("escrowDiv", "Split");
            } else {
                jsonObj.put("escrowDiv", "Null");
            }
            if("0".equals(titleDiv) || "Buyer".equalsIgnoreCase(titleDiv)){
                jsonObj.put("titleDiv", "Buyer");
            } else if("1".equals(titleDiv) || "Seller".equalsIgnoreCase(titleDiv)) {
                jsonObj.put("titleDiv", "Seller");
            } else if("2".equals(titleDiv) || "Split".equalsIgnoreCase(titleDiv)) {
                jsonObj.put("titleDiv", "Split");
            } else {
                jsonObj.put("titleDiv", "Null");
            }
            if("0".equals(titleDivLender) || "Buyer".equalsIgnoreCase(titleDivLender)){
                jsonObj.put("titleDivLender", "Buyer");
            } else if("1".equals(titleDivLender) || "Seller".equalsIgnoreCase(titleDivLender)) {
                jsonObj.put("titleDivLender", "Seller");
            } else if("2".equals(titleDivLender) || "Split".equalsIgnoreCase(titleDivLender)) {
                jsonObj.put("titleDivLender", "Split");
            } else {
                jsonObj.put("titleDivLender", "Null");
            }
            if("0".equals(ttaxDiv) || "Buyer".equalsIgnoreCase(ttaxDiv)){
                jsonObj.put("ttaxDiv", "Buyer");
            } else if("1".equals(ttaxDiv) || "Seller".equalsIgnoreCase(ttaxDiv)) {
                jsonObj.put("ttaxDiv", "Seller");
            } else if("2".equals(ttaxDiv) || "Split".equalsIgnoreCase(ttaxDiv)) {
                jsonObj.put("ttaxDiv", "Split");
            } else {
                jsonObj.put("ttaxDiv", "Null");
            }
            if("0".equals(ttaxDivCity) || "Buyer".equalsIgnoreCase(ttaxDivCity)){
                jsonObj.put("ttaxDivCity", "Buyer");
            } else if("1".equals(ttaxDivCity) || "Seller".equalsIgnoreCase(ttaxDivCity)) {
                jsonObj.put("ttaxDivCity", "Seller");
            } else if("2".equals(ttaxDivCity) || "Split".equalsIgnoreCase(ttaxDivCity)) {
                jsonObj.put("ttaxDivCity", "Split");
            } else {
                jsonObj.put("ttaxDivCity", "Null");
            }
            jsonObj.put("docPages", docPages);
            jsonObj.put("buyAgComm", buyAgComm);
            jsonObj.put("sellAgComm", sellAgComm);
            jsonObj.put("buyAgType", buyAgType);
            jsonObj.put("sellAgType", sellAgType);
            jsonObj.put("creditBack", creditBack);
            jsonObj.put("isQuick", isQuick);
            // Skipping the put for a null value gives the same output as org.json's own handling
            // of null, so the key is simply absent.
            if(loanType != null) {
                jsonObj.put("loanType", loanType);
            }
            // loanTerm is an int and is always sent, as 0 when it was never set.
            jsonObj.put("loanTerm", loanTerm);
        } catch(Exception e){
            e.printStackTrace();
        }
        return jsonObj;
    }

    /**
     * Fetches a saved estimate. Per AsyncTask, the URL is built in onPreExecute on the UI thread,
     * the request runs in doInBackground off it, and the reply is applied in onPostExecute back on
     * the UI thread.
     */
    public class LoadObject extends AsyncTask<Void, Void, Void> {
        private Context context;
        String tempAddress;
        NetAdvantageObject netObj;
        public LoadObject(NetAdvantageObject obj){
            netObj = obj;
            // Stores the handle in the enclosing object's field, because functionToExecute reads
            // the response through loadAPI, not through this task.
            loadAPI = new APIPost();
        }

        protected void onPreExecute(){
            // Values are joined into the query string as they are, without encoding; a null
            // username or memberID becomes the text "null" through string concatenation.
            tempAddress = "https://www.closing-estimates.example/mobilenetadvload.asp?u=" + username + "&id=" + memberID + "&netadvID=" +
                    getNetAdvID();
            Log.d("Net Advantage Post: ", tempAddress);

        }

        /**
         * Runs even when the request threw in doInBackground, because that exception is caught
         * there; functionToExecute then works with whatever loadAPI.getJSON returns.
         */
        protected void onPostExecute(Void result){
            functionToExecute(netObj);
        }

        @Override
        protected Void doInBackground(Void... params) {

            try {
                // Failures are only printed, so the caller gets no error signal beyond bLoaded
                // staying null.
                loadAPI.postAPI(tempAddress);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    /**
     * Posts a prepared JSON body to the fixed update endpoint. The body is built before execute,
     * so only the network call runs in the background.
     */
    private class SaveTask extends AsyncTask<Void, Void, Void>{
        JSONObject postObject;
        /**
         * The endpoint is fixed here and does not depend on any field.
         */
        String tempAddress = "https://www.closing-estimates.example/mobilenetadvupdate2_96.asp";
        public SaveTask(JSONObject object){
            postObject = object;
        }
        @Override
        protected void onPreExecute() {
           //do nothing for now
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // keep the security key out of the log
                JSONObject logObject = new JSONObject(postObject.toString());
                logObject.remove("secKey");
                // toString(5) pretty-prints the object with an indent of five spaces per nesting
                // level.
                Log.d("Saving to the server", logObject.toString(5));
                // The original postObject is sent, secKey included.
                postApi.postAPI(postObject, tempAddress);
            } catch(Exception e){
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

        }
    }

    /**
     * Applies a load reply to this object. item must carry "Status", and each listed key is read
     * with getString, which throws when a key is missing. That exception is caught below, so
     * setters that already ran keep their new values.
     */
    private void functionToExecute(NetAdvantageObject netObj){
        JSONObject item = loadAPI.getJSON();
        try {
            // If item is null or has no Status key, the exception skips straight to the catch and
            // bLoaded stays null.
            if (item.getString("Status").equalsIgnoreCase("Success")) {
                // With netObj present, propTaxDue and propID keep netObj's values. secKey and
                // transferTax are taken from netObj here but are then set again from the reply
                // further down, so the reply's values win for those two.
                if(netObj != null) {
                    setSecKey(netObj.getSecKey());
                    setPropID(netObj.getPropID());
                    setTransferTax(netObj.getTransferTax());
                    setPropTaxDue(netObj.getPropTaxDue());
                } else {
                    // Without netObj, propTaxDue comes from the reply instead.
                    setPropTaxDue(item.getString("propTaxDue"));
                }
                setPropTaxType(item.getString("propTaxType"));
                setPropTaxPaid(item.getString("propTaxPaid"));
                setHOADue(item.getString("HOADue"));
                setLoanFee(item.getString("loanFee"));
                setLoanFeeType(item.getString("loanFeeType"));
                setTransferTax(item.getString("transferTax"));
                setTransferTaxCity(item.getString("transferTaxCity"));
                setLoanBalance(item.getString("loanBalance"));
                // Replaces the secKey that may have been copied from netObj above.
                setSecKey(item.getString("secKey"));
                setPayoff2Amt(item.getString("payoff2Amt"));
                setPayoff2InterestRate(item.getString("payoff2InterestRate"));
                setEscrowDiv(item.getString("escrowDiv"));
                setTitleDiv(item.getString("titleDiv"));
                setTitleDivLender(item.getString("titleDivLender"));
                setTtaxDiv(item.getString("ttaxDiv"));
                setTtaxDivCity(item.getString("ttaxDivCity"));
                setDocPages(item.getString("docPages"));
                setBuyAgComm(item.getString("buyAgComm"));
                setSellAgComm(item.getString("sellAgComm"));
                setBuyAgType(item.getString("buyAgType"));
                setSellAgType(item.getString("sellAgType"));
                setCreditBack(item.getString("creditBack"));
                // propTaxType is read a second time from the same key, so its value matches the
                // earlier read.
                setPropTaxType(item.getString("propTaxType"));
                setIsQuick(item.getString("isQuick"));
            }
            // Reached whenever no exception was thrown, including when Status is something other
            // than "Success" and no fields were copied.
            bLoaded = true;

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Checks only the fields required for the current repType, and returns true when repType
     * matches none of the three groups. Example: repType "1" with closingDate "2" set, saleamt ""
     * and titleFee "500" gives false, because saleamt is empty. repType "7" gives true with every
     * field empty.
     */
    public boolean bHasAllValues() {
        boolean bReturn = true;
        // repType must be non-null here, since equalsIgnoreCase is called on it directly. Both the
        // digit code and the name are accepted, without regard to case, the same pairs
        // generateJSON maps ("2" or "Borrower").
        if(repType.equalsIgnoreCase("2") || repType.equalsIgnoreCase("Borrower")){
            // Each failed check only clears bReturn; the method does not return early, so every
            // check in the matching group runs.
            if(closingDate == null || closingDate.equals(""))
                bReturn = false;
            if(interestRate == null || interestRate.equals(""))
                bReturn = false;
            if(loanAmt == null || loanAmt.equals(""))
                bReturn = false;
            if(payoff1Amt == null || payoff1Amt.equals(""))
                bReturn = false;
            if(payoff1InterestRate == null || payoff1InterestRate.equals(""))
                bReturn = false;
            if(escrowFee == null || escrowFee.equals(""))
                bReturn = false;
            if(titleFee == null || titleFee.equals(""))
                bReturn = false;
        }

        // "0" or "Buyer": here the required fields are the down payment and the lender's title
        // fee, not the payoff fields.
        if(repType.equalsIgnoreCase("0") || repType.equalsIgnoreCase("Buyer")){
            if(closingDate == null || closingDate.equals(""))
                bReturn = false;
            if(loanAmt == null || loanAmt.equals(""))
                bReturn = false;
            if(interestRate == null || interestRate.equals(""))
                bReturn = false;
            if(downPayment == null || downPayment.equals(""))
                bReturn = false;
            if(escrowFee == null || escrowFee.equals(""))
                bReturn = false;
            if(titleFee == null || titleFee.equals(""))
                bReturn = false;
            if(titleFeeLender == null || titleFeeLender.equals(""))
                bReturn = false;

        }

        // "1" or "Seller": only closingDate, saleamt and titleFee are required.
        if(repType.equalsIgnoreCase("1") || repType.equalsIgnoreCase("Seller")){
            if(closingDate == null || closingDate.equals(""))
                bReturn = false;
            if(saleamt == null || saleamt.equals(""))
                bReturn = false;
            if(titleFee == null || titleFee.equals(""))
                bReturn = false;

        }

        return bReturn;
    }

    public String getLoanType() {
        return loanType;
    }

    public void setLoanType(String loanType) {
        this.loanType = loanType;
    }

    public int getLoanTerm() {
        return loanTerm;
    }

    public void setLoanTerm(int loanTerm) {
        this.loanTerm = loanTerm;
    }

    public String getAssessedValue() {
        return assessedValue;
    }

    public void setAssessedValue(String assessedValue) {
        this.assessedValue = assessedValue;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public String getNetAdvID() {
        return netAdvID;
    }

    public void setNetAdvID(String netAdvID) {
        this.netAdvID = netAdvID;
    }

    /**
     * Sets only the two identifiers; every other field is null, loanTerm is 0 and postApi is null
     * until saveReport creates it.
     */
    public NetAdvantageObject(String propID, String memberID) {
        this.propID = propID;
        this.memberID = memberID;
    }

    public String getPropID() {
        return propID;
    }

    public void setPropID(String propID) {
        this.propID = propID;
    }

    public String getCreditBack() {
        return creditBack;
    }

    public void setCreditBack(String creditBack) {
        this.creditBack = creditBack;
    }

    public String getSellAgType() {
        return sellAgType;
    }

    public void setSellAgType(String sellAgType) {
        this.sellAgType = sellAgType;
    }

    public String getBuyAgType() {
        return buyAgType;
    }

    public void setBuyAgType(String buyAgType) {
        this.buyAgType = buyAgType;
    }

    public String getSellAgComm() {
        return sellAgComm;
    }

    public void setSellAgComm(String sellAgComm) {
        this.sellAgComm = sellAgComm;
    }

    public String getBuyAgComm() {
        return buyAgComm;
    }

    public void setBuyAgComm(String buyAgComm) {
        this.buyAgComm = buyAgComm;
    }

    public String getDocPages() {
        return docPages;
    }

    public void setDocPages(String docPages) {
        this.docPages = docPages;
    }

    public String getTtaxDivCity() {
        return ttaxDivCity;
    }

    public void setTtaxDivCity(String ttaxDivCity) {
        this.ttaxDivCity = ttaxDivCity;
    }

    public String getTtaxDiv() {
        return ttaxDiv;
    }

    public void setTtaxDiv(String ttaxDiv) {
        this.ttaxDiv = ttaxDiv;
    }

    public String getTitleDivLender() {
        return titleDivLender;
    }

    public void setTitleDivLender(String titleDivLender) {
        this.titleDivLender = titleDivLender;
    }

    public String getTitleDiv() {
        return titleDiv;
    }

    public void setTitleDiv(String titleDiv) {
        this.titleDiv = titleDiv;
    }

    public String getEscrowDiv() {
        return escrowDiv;
    }

    public void setEscrowDiv(String escrowDiv) {
        this.escrowDiv = escrowDiv;
    }

    public String getPayoff2InterestRate() {
        return payoff2InterestRate;
    }

    public void setPayoff2InterestRate(String payoff2InterestRate) {
        this.payoff2InterestRate = payoff2InterestRate;
    }

    public String getPayoff2Amt() {
        return payoff2Amt;
    }

    public void setPayoff2Amt(String payoff2Amt) {
        this.payoff2Amt = payoff2Amt;
    }

    public String getPayoff1InterestRate() {
        return payoff1InterestRate;
    }

    public void setPayoff1InterestRate(String payoff1InterestRate) {
        this.payoff1InterestRate = payoff1InterestRate;
    }

    public String getPayoff1Amt() {
        return payoff1Amt;
    }

    public void setPayoff1Amt(String payoff1Amt) {
        this.payoff1Amt = payoff1Amt;
    }

    public String getSecKey() {
        return secKey;
    }

    public void setSecKey(String secKey) {
        this.secKey = secKey;
    }

    public String getCreatedFor() { return createdFor; }

    public void setCreatedFor(String createdFor) { this.createdFor = createdFor; }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public String getRepType() {
        return repType;
    }

    public void setRepType(String repType) {
        this.repType = repType;
    }

    public String getLoanBalance() {
        return loanBalance;
    }

    public void setLoanBalance(String loanBalance) {
        this.loanBalance = loanBalance;
    }

    public String getTransferTaxCity() {
        return transferTaxCity;
    }

    public void setTransferTaxCity(String transferTaxCity) {
        this.transferTaxCity = transferTaxCity;
    }

    public String getTransferTax() {
        return transferTax;
    }

    public void setTransferTax(String transferTax) {
        this.transferTax = transferTax;
    }

    public String getLoanFeeType() {
        return loanFeeType;
    }

    public void setLoanFeeType(String loanFeeType) {
        this.loanFeeType = loanFeeType;
    }

    public String getLoanFee() {
        return loanFee;
    }

    public void setLoanFee(String loanFee) {
        this.loanFee = loanFee;
    }

    public String getEscrowFee() {
        return escrowFee;
    }

    public void setEscrowFee(String escrowFee) {
        this.escrowFee = escrowFee;
    }

    public String getTitleFeeLender() {
        return titleFeeLender;
    }

    public void setTitleFeeLender(String titleFeeLender) {
        this.titleFeeLender = titleFeeLender;
    }

    public String getTitleFee() {
        return titleFee;
    }

    public void setTitleFee(String titleFee) {
        this.titleFee = titleFee;
    }

    public String getHOADue() {
        return HOADue;
    }

    public void setHOADue(String HOADue) {
        this.HOADue = HOADue;
    }

    public String getPropTaxPaid() {
        return propTaxPaid;
    }

    public void setPropTaxPaid(String propTaxPaid) {
        this.propTaxPaid = propTaxPaid;
    }

    public String getPropTaxType() {
        return propTaxType;
    }

    public void setPropTaxType(String propTaxType) {
        this.propTaxType = propTaxType;
    }

    public String getPropTaxRate() {
        return propTaxRate;
    }

    public void setPropTaxRate(String propTaxRate) {
        this.propTaxRate = propTaxRate;
    }

    public String getPropTaxDue() {
        return propTaxDue;
    }

    public void setPropTaxDue(String propTaxDue) { this.propTaxDue = propTaxDue; }

    public String getInterestRate() {
        return interestRate;
    }

    public void setInterestRate(String interestRate) {
        this.interestRate = interestRate;
    }

    public String getClosingDate() {
        return closingDate;
    }

    public void setClosingDate(String closingDate) {
        this.closingDate = closingDate;
    }

    public String getDownPaymentType() {
        return downPaymentType;
    }

    public void setDownPaymentType(String downpaymentType) {
        this.downPaymentType = downpaymentType;
    }

    public String getDownPayment() {
        return downPayment;
    }

    public void setDownPayment(String downpayment) {
        this.downPayment = downpayment;
    }

    public String getLoanAmt() {
        return loanAmt;
    }

    public void setLoanAmt(String loanAmt) {
        this.loanAmt = loanAmt;
    }

    public String getSaleamt() {
        return saleamt;
    }

    public void setSaleamt(String saleamt) {
        this.saleamt = saleamt;
    }

    public String getDesc() {
        return desc;
    }

    public String getMemberID(){
        return memberID;
    }

    public void setMemberID(String memberID){
        this.memberID = memberID;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getIsQuick() {
        return isQuick;
    }

    public void setIsQuick(String isQuick) {
        this.isQuick = isQuick;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; Parcel has no field names, so
     * any change in the order or the types on one side must be matched on the other, or every
     * later field shifts.
     */
    protected NetAdvantageObject(Parcel in) {
        desc = in.readString();
        saleamt = in.readString();
        loanAmt = in.readString();
        downPayment = in.readString();
        downPaymentType = in.readString();
        closingDate = in.readString();
        interestRate = in.readString();
        propTaxDue = in.readString();
        propTaxType = in.readString();
        propTaxPaid = in.readString();
        HOADue = in.readString();
        titleFee = in.readString();
        titleFeeLender = in.readString();
        escrowFee = in.readString();
        loanFee = in.readString();
        loanFeeType = in.readString();
        transferTax = in.readString();
        transferTaxCity = in.readString();
        loanBalance = in.readString();
        repType = in.readString();
        createdBy = in.readString();
        createdFor = in.readString();
        secKey = in.readString();
        payoff1Amt = in.readString();
        payoff1InterestRate = in.readString();
        payoff2Amt = in.readString();
        payoff2InterestRate = in.readString();
        escrowDiv = in.readString();
        titleDiv = in.readString();
        titleDivLender = in.readString();
        ttaxDiv = in.readString();
        ttaxDivCity = in.readString();
        docPages = in.readString();
        buyAgComm = in.readString();
        sellAgComm = in.readString();
        buyAgType = in.readString();
        sellAgType = in.readString();
        creditBack = in.readString();
        propID = in.readString();
        assessedValue = in.readString();
        propTaxRate = in.readString();
        dateAdded = in.readString();
        netAdvID = in.readString();
        memberID = in.readString();
        // username is the last String before the int; loanTerm must be read with readInt at this
        // position to match the writeInt in writeToParcel.
        username = in.readString();
        loanTerm = in.readInt();
        loanType = in.readString();
        isQuick = in.readString();
    }

    /**
     * Writes every field except bLoaded, context, loadAPI and postApi. A recreated object
     * therefore has null API handles and a null load flag, and it needs saveReport's lazy
     * creation, or a new LoadObject, before any network call.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(desc);
        dest.writeString(saleamt);
        dest.writeString(loanAmt);
        dest.writeString(downPayment);
        dest.writeString(downPaymentType);
        dest.writeString(closingDate);
        dest.writeString(interestRate);
        dest.writeString(propTaxDue);
        dest.writeString(propTaxType);
        dest.writeString(propTaxPaid);
        dest.writeString(HOADue);
        dest.writeString(titleFee);
        dest.writeString(titleFeeLender);
        dest.writeString(escrowFee);
        dest.writeString(loanFee);
        dest.writeString(loanFeeType);
        dest.writeString(transferTax);
        dest.writeString(transferTaxCity);
        dest.writeString(loanBalance);
        dest.writeString(repType);
        dest.writeString(createdBy);
        dest.writeString(createdFor);
        dest.writeString(secKey);
        dest.writeString(payoff1Amt);
        dest.writeString(payoff1InterestRate);
        dest.writeString(payoff2Amt);
        dest.writeString(payoff2InterestRate);
        dest.writeString(escrowDiv);
        dest.writeString(titleDiv);
        dest.writeString(titleDivLender);
        dest.writeString(ttaxDiv);
        dest.writeString(ttaxDivCity);
        dest.writeString(docPages);
        dest.writeString(buyAgComm);
        dest.writeString(sellAgComm);
        dest.writeString(buyAgType);
        dest.writeString(sellAgType);
        dest.writeString(creditBack);
        dest.writeString(propID);
        dest.writeString(assessedValue);
        dest.writeString(propTaxRate);
        dest.writeString(dateAdded);
        dest.writeString(netAdvID);
        dest.writeString(memberID);
        dest.writeString(username);
        // loanTerm is written as an int between username and loanType, the only non-String value
        // in the parcel.
        dest.writeInt(loanTerm);
        dest.writeString(loanType);
        dest.writeString(isQuick);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Required by Parcelable; createFromParcel hands the Parcel to the protected constructor, and
     * newArray only allocates an array of nulls.
     */
    public static final Creator<NetAdvantageObject> CREATOR = new Creator<NetAdvantageObject>() {
        @Override
        public NetAdvantageObject createFromParcel(Parcel in) {
            return new NetAdvantageObject(in);
        }

        @Override
        public NetAdvantageObject[] newArray(int size) {
            return new NetAdvantageObject[size];
        }
    };
}
