/*
 * A self-paced event that adds one RequestQuestionList to the fields of SocketSelfPacedEvent; the
 * list is null until set.
 */
package com.quatatec.responsecardsdk.internal.socket;

class SocketSelfPacedGetQuestionListEvent extends SocketSelfPacedEvent {
    private RequestQuestionList questionList;

    public RequestQuestionList getQuestionList() {
        return questionList;
    }

    public void setQuestionList(RequestQuestionList questionList) {
        this.questionList = questionList;
    }
}
