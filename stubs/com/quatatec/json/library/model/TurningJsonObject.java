/*
 * Stand-in for the JSON base class of the maker's own JSON library, which cannot be had here.
 * It keeps only the two members the SDK calls and hands the work to Gson: field names are the
 * JSON names, enums go by name, unknown fields are ignored and malformed JSON throws.
 */
package com.quatatec.json.library.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.JsonParser;

public class TurningJsonObject {

    /**
     * Writes the fields of this object, its whole class hierarchy, as JSON.
     *
     * @return this object as JSON.
     */
    public String serialize() {
        return new Gson().toJson(this);
    }

    /**
     * Fills the fields of this object from JSON. The whole text is parsed first, so a text that
     * is not one whole JSON document throws before any field is set.
     *
     * @param json the JSON text.
     */
    public void deserialize(String json) {
        final TurningJsonObject target = this;
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(getClass(), (InstanceCreator<TurningJsonObject>) type -> target)
                .create();
        if (gson.fromJson(JsonParser.parseString(json), getClass()) == null) {
            throw new IllegalArgumentException("No JSON object: " + json);
        }
    }
}
