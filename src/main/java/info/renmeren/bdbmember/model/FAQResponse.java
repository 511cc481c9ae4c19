package info.renmeren.bdbmember.model;

/**
 * One question and its answer from the FAQ list. Gson maps the JSON keys to these field names.
 */
public class FAQResponse {
    private String Question;
    private String Description;

    public String getQuestion() {
        return Question;
    }

    public String getDescription() {
        return Description;
    }
}
