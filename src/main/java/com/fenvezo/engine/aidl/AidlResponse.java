/*
 * An abstract Parcelable result that pairs one of the code constants with the id of the request it
 * answers and a JSON payload. writeToParcel and readFromParcel share the field order int, long,
 * string. Subclasses supply only the log tag.
 */
package com.fenvezo.engine.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public abstract class AidlResponse implements Parcelable {

    /**
     * Codes run from 1 to 5, so a zero responseCode matches none of them.
     */
    public static final int SUCCESS = 1;
    public static final int FAILURE = 2;
    public static final int EXCEPTION = 3;
    public static final int UNAUTHORIZED = 4;
    public static final int UNSUPPORTED  = 5;

    public static final String EMPTY_JSON = "{}";

    // one of the response codes above
    public int responseCode;

    // the command ID corresponding to the request
    public long commandId;

    // response JSON
    public String responseJson;

    /**
     * A null message becomes the text "null" through String.valueOf, giving {"exception":"null"}.
     * A message such as a"b gives {"exception":"a\"b"}.
     */
    public static String exceptionToJson(Exception i_ex) {
        // the message is quoted so that it cannot break the JSON structure
        return "{\"exception\":" + JSONObject.quote(String.valueOf(i_ex.getMessage())) + "}";
    }

    public AidlResponse(int i_responseCode, long i_commandId, String i_responseJson) {
        responseCode = i_responseCode;
        commandId = i_commandId;
        responseJson = i_responseJson;
    }

    public int getResponseCode() {
        return responseCode;
    }
    public String getResponseJson() {
        return responseJson;
    }
    
    public AidlResponse(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The read order must match writeToParcel exactly, or the fields pick up the wrong values.
     */
    private void readFromParcel(Parcel i_parcel) {
        responseCode = i_parcel.readInt();
        commandId = i_parcel.readLong();
        responseJson = i_parcel.readString();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }
    
    @Override
    public void writeToParcel(Parcel o_parcel, int i_flags) {
        o_parcel.writeInt(responseCode);
        o_parcel.writeLong(commandId);
        o_parcel.writeString(responseJson);
    }

    public abstract String getTag();
    
    @Override
    public String toString() {
        return getTag() + "[responseCode=" + responseCode + ", commandId=" + commandId 
                + ", responseJson=" + responseJson + "]";
    }

}
