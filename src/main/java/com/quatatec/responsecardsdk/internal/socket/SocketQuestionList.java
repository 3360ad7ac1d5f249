/*
 * Implements QuestionList for the socket side: package-private setters fill the id, description
 * and questions, and the public getters return them as stored. getQuestions returns the same list
 * object given to setQuestions, so later changes to that list show through.
 */
package com.quatatec.responsecardsdk.internal.socket;

import com.quatatec.responsecardsdk.internal.Question;
import com.quatatec.responsecardsdk.selfpaced.QuestionList;

import java.util.List;

/**
 * Question list built from a client's RequestQuestionList.
 */
class SocketQuestionList implements QuestionList {
    /**
     * Set here but read by no method of this class.
     */
    private String id;
    private String description;
    private List<Question> questions;

    void setId(String id) {
        this.id = id;
    }

    @Override
    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }

    @Override
    public List<Question> getQuestions() {
        return questions;
    }

    void setQuestions(List<Question> questions) {
        this.questions = questions;
    }
}
