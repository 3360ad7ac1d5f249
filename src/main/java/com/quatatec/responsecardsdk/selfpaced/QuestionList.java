package com.quatatec.responsecardsdk.selfpaced;

import com.quatatec.responsecardsdk.internal.Question;

import java.util.List;

/**
 * A list of questions to be answered with self-paced mode.
 */
public interface QuestionList {

    /**
     * Description of the question list.
     * @return description of Question List.
     */
    public String getDescription();

    /**
     * The list of the questions.
     * @return the list of questions
     */
    public List<Question> getQuestions();
}
