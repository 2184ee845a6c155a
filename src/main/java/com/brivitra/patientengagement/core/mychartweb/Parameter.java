/*
 * A name/value pair read by Gson from the server's Name and Value keys; it has only getters, so
 * its values are fixed once read.
 */
package com.brivitra.patientengagement.core.mychartweb;

import com.google.gson.annotations.SerializedName;

/**
 * A name/value pair sent by the server, such as a field of a sign-on form.
 */
public class Parameter {

    @SerializedName("Name")
    private String _name;

    @SerializedName("Value")
    private String _value;

    public String getName() {
        return _name;
    }

    public String getValue() {
        return _value;
    }
}
