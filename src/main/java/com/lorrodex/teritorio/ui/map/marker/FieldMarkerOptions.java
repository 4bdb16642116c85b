/*
 * Builder for FieldMarker: setField stores the Field and places the marker at the field's center
 * position, and build or getMarker create a FieldMarker that reads the field from these options.
 * Parcelling writes and reads only the Field and derives the position from it again when
 * restoring.
 */
package com.lorrodex.teritorio.ui.map.marker;

import android.os.Parcel;
import android.os.Parcelable;

import com.lorrodex.teritorio.data.models.Field;
import com.mapbox.mapboxsdk.annotations.BaseMarkerViewOptions;

public class FieldMarkerOptions extends BaseMarkerViewOptions<FieldMarker, FieldMarkerOptions>
{
    private Field field;

    public FieldMarkerOptions()
    {
    }

    protected FieldMarkerOptions(Parcel in)
    {
        field = in.readParcelable(Field.class.getClassLoader());
        // A null Field in the parcel leaves the position unset.
        if (field != null)
            position(field.getCenterPosition());
    }

    public Field getField()
    {
        return field;
    }

    /**
     * field must be non-null, since its center position is read at once; call this before build so
     * the marker gets both the field and its position.
     */
    public FieldMarkerOptions setField(Field field)
    {
        this.field = field;
        this.position(field.getCenterPosition());
        return this;
    }

    public FieldMarkerOptions self()
    {
        return this;
    }

    public FieldMarker build()
    {
        return new FieldMarker(this);
    }

    @Override
    public FieldMarker getMarker()
    {
        return build();
    }

    @Override
    public FieldMarkerOptions getThis()
    {
        return self();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeParcelable(field, flags);
    }

    public static final Parcelable.Creator<FieldMarkerOptions> CREATOR = new Parcelable.Creator<FieldMarkerOptions>()
    {
        @Override
        public FieldMarkerOptions createFromParcel(Parcel in)
        {
            return new FieldMarkerOptions(in);
        }

        @Override
        public FieldMarkerOptions[] newArray(int size)
        {
            return new FieldMarkerOptions[size];
        }
    };
}
