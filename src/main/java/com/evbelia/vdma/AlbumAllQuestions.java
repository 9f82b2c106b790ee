/*
 * Plain holder for one question's text, organization name and asked-on value, each an empty string
 * until set; AlbumsAdapterAllQuestions reads it through the getters.
 */
package com.evbelia.vdma;

public class AlbumAllQuestions {
    String sQuestionText="";
    String sQuestionOrgName="";
    String sQuestionsAskedOn="";

    /**
     * The no-argument constructor leaves all three fields as empty strings.
     */
    public AlbumAllQuestions() {
    }

    public AlbumAllQuestions(String sQuestionText, String sQuestionOrgName,String sQuestionsAskedOn) {
        this.sQuestionText = sQuestionText;
        this.sQuestionOrgName = sQuestionOrgName;
        this.sQuestionsAskedOn = sQuestionsAskedOn;
    }

    public String getsQuestionText() {
        return sQuestionText;
    }

    public void setsQuestionText(String sQuestionText) {
        this.sQuestionText = sQuestionText;
    }

    public String getsQuestionOrgName() {
        return sQuestionOrgName;
    }

    public void setsQuestionOrgName(String sQuestionOrgName) {
        this.sQuestionOrgName = sQuestionOrgName;
    }

    public String getsQuestionsAskedOn() {
        return sQuestionsAskedOn;
    }

    public void setsQuestionsAskedOn(String sQuestionsAskedOn) {
        this.sQuestionsAskedOn = sQuestionsAskedOn;
    }
}
