/*
 * Carries a visibility value, restricted to the three View constants, together with a message
 * string, and lets them travel as a Parcelable. writeToParcel stores the int and then the string,
 * and CREATOR rebuilds the object by reading them back in that same order.
 */
package com.galrifen.widget.waitingpage;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.view.View;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class WaitingData implements Parcelable
{
    /**
     * Source-retained, so it only guides lint and the IDE; at runtime any int can still be stored.
     */
    @IntDef({View.VISIBLE, View.INVISIBLE, View.GONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface Visibility {}

    private int visibility;
    private String message;

    /**
     * Sets the message to an empty string rather than leaving it unset.
     */
    public WaitingData(final @Visibility int visibility)
    {
        this(visibility, "");
    }

    public WaitingData(final @Visibility int visibility, final @NonNull String message)
    {
        this.visibility = visibility;
        this.message = message;
    }

    /**
     * Called by CREATOR below; the reads must follow the write order in writeToParcel, or each
     * field would take the other's slot.
     */
    protected WaitingData(Parcel in)
    {
        readFromParcel(in);
    }

    public int getVisibility()
    {
        return visibility;
    }

    public @NonNull String getMessage()
    {
        return message;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeInt(visibility);
        dest.writeString(message);
    }

    private void readFromParcel(Parcel in)
    {
        visibility = in.readInt();
        message = in.readString();
    }

    public static final Creator<WaitingData> CREATOR = new Creator<WaitingData>()
    {
        @Override
        public WaitingData createFromParcel(Parcel in)
        {
            return new WaitingData(in);
        }

        @Override
        public WaitingData[] newArray(int size)
        {
            return new WaitingData[size];
        }
    };
}
