/*
 * Holds a work number and a mobile number as strings, and carries DESERIALIZER, a Gson
 * JsonDeserializer that builds a TelephoneEntry from JSON. deserialize hands the work to
 * parseEntry, which reads the two members through getStringMember. The deserializer only takes
 * effect where it is registered with Gson for this type.
 */
package com.ibm.lotus.actioncenter.models;

import android.support.annotation.Keep;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

@Keep
public class TelephoneEntry {
    String work;
    String mobile;

    public String getWork() {
        return work;
    }

    public void setWork(String work) {
        this.work = work;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * Gson calls deserialize with the JSON element for a TelephoneEntry; the Type and context are
     * passed on but never used.
     */
    public static final JsonDeserializer<TelephoneEntry> DESERIALIZER = new JsonDeserializer<TelephoneEntry>() {
        @Override
        public TelephoneEntry deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            return parseEntry(jsonElement, type, context);
        }

        public TelephoneEntry parseEntry(JsonElement jsonElement, Type type, JsonDeserializationContext context)
                throws JsonParseException {
            // Stays null unless the element is an object, so a JSON array, string, number or null
            // gives a null TelephoneEntry instead of an exception.
            TelephoneEntry telephone = null;

            if (jsonElement instanceof JsonObject) {
                JsonObject jsonObject = (JsonObject) jsonElement;

                telephone = new TelephoneEntry();

                // Keys are matched exactly, so {"work":"1","mobile":null} gives work "1" and
                // mobile null, and a member named "Work" is ignored.
                telephone.work = getStringMember(jsonObject, "work");
                telephone.mobile = getStringMember(jsonObject, "mobile");
            }

            return telephone;
        }

        private String getStringMember(JsonObject jsonObject, String memberName) {
            JsonElement member = jsonObject.get(memberName);

            // An absent member or a JSON null gives null. Any other member goes to getAsString, so its
            // value must be a primitive.
            return member == null || member.isJsonNull() ? null : member.getAsString();
        }
    };
}
