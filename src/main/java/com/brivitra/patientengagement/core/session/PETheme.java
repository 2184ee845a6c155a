/*
 * Maps each branded colour to a hex string read from data and turns it into a colour int on
 * request, falling back to grey for a colour it lacks. As a Parcel it holds a count followed by
 * name and value pairs.
 */
package com.brivitra.patientengagement.core.session;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.EnumMap;
import java.util.Map;

/**
 * A theme built from data (read by Gson): each branded colour as "#RRGGBB".
 */
public class PETheme implements IPETheme, Parcelable {

    private Map<BrandedColor, String> colors = new EnumMap<>(BrandedColor.class);

    private PETheme() {
    }

    protected PETheme(Parcel in) {
        // Reads the count first, then one enum name and one colour string per entry, mirroring
        // writeToParcel; a name that BrandedColor no longer has makes valueOf throw.
        for (int i = in.readInt(); i > 0; i--) {
            colors.put(BrandedColor.valueOf(in.readString()), in.readString());
        }
    }

    /**
     * A colour that the theme leaves out is grey.
     */
    @Override
    public int getBrandedColor(Context context, BrandedColor brandedColor) {
        String color = colors.get(brandedColor);
        // For example "#336699" yields the opaque int 0xFF336699.
        return color == null ? Color.GRAY : Color.parseColor(color);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(colors.size());
        for (Map.Entry<BrandedColor, String> color : colors.entrySet()) {
            dest.writeString(color.getKey().name());
            dest.writeString(color.getValue());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PETheme> CREATOR = new Creator<PETheme>() {
        @Override
        public PETheme createFromParcel(Parcel in) {
            return new PETheme(in);
        }

        @Override
        public PETheme[] newArray(int size) {
            return new PETheme[size];
        }
    };
}
