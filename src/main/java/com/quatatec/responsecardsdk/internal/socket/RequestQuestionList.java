/*
 * Carries a client's self-paced question list: its version, description and RequestQuestion
 * entries. It has getters only, so this class never assigns these fields, and any field left unset
 * reads as null.
 */
package com.quatatec.responsecardsdk.internal.socket;

import com.quatatec.json.library.model.TurningJsonObject;

import java.util.List;

/**
 * Question list sent by the client for a self-paced session.
 */
class RequestQuestionList extends TurningJsonObject {
    private String version;
    private String description;
    private List<RequestQuestion> questions;

    String getVersion() {
        return version;
    }

    String getDescription() {
        return description;
    }

    List<RequestQuestion> getQuestions() {
        return questions;
    }
}
