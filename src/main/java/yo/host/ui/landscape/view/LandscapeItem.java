/*
 * Carries a card's landscape id and cover-loading flag between components as a Parcelable;
 * writeToParcel and CREATOR must read and write the fields in the same order.
 */
package yo.host.ui.landscape.view;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A landscape shown in a card: its id, and whether the cover is left unloaded until asked for.
 */
public final class LandscapeItem implements Parcelable {
    public final String landscapeId;
    public final boolean skipCoverLoading;

    public LandscapeItem(String landscapeId, boolean skipCoverLoading) {
        this.landscapeId = landscapeId;
        this.skipCoverLoading = skipCoverLoading;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(landscapeId);
        // The flag is stored as the int 1 or 0.
        dest.writeInt(skipCoverLoading ? 1 : 0);
    }

    public static final Creator<LandscapeItem> CREATOR = new Creator<LandscapeItem>() {
        @Override
        public LandscapeItem createFromParcel(Parcel in) {
            // Reads back in write order, string then int; any non-zero int reads as true.
            return new LandscapeItem(in.readString(), in.readInt() != 0);
        }

        @Override
        public LandscapeItem[] newArray(int size) {
            return new LandscapeItem[size];
        }
    };
}
