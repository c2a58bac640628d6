package yo.valdero.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.LandscapeManifest;

/**
 * The photo landscape being edited: its landscape info, the photo and its sky mask (sky transparent,
 * land opaque), the scale from these bitmaps to the original photo, and the edit state (source uri and
 * bitmap, rotation, horizon level, crop rectangle). A copy keeps the photo it was made from as its
 * backup, for undo; the backup is parcelled only when requiresBackup is set.
 */
public final class PhotoData implements Parcelable {
    public LandscapeInfo landscapeInfo;
    public Bitmap photo;
    public Bitmap mask;
    public float scale = 1f;
    private Uri photoUri;
    private Bitmap bitmap;
    private int rotation;
    private int horizonLevel = -1;
    private Rect cropRect;
    private boolean requiresBackup;
    private PhotoData backup;

    public PhotoData(LandscapeInfo landscapeInfo) {
        this.landscapeInfo = landscapeInfo;
    }

    /** A copy of the source's photo and mask under another landscape info; the source becomes the backup. */
    public PhotoData(LandscapeInfo landscapeInfo, PhotoData source) {
        this(landscapeInfo);
        photo = copy(source.photo);
        mask = copy(source.mask);
        scale = source.scale;
        backup = source;
    }

    /** A new photo landscape from a picture file and, when there is one, a mask file beside it. */
    public static PhotoData fromFile(String photoPath, String maskPath) {
        PhotoData data = new PhotoData(new LandscapeInfo("file://" + new File(photoPath).getAbsolutePath()));
        data.landscapeInfo.getManifest().setType("picture");
        data.photoUri = Uri.fromFile(new File(photoPath));
        data.photo = decode(photoPath);
        if (data.photo == null) {
            throw new IllegalArgumentException("Not a picture: " + photoPath);
        }
        if (maskPath != null && new File(maskPath).isFile()) {
            data.mask = decode(maskPath);
        }
        return data;
    }

    private static Bitmap decode(String path) {
        try (InputStream in = new BufferedInputStream(new FileInputStream(path))) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new IllegalArgumentException("Can not read " + path, e);
        }
    }

    private static Bitmap copy(Bitmap bitmap) {
        return bitmap != null && !bitmap.isRecycled() ? bitmap.copy(Bitmap.Config.ARGB_8888, true) : null;
    }

    /** A photo that has no folder yet, so saving makes a new landscape. */
    public boolean isNewPhoto() {
        return landscapeInfo.getLocalPath() == null;
    }

    public boolean hasSky() {
        return mask != null;
    }

    /** Makes the mask paintable: a mutable copy, or an all-land mask when there is none. */
    public void prepareForEdit() {
        if (mask == null && photo != null) {
            mask = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
            mask.eraseColor(0xFFFFFFFF);
        } else if (mask != null && !mask.isMutable()) {
            Bitmap old = mask;
            mask = copy(old);
            old.recycle();
        }
    }

    /** Frees the photo and the mask. The source bitmap may be shared with copies and is only dropped. */
    public void dispose() {
        if (photo != null) {
            photo.recycle();
            photo = null;
        }
        if (mask != null) {
            mask.recycle();
            mask = null;
        }
        bitmap = null;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public void setPhotoUri(Uri photoUri) {
        this.photoUri = photoUri;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public int getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public int getHorizonLevel() {
        return horizonLevel;
    }

    public void setHorizonLevel(int horizonLevel) {
        this.horizonLevel = horizonLevel;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }

    public boolean getRequiresBackup() {
        return requiresBackup;
    }

    public void setRequiresBackup(boolean requiresBackup) {
        this.requiresBackup = requiresBackup;
    }

    public PhotoData getBackup() {
        return backup;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(landscapeInfo.getId());
        out.writeString(landscapeInfo.getLocalPath());
        out.writeString(landscapeInfo.getManifest().toJson());
        out.writeParcelable(photo, flags);
        out.writeParcelable(mask, flags);
        out.writeFloat(scale);
        out.writeParcelable(photoUri, flags);
        out.writeParcelable(bitmap, flags);
        out.writeInt(rotation);
        out.writeInt(horizonLevel);
        out.writeParcelable(cropRect, flags);
        out.writeInt(requiresBackup ? 1 : 0);
        out.writeParcelable(requiresBackup ? backup : null, flags);
    }

    public static final Creator<PhotoData> CREATOR = new Creator<PhotoData>() {
        @Override
        public PhotoData createFromParcel(Parcel in) {
            LandscapeInfo info = new LandscapeInfo(in.readString());
            info.setLocalPath(in.readString());
            info.setManifest(LandscapeManifest.fromJson(in.readString()));
            PhotoData data = new PhotoData(info);
            ClassLoader loader = PhotoData.class.getClassLoader();
            data.photo = in.readParcelable(loader);
            data.mask = in.readParcelable(loader);
            data.scale = in.readFloat();
            data.photoUri = in.readParcelable(loader);
            data.bitmap = in.readParcelable(loader);
            data.rotation = in.readInt();
            data.horizonLevel = in.readInt();
            data.cropRect = in.readParcelable(loader);
            data.requiresBackup = in.readInt() == 1;
            data.backup = in.readParcelable(loader);
            return data;
        }

        @Override
        public PhotoData[] newArray(int size) {
            return new PhotoData[size];
        }
    };
}
