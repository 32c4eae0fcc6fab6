/*
 * Holds one set of profile search criteria: start and end values for age, weight and height, two
 * flags for whether to show boys and girls, and ids for sexual preference, complexion and urban
 * tribe. The constructor sets everything at once, and plain getters and setters then read or
 * replace single values; nothing here checks them.
 */
package com.e510.chill.model;

public class ChillerFilter {

    /**
     * Each range is two separate ints, and nothing keeps start at or below end, so code that needs
     * an ordered range has to enforce it.
     */
    private int startAgeRange;
    private int endAgeRange;
    private int startWeightRange;
    private int endWeightRange;
    private int startHeightRange;
    private int endHeightRange;
    /**
     * The two flags are independent; both false or both true are stored exactly as given.
     */
    private boolean showBoys;
    private boolean showGirls;
    /**
     * Ids are kept as strings and may be null; how null is handled depends on the code that reads
     * the filter.
     */
    private String sexualPreferenceId;
    private String complexionId;
    private String urbanTribeId;

    /**
     * Many neighbouring parameters share a type, so swapped arguments still compile. Keep the
     * order age, weight, height, each as start then end, followed by boys, girls and the three
     * ids.
     */
    public ChillerFilter(int startAgeRange, int endAgeRange, int startWeightRange, int endWeightRange, int startHeightRange,
                         int endHeightRange, boolean showBoys, boolean showGirls, String sexualPreferenceId, String complexionId,
                         String urbanTribeId) {
        this.startAgeRange = startAgeRange;
        this.endAgeRange = endAgeRange;
        this.startWeightRange = startWeightRange;
        this.endWeightRange = endWeightRange;
        this.startHeightRange = startHeightRange;
        this.endHeightRange = endHeightRange;
        this.showBoys = showBoys;
        this.showGirls = showGirls;
        this.sexualPreferenceId = sexualPreferenceId;
        this.complexionId = complexionId;
        this.urbanTribeId = urbanTribeId;
    }

    public int getStartAgeRange() {
        return startAgeRange;
    }

    public void setStartAgeRange(int startAgeRange) {
        this.startAgeRange = startAgeRange;
    }

    public int getEndAgeRange() {
        return endAgeRange;
    }

    public void setEndAgeRange(int endAgeRange) {
        this.endAgeRange = endAgeRange;
    }

    public int getStartWeightRange() {
        return startWeightRange;
    }

    public void setStartWeightRange(int startWeightRange) {
        this.startWeightRange = startWeightRange;
    }

    public int getEndWeightRange() {
        return endWeightRange;
    }

    public void setEndWeightRange(int endWeightRange) {
        this.endWeightRange = endWeightRange;
    }

    public int getStartHeightRange() {
        return startHeightRange;
    }

    public void setStartHeightRange(int startHeightRange) {
        this.startHeightRange = startHeightRange;
    }

    public int getEndHeightRange() {
        return endHeightRange;
    }

    public void setEndHeightRange(int endHeightRange) {
        this.endHeightRange = endHeightRange;
    }

    public boolean isShowBoys() {
        return showBoys;
    }

    public void setShowBoys(boolean showBoys) {
        this.showBoys = showBoys;
    }

    public boolean isShowGirls() {
        return showGirls;
    }

    public void setShowGirls(boolean showGirls) {
        this.showGirls = showGirls;
    }

    public String getSexualPreferenceId() {
        return sexualPreferenceId;
    }

    public void setSexualPreferenceId(String sexualPreferenceId) {
        this.sexualPreferenceId = sexualPreferenceId;
    }

    public String getComplexionId() {
        return complexionId;
    }

    public void setComplexionId(String complexionId) {
        this.complexionId = complexionId;
    }

    public String getUrbanTribeId() {
        return urbanTribeId;
    }

    public void setUrbanTribeId(String urbanTribeId) {
        this.urbanTribeId = urbanTribeId;
    }
}
