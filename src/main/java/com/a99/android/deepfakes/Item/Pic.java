package com.a99.android.deepfakes.Item;

/**
 * One quiz round decoded from data.json: a picture, the question asked about it and the expected
 * answer.
 */
public class Pic {
    private String pic;
    private String question;
    private String answer;

    public String getPic() {
        return pic;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer() {
        return answer;
    }
}
