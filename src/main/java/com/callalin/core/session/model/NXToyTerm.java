package com.callalin.core.session.model;

/** One term (policy) that the account server lists. */
public class NXToyTerm {
    public enum ExposureType {
        NORMAL,
        GDPR
    }

    public int termID;
    public String title;
    public String contentURL;
    public ExposureType exposureType = ExposureType.NORMAL;
}
