/*
 * Holds one named cost amount tagged with a report type and a loan type; the constructor sets all
 * four fields, and each field has a plain getter and setter with no validation.
 */
package com.ralberex.ryann.equitytitle;

public class CustomCost {

    private String reportType;
    private String loanType;
    private String costName;
    /**
     * Stored as a double, so cent values can carry binary rounding.
     */
    private double amount;

    public void setReportType(String reportType) {this.reportType = reportType;}

    public String getReportType() {return reportType;}

    public void setLoanType(String loanType) {this.loanType = loanType;}

    public String getLoanType() {return loanType;}

    public void setCostName(String costName) {this.costName = costName;}

    public String getCostName() {return costName;}

    public void setAmount(double amount) {this.amount = amount;}

    public double getAmount() {return amount;}

    public CustomCost(String report, String loan, String name, double amt){
        reportType = report;
        loanType = loan;
        costName = name;
        amount = amt;
    }
}
