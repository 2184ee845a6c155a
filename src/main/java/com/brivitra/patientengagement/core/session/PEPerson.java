/*
 * Holds a person read from data: the shown name, the current context id and a list of security
 * point strings checked by exact match. It crosses Android components as a Parcel, written and
 * read field by field in one fixed order.
 */
package com.brivitra.patientengagement.core.session;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A person built from data (read by Gson).
 */
public class PEPerson implements IPEPerson, Parcelable {

    private String nickname;
    private String nowContextId;
    /**
     * Starts empty so that, when the data lists no points, every check answers false; the Parcel
     * constructor also fills this list in place.
     */
    private List<String> securityPoints = new ArrayList<>();

    private PEPerson() {
    }

    /**
     * Reads in the order writeToParcel writes: nickname, context id, then the list; changing one
     * side alone misreads every later field.
     */
    protected PEPerson(Parcel in) {
        nickname = in.readString();
        nowContextId = in.readString();
        in.readStringList(securityPoints);
    }

    @Override
    public boolean hasSecurityPoint(String securityPoint) {
        return securityPoints.contains(securityPoint);
    }

    @Override
    public String getNowContextId() {
        return nowContextId;
    }

    @Override
    public String getNickname() {
        return nickname;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickname);
        dest.writeString(nowContextId);
        dest.writeStringList(securityPoints);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PEPerson> CREATOR = new Creator<PEPerson>() {
        @Override
        public PEPerson createFromParcel(Parcel in) {
            return new PEPerson(in);
        }

        @Override
        public PEPerson[] newArray(int size) {
            return new PEPerson[size];
        }
    };
}
